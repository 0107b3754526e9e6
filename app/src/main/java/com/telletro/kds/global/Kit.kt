/*
 * Keeps one AccountInstance per store number, with store 0 created up front, and tracks the
 * currently selected Account. Lookups, insertions and removals all lock on the map itself.
 * initOthers post-initializes an instance for each index below the store count, and a network
 * change makes every registered instance recheck its connection.
 */
package com.telletro.kds.global

import com.google.common.base.Stopwatch
import com.telletro.kds.global.common.FrameContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.util.log.LocalLog

open class Kit : FrameContext() {

    val TAG = "Kit"

    /**
     * The companion is itself a Kit, so Kit.Companion is one shared instance with its own map and
     * selection.
     */
    companion object : Kit()

    var accountIndex: Int = -1

    /**
     * map:key为门店编号,0为默认门店编号
     */
    private val accountInstance = hashMapOf(0 to AccountInstance(Account(0)))

    private var selectAccount: Account = accountInstance[0]!!.account
        /**
         * Replacing the selection exits the previous account and removes its map entry under the
         * lock before storing the new one.
         */
        private set(value) {
            field.exit()
            synchronized(accountInstance) { accountInstance.remove(field.number) }
            field = value
        }

    fun account(): Account = selectAccount

    fun replaceAccount(account: Account) {
        this.accountIndex = account.number
        selectAccount = account
    }

    /**
     * Locked read first, then a re-check under the lock, so concurrent callers get a single
     * instance per number.
     */
    fun getAccountInstance(number: Int): AccountInstance {
        synchronized(accountInstance) { accountInstance[number] }?.let {
            return it
        }
        synchronized(accountInstance) {
            accountInstance[number]?.let {
                return it
            }
            val createIfNotExist = AccountInstance(Account(number))
            accountInstance[number] = createIfNotExist
            return createIfNotExist
        }
    }

    override fun onNetworkChanged() {
        // Copies the values under the lock, then runs the checks outside it so they don't block
        // lookups.
        synchronized(accountInstance) { accountInstance.values.toList() }.forEach {
            it.network.checkConnection()
        }
    }

    override fun initOthers() {
        val stopwatch = Stopwatch.createStarted()

        // This is 1, so only store 0 gets postInit.
        val size = getMaxAccountSize()
        (0 until size).forEach { index ->
            getAccountInstance(index).postInit()
        }

        LocalLog.d(TAG, "initOthers ${stopwatch.stop()}")
    }

    // 最大门店数量,默认为1
    private fun getMaxAccountSize() = 1

}
