/*
 * Run while upgrading the database schema, in three steps: back up each existing table to a
 * temporary copy, drop and recreate every table DaoMaster knows, then restore the columns the old
 * and new schemas share. Tables whose DAO is not passed in are dropped and recreated too, so their
 * rows are lost. New columns start empty or at their defaults; removed columns disappear with the
 * temporary copy.
 */
package com.mibelix.treatment.model.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.mibelix.treatment.model.gen.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the rows of the given DAOs' tables across a schema change: each table is copied to a
 * temp table, all tables are dropped and created anew, then the columns that still exist are
 * copied back and the temp table is dropped.
 */
public class MigrationHelper {
    /**
     * Created on first use with no locking; it holds no state besides this reference.
     */
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            // A table the old schema did not have has nothing to keep.
            if (tableExists(db, daoConfig.tablename)) {
                // CREATE TABLE AS SELECT copies the rows and column names but not the keys or
                // constraints, which is all a holding copy needs.
                db.execSQL("CREATE TEMPORARY TABLE \"" + daoConfig.tablename + "_TEMP\" AS SELECT * FROM \""
                        + daoConfig.tablename + "\"");
                copied.add(daoConfig);
            }
        }
        // true drops with IF EXISTS, so tables missing from the old database do not cause an
        // error; createAllTables then runs without IF NOT EXISTS, because every table has just
        // been dropped.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        for (DaoConfig daoConfig : copied) {
            String tempTable = "\"" + daoConfig.tablename + "_TEMP\"";
            List<String> oldColumns = getColumns(db, tempTable);
            List<String> columns = new ArrayList<>();
            for (Property property : daoConfig.properties) {
                // Only columns present in both schemas are kept, e.g. old (_id, NAME, AGE) and new
                // (_id, NAME, EMAIL) copy "_id" and "NAME".
                if (oldColumns.contains(property.columnName)) {
                    columns.add("\"" + property.columnName + "\"");
                }
            }
            // With no shared columns nothing is inserted, but the temporary table is still
            // dropped.
            if (!columns.isEmpty()) {
                String columnList = TextUtils.join(",", columns);
                // The same column list is used on both sides, so values match up by name, not by
                // position in either table.
                db.execSQL("INSERT INTO \"" + daoConfig.tablename + "\" (" + columnList + ") SELECT " + columnList
                        + " FROM " + tempTable);
            }
            db.execSQL("DROP TABLE " + tempTable);
        }
    }

    private boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        try {
            // COUNT(*) always returns one row; a count above zero means the table exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private List<String> getColumns(Database db, String tableName) {
        // LIMIT 0 reads no rows, but the cursor still reports the column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
