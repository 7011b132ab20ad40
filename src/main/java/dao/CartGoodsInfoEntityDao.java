/*
 * Maps CartGoodsInfoEntity objects to rows of the t_cart_goods SQLite table for greenDAO.
 * Properties lists each field with its ordinal and column name, and createTable and dropTable
 * issue the DDL. bindValues writes an entity into an insert or update statement, while readKey and
 * the two readEntity methods read it back by column position. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity so getKey can find it.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "t_cart_goods". 
*/
public class CartGoodsInfoEntityDao extends AbstractDao<CartGoodsInfoEntity, Long> {

    public static final String TABLENAME = "t_cart_goods";

    /**
     * Properties of entity CartGoodsInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the column's position in CREATE TABLE and
         * its cursor offset; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SkuId = new Property(1, long.class, "skuId", false, "SKUID");
        public final static Property GoodsUrl = new Property(2, String.class, "goodsUrl", false, "GOODS_URL");
        public final static Property From = new Property(3, String.class, "from", false, "FROM_PARTENER");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property GoodsNumber = new Property(5, int.class, "goodsNumber", false, "GOODS_NUMBER");
        public final static Property Price = new Property(6, double.class, "price", false, "PRICE");
        public final static Property LimitNumber = new Property(7, int.class, "limitNumber", false, "LIMITNUMBER");
        public final static Property MinLimit = new Property(8, int.class, "minLimit", false, "MINNUMBER");
        public final static Property UseUbit = new Property(9, int.class, "useUbit", false, "USEUBIT");
        public final static Property Selected = new Property(10, boolean.class, "selected", false, "SELECTED");
    }


    public CartGoodsInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CartGoodsInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id and picks a value when it
        // is inserted as NULL; every other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"t_cart_goods\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SKUID\" INTEGER NOT NULL ," + // 1: skuId
                "\"GOODS_URL\" TEXT NOT NULL ," + // 2: goodsUrl
                "\"FROM_PARTENER\" TEXT NOT NULL ," + // 3: from
                "\"TITLE\" TEXT NOT NULL ," + // 4: title
                "\"GOODS_NUMBER\" INTEGER NOT NULL ," + // 5: goodsNumber
                "\"PRICE\" REAL NOT NULL ," + // 6: price
                "\"LIMITNUMBER\" INTEGER NOT NULL ," + // 7: limitNumber
                "\"MINNUMBER\" INTEGER NOT NULL ," + // 8: minLimit
                "\"USEUBIT\" INTEGER NOT NULL ," + // 9: useUbit
                "\"SELECTED\" INTEGER NOT NULL );"); // 10: selected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_cart_goods\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CartGoodsInfoEntity entity) {
        // The statement is reused, so old bindings are cleared first; otherwise a null id would
        // keep the previous entity's id bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so ordinal k binds at k + 1; a null id leaves
            // parameter 1 NULL, so SQLite assigns a new row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSkuId());
        stmt.bindString(3, entity.getGoodsUrl());
        stmt.bindString(4, entity.getFrom());
        stmt.bindString(5, entity.getTitle());
        stmt.bindLong(6, entity.getGoodsNumber());
        stmt.bindDouble(7, entity.getPrice());
        stmt.bindLong(8, entity.getLimitNumber());
        stmt.bindLong(9, entity.getMinLimit());
        stmt.bindLong(10, entity.getUseUbit());
        // The boolean is stored as 1 or 0.
        stmt.bindLong(11, entity.isSelected() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CartGoodsInfoEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: with offset 3, skuId is read
        // from column 4 and selected from column 13.
        CartGoodsInfoEntity entity = new CartGoodsInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // skuId
            cursor.getString(offset + 2), // goodsUrl
            cursor.getString(offset + 3), // from
            cursor.getString(offset + 4), // title
            cursor.getInt(offset + 5), // goodsNumber
            cursor.getDouble(offset + 6), // price
            cursor.getInt(offset + 7), // limitNumber
            cursor.getInt(offset + 8), // minLimit
            cursor.getInt(offset + 9), // useUbit
            cursor.getShort(offset + 10) != 0 // selected
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CartGoodsInfoEntity entity, int offset) {
        // Refills an existing entity from the same column positions as the constructor-based
        // readEntity, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSkuId(cursor.getLong(offset + 1));
        entity.setGoodsUrl(cursor.getString(offset + 2));
        entity.setFrom(cursor.getString(offset + 3));
        entity.setTitle(cursor.getString(offset + 4));
        entity.setGoodsNumber(cursor.getInt(offset + 5));
        entity.setPrice(cursor.getDouble(offset + 6));
        entity.setLimitNumber(cursor.getInt(offset + 7));
        entity.setMinLimit(cursor.getInt(offset + 8));
        entity.setUseUbit(cursor.getInt(offset + 9));
        entity.setSelected(cursor.getShort(offset + 10) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(CartGoodsInfoEntity entity, long rowId) {
        // Copies SQLite's row id into the entity, so later updates and deletes that use getKey
        // address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CartGoodsInfoEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true allows existing rows to be updated through this DAO.
        return true;
    }
    
}
