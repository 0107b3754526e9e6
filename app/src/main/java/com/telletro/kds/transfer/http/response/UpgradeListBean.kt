/*
 * Groups a list of upgrade detail entries under one appType.
 */
package com.telletro.kds.transfer.http.response

data class UpgradeListBean(
    val appType: Int,
    val detailList: List<UpgradeDetailBean>
)
