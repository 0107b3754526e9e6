/*
 * Stages of a submission: started, failed, or succeeded.
 */
package com.telletro.kds.ui.state

enum class SubmitState {
    SUBMIT_START,
    SUBMIT_FAILED,
    SUBMIT_SUCCESS,
}
