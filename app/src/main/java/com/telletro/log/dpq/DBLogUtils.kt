/*
 * Stores, removes and reads log rows through the DAO session from DBUtils. Null or empty input is
 * ignored, and a missing session or DAO turns each call into a no-op. Reads return an empty list
 * in that case.
 */
package com.telletro.log.dpq

import com.telletro.log.data.LogEntity
import com.telletro.log.gen.LogEntityDao

object DBLogUtils {

    fun addLog(log: LogEntity?) {
        log ?: return
        DBUtils.getDaoSession()?.logEntityDao ?. insertOrReplace(log)
    }

    fun addLogList(logList: List<LogEntity>?) {
        logList ?: return
        if (logList.isEmpty()) {
            return
        }
        DBUtils.getDaoSession()?.logEntityDao ?. insertOrReplaceInTx(logList)
    }

    fun deleteLog(log: LogEntity?) {
        log ?: return
        DBUtils.getDaoSession()?.logEntityDao ?. delete(log)
    }

    fun deleteLogList(logList: List<LogEntity>?) {
        logList ?: return
        if (logList.isEmpty()) {
            return
        }
        DBUtils.getDaoSession()?.logEntityDao ?. deleteInTx(logList)
    }

    /**
     * Returns the oldest rows first by ascending Id, up to size of them. For example, size 30 with
     * 45 stored rows gives rows 1 to 30. Zero or a negative size returns an empty list without
     * touching the database.
     */
    fun getLogList(size: Int = 10): MutableList<LogEntity> {
        if (size < 1) {
            return arrayListOf()
        }
        return DBUtils.getDaoSession()?.logEntityDao?.queryBuilder()
            ?.orderAsc(LogEntityDao.Properties.Id)?.limit(size)?.list() ?: arrayListOf()
    }
}
