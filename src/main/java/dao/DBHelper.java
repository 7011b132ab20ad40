package dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库: 打开购物车数据库并提供其 DAO.
 */
public class DBHelper {
    private static final String DB_NAME = "mall-db";

    /**
     * volatile so the instance set by init is seen by the background thread that first loads the
     * cart.
     */
    private static volatile DBHelper instance;

    /** 购物车表 t_cart_goods 的 DAO. */
    public final CartGoodsInfoEntityDao cartDao;

    private DBHelper(Context context) {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
        cartDao = new DaoMaster(db).newSession().getCartGoodsInfoEntityDao();
    }

    /**
     * 打开数据库, 须在使用购物车之前调用(Application.onCreate).
     */
    public static void init(Context context) {
        // The application context is kept, so the singleton never holds an Activity. A second init
        // opens the database again and replaces the instance.
        instance = new DBHelper(context.getApplicationContext());
    }

    /**
     * Safe from any thread once init has run; the cart is first loaded on a background thread.
     */
    public static DBHelper getInstance() {
        // Returns null until init has run.
        return instance;
    }
}
