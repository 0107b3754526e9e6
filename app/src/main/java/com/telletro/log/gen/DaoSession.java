/*
 * Builds, for one session, a LogEntityDao from a copy of the master's config with the requested
 * identity scope. It then registers that DAO for LogEntity, so the session's generic entity calls
 * reach it.
 */
package com.telletro.log.gen;

import com.telletro.log.data.LogEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session, in the form greenDAO expects of a generated
 * session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig logEntityDaoConfig;

    private final LogEntityDao logEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned, so the identity scope set up next belongs to this session and not
        // to the entry in the master's map.
        logEntityDaoConfig = daoConfigMap.get(LogEntityDao.class).clone();
        logEntityDaoConfig.initIdentityScope(type);

        logEntityDao = new LogEntityDao(logEntityDaoConfig, this);

        registerDao(LogEntity.class, logEntityDao);
    }

    public LogEntityDao getLogEntityDao() {
        return logEntityDao;
    }
}
