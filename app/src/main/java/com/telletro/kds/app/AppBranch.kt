package com.telletro.kds.app

/**
 * 应用品牌分支标识。
 */
object AppBranch {

    /** 当前构建是否为 Mock 分支。 */
    val isMockDev: Boolean get() = false
}
