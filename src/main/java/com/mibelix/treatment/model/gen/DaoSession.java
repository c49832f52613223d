package com.mibelix.treatment.model.gen;

import com.mibelix.treatment.model.entity.GoodsEntity;

import java.util.Map;

import org.greenrobot.a.c_2;
import org.greenrobot.a.f.d_2;
import org.greenrobot.a.g.a_2;

public class DaoSession extends c_2 {

    private final a_2 goodsEntityDaoConfig;

    private final GoodsEntityDao goodsEntityDao;

    public DaoSession(org.greenrobot.a.d.a_2 db, d_2 type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The config comes from the map filled by DaoMaster.registerDaoClass; an unregistered DAO
        // fails here with a null value.
        goodsEntityDaoConfig = daoConfigMap.get(GoodsEntityDao.class).a();
        // The session's type is applied to the config before the DAO is built from it.
        goodsEntityDaoConfig.a(type);

        goodsEntityDao = new GoodsEntityDao(goodsEntityDaoConfig, this);

        // Maps the entity class to its DAO so session-level calls on GoodsEntity reach it.
        registerDao(GoodsEntity.class, goodsEntityDao);
    }
    
    public void clear() {
        goodsEntityDaoConfig.b().a();
    }

    public GoodsEntityDao getGoodsEntityDao() {
        return goodsEntityDao;
    }

}
