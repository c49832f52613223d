/*
 * Maps GoodsEntity objects to the GOODS_ENTITY table for greenDAO. Properties lists the eleven
 * columns in order, and createTable, both bindValues overloads and both readEntity methods share
 * that order: property index n is statement parameter n+1 and cursor column offset+n. num is the
 * primary key on column _id. An entity with no num is inserted with that parameter left NULL,
 * SQLite assigns a row id, and updateKeyAfterInsert copies it back. The carousel list passes
 * through StringConverter on write and read.
 */
package com.mibelix.treatment.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mibelix.treatment.model.db.StringConverter;
import com.mibelix.treatment.model.entity.GoodsEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "GOODS_ENTITY".
*/
public class GoodsEntityDao extends AbstractDao<GoodsEntity, Long> {

    public static final String TABLENAME = "GOODS_ENTITY";

    /**
     * Properties of entity GoodsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * Only Num is flagged as the primary key (fourth argument true); its column _id is
         * separate from the Id property, which is stored in column ID.
         */
        public final static Property Num = new Property(0, Long.class, "num", true, "_id");
        public final static Property CreateTime = new Property(1, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Detail = new Property(2, String.class, "detail", false, "DETAIL");
        public final static Property Id = new Property(3, int.class, "id", false, "ID");
        public final static Property ONorOFF = new Property(4, boolean.class, "oNorOFF", false, "O_NOR_OFF");
        public final static Property PicUrl = new Property(5, String.class, "picUrl", false, "PIC_URL");
        public final static Property Sales = new Property(6, int.class, "sales", false, "SALES");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Value = new Property(9, int.class, "value", false, "VALUE");
        /**
         * Declared as String because the column holds the converter's joined text, while the
         * entity field is a List<String>.
         */
        public final static Property Carousel = new Property(10, String.class, "carousel", false, "CAROUSEL");
    };

    /**
     * One converter instance serves both binding and reading, which works because StringConverter
     * keeps no state.
     */
    private final StringConverter carouselConverter = new StringConverter();


    public GoodsEntityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public GoodsEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; with false it fails instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to NOT NULL columns, while the boxed key and the String and list
        // fields allow NULL, matching the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"GOODS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: num
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 1: createTime
                "\"DETAIL\" TEXT," + // 2: detail
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"O_NOR_OFF\" INTEGER NOT NULL ," + // 4: oNorOFF
                "\"PIC_URL\" TEXT," + // 5: picUrl
                "\"SALES\" INTEGER NOT NULL ," + // 6: sales
                "\"TITLE\" TEXT," + // 7: title
                "\"TYPE\" TEXT," + // 8: type
                "\"VALUE\" INTEGER NOT NULL ," + // 9: value
                "\"CAROUSEL\" TEXT);"); // 10: carousel
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "GOODS_ENTITY", which does nothing
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOODS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GoodsEntity entity) {
        // Clearing comes first because the statement is reused: a null field skips its bind, and
        // without clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long num = entity.getNum();
        if (num != null) {
            // Left unbound when num is null, so _id receives NULL and AUTOINCREMENT picks the next
            // row id.
            stmt.bindLong(1, num.longValue());
        }
        stmt.bindLong(2, entity.getCreateTime());
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(3, detail);
        }
        stmt.bindLong(4, entity.getId());
        // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.getONorOFF() ? 1L: 0L);
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
        stmt.bindLong(7, entity.getSales());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
        stmt.bindLong(10, entity.getValue());
 
        List<String> carousel = entity.getCarousel();
        if (carousel != null) {
            // A list such as [a, b] is bound as "a,b,"; a null list leaves the column NULL, which
            // reads back as null rather than as an empty list.
            stmt.bindString(11, carouselConverter.convertToDatabaseValue(carousel));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GoodsEntity entity) {
        // Uses the same binding order and null handling as the DatabaseStatement overload above;
        // the two must be changed together, or rows written through one path would read back
        // wrongly.
        stmt.clearBindings();
 
        Long num = entity.getNum();
        if (num != null) {
            stmt.bindLong(1, num);
        }
        stmt.bindLong(2, entity.getCreateTime());
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(3, detail);
        }
        stmt.bindLong(4, entity.getId());
        stmt.bindLong(5, entity.getONorOFF() ? 1L: 0L);
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
        stmt.bindLong(7, entity.getSales());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
        stmt.bindLong(10, entity.getValue());
 
        List<String> carousel = entity.getCarousel();
        if (carousel != null) {
            stmt.bindString(11, carouselConverter.convertToDatabaseValue(carousel));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row slice that starts at offset, and a NULL
        // there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GoodsEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order;
        // nullable columns are checked with isNull first so that a NULL becomes null rather than a
        // cursor default.
        GoodsEntity entity = new GoodsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // num
            cursor.getLong(offset + 1), // createTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // detail
            cursor.getInt(offset + 3), // id
            cursor.getShort(offset + 4) != 0, // oNorOFF
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picUrl
            cursor.getInt(offset + 6), // sales
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.getInt(offset + 9), // value
            cursor.isNull(offset + 10) ? null : carouselConverter.convertToEntityProperty(cursor.getString(offset + 10)) // carousel
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GoodsEntity entity, int offset) {
        // Fills an existing object instead of creating one, using the same column offsets and null
        // handling as the method above.
        entity.setNum(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.getLong(offset + 1));
        entity.setDetail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId(cursor.getInt(offset + 3));
        entity.setONorOFF(cursor.getShort(offset + 4) != 0);
        entity.setPicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSales(cursor.getInt(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setValue(cursor.getInt(offset + 9));
        entity.setCarousel(cursor.isNull(offset + 10) ? null : carouselConverter.convertToEntityProperty(cursor.getString(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GoodsEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into num, so the same object can then be updated
        // or deleted by its key.
        entity.setNum(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GoodsEntity entity) {
        if(entity != null) {
            return entity.getNum();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GoodsEntity entity) {
        // Depends only on num, so an entity whose num is null counts as having no key.
        return entity.getNum() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
