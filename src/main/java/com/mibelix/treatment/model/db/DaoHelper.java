/*
 * Opens the app's greenDAO database through a subclass of the generated open helper, and keeps one
 * DaoMaster and one DaoSession in static fields. Both are created on first request and reused
 * afterwards, and getDaoSession builds the master first when needed, so callers can start with
 * either method. When the stored schema version is below DaoMaster.SCHEMA_VERSION, onUpgrade
 * passes the goods DAO class to MigrationHelper instead of taking the generated dev helper's
 * drop-and-recreate path.
 */
package com.mibelix.treatment.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mibelix.treatment.model.gen.DaoMaster;
import com.mibelix.treatment.model.gen.DaoSession;
import com.mibelix.treatment.model.gen.GoodsEntityDao;

import org.greenrobot.greendao.database.Database;

public class DaoHelper extends DaoMaster.OpenHelper {
    public static final String DBNAME = "greendao.db";
    /**
     * Both static fields are set once and never cleared, so every later call returns the same
     * objects whatever Context is passed.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public DaoHelper(Context context, String name) {
        super (context, DBNAME);
    }

    public DaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super (context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
        if (oldVersion < newVersion) {//如果先前的版本比更新来的版本低，那么我们需要更新数据库增加表
            Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
            MigrationHelper.getInstance().migrate(db, GoodsEntityDao.class);
        }
    }

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // Opened through this class, so a version rise runs the migration above.
            DaoMaster.OpenHelper helper = new DaoHelper(context, DBNAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
