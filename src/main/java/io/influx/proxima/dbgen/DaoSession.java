/*
 * Wires one greenDAO DBTouchPointDao to the given database: the constructor copies that DAO's
 * shared config, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers it for DBTouchPoint, and clear empties only that scope's cache.
 */
package io.influx.proxima.dbgen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DBTouchPointDao dBTouchPointDao;
    private final DaoConfig dBTouchPointDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the shared config map.
        dBTouchPointDaoConfig = daoConfigMap.get(DBTouchPointDao.class).clone();
        dBTouchPointDaoConfig.initIdentityScope(type);

        dBTouchPointDao = new DBTouchPointDao(dBTouchPointDaoConfig, this);

        registerDao(DBTouchPoint.class, dBTouchPointDao);
    }

    public void clear() {
        dBTouchPointDaoConfig.getIdentityScope().clear();
    }

    public DBTouchPointDao getDBTouchPointDao() {
        return dBTouchPointDao;
    }

}
