/*
 * Models the stages of a data load as singleton states, so a when over them can cover every case.
 */
package com.telletro.kds.data.constants

sealed class DataLoadState {
    data object Idle : DataLoadState()
    data object Loading : DataLoadState()
    data object LoadSuccess : DataLoadState()
    data object LoadFail : DataLoadState()
}
