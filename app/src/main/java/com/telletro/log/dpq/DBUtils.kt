/*
 * Holds the one DaoSession that all callers share; initDb builds it over the writable database and
 * replaces any session made before.
 */
package com.telletro.log.dpq

import android.content.Context
import com.telletro.log.gen.DaoMaster
import com.telletro.log.gen.DaoSession

/**
 * Opens the log database. getDaoSession gives null until initDb has run.
 */
object DBUtils {

    private const val DB_NAME = "telletro_log.db"

    private var daoSession: DaoSession? = null

    @JvmStatic
    fun initDb(context: Context) {
        val helper = DaoMaster.OpenHelper(context.applicationContext ?: context, DB_NAME)
        // writableDb creates LOG_ENTITY through OpenHelper.onCreate when the database file is new.
        daoSession = DaoMaster(helper.writableDb).newSession()
    }

    @JvmStatic
    fun getDaoSession(): DaoSession? = daoSession
}
