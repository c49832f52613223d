/*
 * Holds process-wide state for the app: onCreate captures the Application object so static code
 * can reach it, two static fields carry the login flag and the price filter between pages, and the
 * database session is built on the first getDaoSession call and then reused.
 */
package com.mibelix.treatment;

import android.app.Application;

import com.mibelix.treatment.model.db.DaoHelper;
import com.mibelix.treatment.model.gen.DaoMaster;
import com.mibelix.treatment.model.gen.DaoSession;

/**
 * 应用入口：全局实例、数据库会话和登录状态
 */
public class TreatmentApplication extends Application {
    /**
     * Set to true by a login (LoginActivity, RegisterActivity, MainActivity); isLoggedIn() reads it.
     */
    public static boolean loggedIn;
    /**
     * Position of the price range last chosen in FilterPriceActivity (0 = no limit).
     */
    public static int priceRangePosition;

    private static TreatmentApplication instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public static TreatmentApplication getInstance() {
        return instance;
    }

    /**
     * Opened on first use through DaoHelper, which migrates the tables on a schema upgrade.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoHelper helper = new DaoHelper(this, DaoHelper.DBNAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
