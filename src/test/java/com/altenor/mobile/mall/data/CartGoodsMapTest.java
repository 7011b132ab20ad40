/*
 * Tests CartGoodsMap, the singleton that holds cart entries in cartMap keyed by product id and
 * writes them to SQLite through DBHelper. Each test first reloads it with initCart. product()
 * builds a ProductInfo with a chosen minimum and limit, a price of 9.9 and a name taken from its
 * id. The last test changes several entries, opens a new database session and reloads, to show
 * exactly what each change wrote.
 */
package com.altenor.mobile.mall.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altenor.mobile.mall.request.data.ProductInfo;

import dao.CartGoodsInfoEntity;
import dao.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cart's rules (purchase limit, minimum, quantity steps, delete) and its reload from SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class CartGoodsMapTest {

    /**
     * The same instance serves every test, which is why setUp reloads it.
     */
    private final CartGoodsMap cart = CartGoodsMap.getInstance();

    @Before
    public void setUp() {
        // The singleton outlives a test; reload it from this test's empty database (which the
        // Application opened through DBHelper).
        cart.initCart();
    }

    @Test
    public void addRespectsLimitAndMinimum() {
        ProductInfo info = product(11L, 2, 5);

        // With minimum 2 and limit 5, adding 1 or 6 is refused and nothing is stored.
        assertFalse(cart.addProduct(info, 1));
        assertFalse(cart.addProduct(info, 6));
        assertTrue(cart.cartMap.isEmpty());

        assertTrue(cart.addProduct(info, 2));
        // The 2 already in the cart count toward the limit: 2+4=6 exceeds 5 and is refused, while
        // 2+3=5 is taken.
        assertFalse(cart.addProduct(info, 4));
        assertTrue(cart.addProduct(info, 3));
        assertEquals(5, cart.getCounts());
    }

    @Test
    public void quantityChangeStaysWithinMinimumAndLimit() {
        cart.addProduct(product(11L, 2, 5), 2);

        // notifyProduct adds the change and returns the new count, or -1 when the count would
        // leave the range. From 2: 2−1=1 is below the minimum, 2+3=5 is allowed, 5+1=6 is over,
        // 5−1=4 is allowed. An id not in the cart also gives -1.
        assertEquals(-1, cart.notifyProduct(11L, -1));
        assertEquals(5, cart.notifyProduct(11L, 3));
        assertEquals(-1, cart.notifyProduct(11L, 1));
        assertEquals(4, cart.notifyProduct(11L, -1));
        assertEquals(-1, cart.notifyProduct(99L, 1));
    }

    @Test
    public void changesSurviveReloadFromDatabase() {
        cart.addProduct(product(11L, 1, 9), 2);
        cart.addProduct(product(12L, 1, 9), 1);
        cart.addProduct(product(13L, 1, 9), 1);
        // Product 12 goes from 1 to 4 and is deselected, 11 is removed, and clearSelectProducts
        // then drops the still-selected 13, leaving only 12.
        cart.notifyProduct(12L, 3);
        cart.selectProduct(12L, false);
        cart.removeProduct(11L);
        cart.clearSelectProducts();

        // A new connection and session, so nothing comes from greenDAO's identity scope.
        DBHelper.init(RuntimeEnvironment.getApplication());
        cart.initCart();

        assertEquals(1, cart.cartMap.size());
        CartGoodsInfoEntity item = cart.cartMap.get(12L);
        assertEquals(4, item.getGoodsNumber());
        assertFalse(item.isSelected());
        assertEquals("商品12", item.getTitle());
    }

    private static ProductInfo product(long id, int minLimit, int limit) {
        ProductInfo info = new ProductInfo();
        info.setId(id);
        info.setMinLimit(minLimit);
        info.setLimit(limit);
        info.setPrice(9.9);
        info.setName("商品" + id);
        info.setImagePath("http://img.shop.example/" + id + ".png");
        info.setFromPartner("1");
        return info;
    }
}
