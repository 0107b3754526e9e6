package com.telletro.kds.global.instance

/**
 * A helper owned by another account part ([base]); it reaches the account through it.
 */
interface Wrapper : AccountContext {
    val base: AccountContext

    override val accountInstance: AccountInstance
        get() = base.accountInstance
}
