/*
 * Sets up a greenDAO session holding one DAO: the constructor clones the config registered for
 * AbNormalECGPieceDao, scopes the clone, builds the DAO over it and registers that DAO for
 * AbNormalECGPiece.
 */
package com.cynenix.micms.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig abNormalECGPieceDaoConfig;
    private final AbNormalECGPieceDao abNormalECGPieceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning first keeps the identity scope set next on this session's copy rather than on
        // the shared map entry.
        abNormalECGPieceDaoConfig = daoConfigMap.get(AbNormalECGPieceDao.class).clone();
        abNormalECGPieceDaoConfig.initIdentityScope(type);
        abNormalECGPieceDao = new AbNormalECGPieceDao(abNormalECGPieceDaoConfig, this);
        registerDao(AbNormalECGPiece.class, abNormalECGPieceDao);
    }

    public AbNormalECGPieceDao getAbNormalECGPieceDao() {
        return abNormalECGPieceDao;
    }
}
