/*
 * Builds the single CartGoodsInfoEntityDao for one database and identity-scope type, and registers
 * it for CartGoodsInfoEntity so the base session can route entity operations to it.
 */
package dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cartGoodsInfoEntityDaoConfig;

    private final CartGoodsInfoEntityDao cartGoodsInfoEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config from the map is cloned so this session's identity scope stays its own; the
        // map must hold an entry for CartGoodsInfoEntityDao.
        cartGoodsInfoEntityDaoConfig = daoConfigMap.get(CartGoodsInfoEntityDao.class).clone();
        cartGoodsInfoEntityDaoConfig.initIdentityScope(type);

        cartGoodsInfoEntityDao = new CartGoodsInfoEntityDao(cartGoodsInfoEntityDaoConfig, this);

        registerDao(CartGoodsInfoEntity.class, cartGoodsInfoEntityDao);
    }
    
    public void clear() {
        // Empties the cache of loaded entities, so the next load rebuilds objects from the
        // database.
        cartGoodsInfoEntityDaoConfig.getIdentityScope().clear();
    }

    public CartGoodsInfoEntityDao getCartGoodsInfoEntityDao() {
        return cartGoodsInfoEntityDao;
    }

}
