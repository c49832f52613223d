/*
 * Per-session access point to GoodsEntityDao. The constructor copies the master's config for that
 * DAO, gives the copy its own identity scope of the requested type, and registers the DAO for
 * GoodsEntity. clear empties only that scope's cached objects.
 */
package com.mibelix.treatment.model.gen;

import com.mibelix.treatment.model.entity.GoodsEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig goodsEntityDaoConfig;

    private final GoodsEntityDao goodsEntityDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that each session's identity scope is kept apart from those of other sessions
        // built from the same map.
        goodsEntityDaoConfig = daoConfigMap.get(GoodsEntityDao.class).clone();
        goodsEntityDaoConfig.initIdentityScope(type);

        goodsEntityDao = new GoodsEntityDao(goodsEntityDaoConfig, this);

        registerDao(GoodsEntity.class, goodsEntityDao);
    }
    
    public void clear() {
        goodsEntityDaoConfig.getIdentityScope().clear();
    }

    public GoodsEntityDao getGoodsEntityDao() {
        return goodsEntityDao;
    }

}
