package com.mibelix.treatment.model.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.a.b_2;
import org.greenrobot.a.d.f;
import org.greenrobot.a.f.d_2;

/**
 * Master of DAO (schema version 2): knows all DAOs.
*/
public class DaoMaster extends b_2 {
    /**
     * Passed to every open helper; raising it makes existing databases go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.a.d.a_2 db, boolean ifNotExists) {
        // GOODS_ENTITY is the only table. A new entity needs a line here, in dropAllTables and in
        // the constructor's registerDaoClass.
        GoodsEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.a.d.a_2 db, boolean ifExists) {
        GoodsEntityDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Each call opens a new helper and database handle and returns a fresh session.
        org.greenrobot.a.d.a_2 db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database so both constructors end in the same path.
        this(new f(db));
    }

    public DaoMaster(org.greenrobot.a.d.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Fills daoConfigMap, which DaoSession reads by GoodsEntityDao.class; without this,
        // building a session fails.
        registerDaoClass(GoodsEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables in {@code onCreate}.
     */
    public static abstract class OpenHelper extends org.greenrobot.a.d.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.a.d.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a CREATE without IF NOT EXISTS, so this throws if GOODS_ENTITY already
            // exists.
            createAllTables(db, false);
        }

    }

    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.a.d.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table before recreating it, so all stored rows are lost on a version
            // change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
