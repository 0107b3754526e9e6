/*
 * Models an app version check as one of these states: not started, failed with a throwable,
 * already newest, update available with its details, or downloading with a progress value.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.transfer.http.response.UpgradeDetailBean

sealed class AppVersionState {
    object Init : AppVersionState()
    class Error(val throwable: Throwable) : AppVersionState()
    object Newest : AppVersionState()
    class Update(val upgradeDetail: UpgradeDetailBean) : AppVersionState()
    class Downloading(val progress: Int) : AppVersionState()
}
