/*
 * Keeps an in-memory shopping cart keyed by skuId and mirrors every change to a local table
 * through DBHelper's cartDao. Each mutating method holds the cartMap lock while it changes the
 * entity and writes the same change to the DAO, so the memory copy and the table move together.
 * initCart loads the table into memory and is expected before other calls. getPostOrder turns the
 * selected entries into OrderDetail objects for placing an order. Quantity changes are checked
 * against each item's limitNumber, and new items and decreases are also checked against minLimit.
 */
package com.altenor.mobile.mall.data;

import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.post.OrderDetail;

import dao.CartGoodsInfoEntity;
import dao.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品缓存.
 */
public class CartGoodsMap {
    /**
     * Keyed by skuId. Methods still lock it explicitly because iterating a synchronized map needs
     * its lock, and get-check-put sequences must not interleave with other threads.
     */
    public final Map<Long, CartGoodsInfoEntity> cartMap = Collections.synchronizedMap(new LinkedHashMap<Long, CartGoodsInfoEntity>());
    private static CartGoodsMap instance = null;

    private CartGoodsMap() {
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static CartGoodsMap getInstance() {
        if (instance == null) {
            synchronized (CartGoodsMap.class) {
                if (instance == null) {
                    instance = new CartGoodsMap();
                }
            }
        }
        return instance;
    }

    /**
     * 加载本地购物车.
     */
    public void initCart() {
        synchronized (cartMap) {
            // Clears memory first so that a reload reflects only what the table holds.
            cartMap.clear();
            List<CartGoodsInfoEntity> products = DBHelper.getInstance().cartDao.loadAll();
            if (products != null && products.size() > 0) {
                for (CartGoodsInfoEntity product : products) {
                    // Only rows with useUbit of zero or less enter the in-memory cart; other rows
                    // stay in the table.
                    if (product.getUseUbit() <= 0) {
                        cartMap.put(product.getSkuId(), product);
                    }
                    // Rows whose id differs from skuId are deleted from the table. If they passed
                    // the useUbit check, they still sit in cartMap for this session.
                    if (product.getId() != product.getSkuId()) {
                        DBHelper.getInstance().cartDao.delete(product);
                    }
                }
            }
        }
    }

    /**
     * 添加购物车商品(如果超过限购数量,将无法添加到购物车).
     *
     * @param productInfo 商品信息
     * @param counts      商品数量
     */
    public boolean addProduct(ProductInfo productInfo, int counts) {
        // Returns false when the limit check fails and true once the item is stored.
        boolean notifyed = false;
        synchronized (cartMap) {
            CartGoodsInfoEntity product = cartMap.get(productInfo.getId());
            if (product != null) {
                // For an item already in the cart, only the upper limit is checked against the new
                // total. Example: 3 held, counts 2, limit 4 gives 5 > 4, so nothing changes.
                counts += product.getGoodsNumber();
                if (counts > productInfo.getLimit()) {
                    return notifyed;
                } else {
                    product.setGoodsNumber(counts);
                    DBHelper.getInstance().cartDao.update(product);
                }
            }
            else {
                product = new CartGoodsInfoEntity();
                // A new item needs minLimit <= counts <= limit; for example, minLimit 2 with
                // counts 1 is rejected.
                if (counts > productInfo.getLimit() || counts < productInfo.getMinLimit()) {
                    return notifyed;
                }
                product.setId(productInfo.getId());
                product.setGoodsNumber(counts);
                product.setFrom(productInfo.getFromPartner());
                product.setGoodsUrl(productInfo.getImagePath());
                product.setLimitNumber(productInfo.getLimit());
                product.setMinLimit(productInfo.getMinLimit());
                product.setPrice(productInfo.getPrice());
                // id and skuId get the same value, which keeps deleteByKey on the cart key and the
                // id/skuId check in initCart consistent.
                product.setSkuId(productInfo.getId());
                product.setTitle(productInfo.getName());
                product.setSelected(true);
                DBHelper.getInstance().cartDao.insert(product);
            }
            cartMap.put(product.getSkuId(), product);
            return true;
        }
    }

    /**
     * 修改购物车商品数量(超出限购范围时不做修改).
     *
     * @param id    商品ID
     * @param steps 商品数量的变化
     *
     * @return 修改后的数量, 失败时为-1
     */
    public int notifyProduct(long id, int steps) {
        // steps is a signed delta. Example: 3 held, steps -1, minLimit 1 gives 2, which is stored
        // and returned; 3 held, steps +2, limit 4 gives 5 and -1.
        synchronized (cartMap) {
            CartGoodsInfoEntity product = cartMap.get(id);
            if (product == null) {
                return -1;
            }
            else {
                steps += product.getGoodsNumber();
                if (steps > product.getLimitNumber()) {
                    return -1;
                }
                else if (steps < product.getMinLimit()) {
                    return -1;
                }
                else {
                    product.setGoodsNumber(steps);
                    cartMap.put(product.getSkuId(), product);
                    DBHelper.getInstance().cartDao.update(product);
                    return steps;
                }
            }
        }
    }

    /**
     * 选择或去掉一个商品.
     *
     * @param id       商品编号
     * @param selected true/false
     */
    public boolean selectProduct(long id, boolean selected) {
        // Returns true only when the flag actually changed; no table write happens otherwise.
        boolean notifyed = false;
        synchronized (cartMap) {
            CartGoodsInfoEntity product = cartMap.get(id);
            if (product != null && product.isSelected() != selected) {
                product.setSelected(selected);
                cartMap.put(id, product);
                DBHelper.getInstance().cartDao.update(product);
                notifyed = true;
            }
            return notifyed;
        }
    }

    /**
     * 批量选择或去掉商品.
     *
     * @param products 商品列表
     * @param selected true/false
     */
    public boolean selectProducts(List<CartGoodsInfoEntity> products, boolean selected) {
        synchronized (cartMap) {
            boolean notifyed = false;
            for (CartGoodsInfoEntity product : products) {
                // Looks up the cart's own entity by skuId and updates that one, not the passed
                // object; items not in the cart are ignored.
                CartGoodsInfoEntity local = cartMap.get(product.getSkuId());
                if (local != null && local.isSelected() != selected) {
                    local.setSelected(selected);
                    cartMap.put(local.getSkuId(), local);
                    DBHelper.getInstance().cartDao.update(local);
                    notifyed = true;
                }
            }
            return notifyed;
        }
    }

    /**
     * 选择全部商品<br/> 如果本次操作有对某件商品的状态进行变更则返回true.
     *
     * @return 变更标示
     */
    public boolean selectProductsAll(boolean selected) {
        synchronized (cartMap) {
            boolean notifyed = false;
            for (Map.Entry<Long, CartGoodsInfoEntity> entry : cartMap.entrySet()) {
                CartGoodsInfoEntity product = entry.getValue();
                if (product != null && product.isSelected() != selected) {
                    product.setSelected(selected);
                    // Putting an existing key only replaces the value, which is not a structural
                    // change, so the entrySet iteration continues.
                    cartMap.put(product.getSkuId(), product);
                    DBHelper.getInstance().cartDao.update(product);
                    notifyed = true;
                }
            }
            return notifyed;
        }
    }

    /**
     * 删除商品.
     *
     * @param key 商品编号
     */
    public void removeProduct(long key) {
        synchronized (cartMap) {
            CartGoodsInfoEntity product = cartMap.get(key);
            if (product != null) {
                // Deletes the row whose key equals the cart key, which relies on id and skuId
                // being equal.
                DBHelper.getInstance().cartDao.deleteByKey(key);
                cartMap.remove(key);
            }
        }
    }

    /**
     * 批量删除商品.
     *
     * @param products 商品列表
     */
    public void removeProducts(List<CartGoodsInfoEntity> products) {
        synchronized (cartMap) {
            for (CartGoodsInfoEntity product : products) {
                CartGoodsInfoEntity local = cartMap.get(product.getSkuId());
                if (local != null) {
                    DBHelper.getInstance().cartDao.delete(local);
                    cartMap.remove(local.getSkuId());
                }
            }
        }
    }

    /**
     * 添加ProductView对应的商品.
     *
     * @param productView ProductView对象
     */
    public int addProductView(ProductView productView) {
        // Returns 2 when the view has no info, is not yet loaded, has no price or has price type
        // 4; returns 1 when one more unit would pass the limit; returns 0 after adding.
        synchronized (cartMap) {
            ProductSynchroInfo synchroInfo = productView.getInfo();
            if (synchroInfo == null || !productView.isGot()) {
                return 2;
            }
            ProductPrice price = synchroInfo.getPrice();
            if (price == null || price.getType() == 4) {
                return 2;
            }

            synchronized (cartMap) {

                CartGoodsInfoEntity product = cartMap.get(productView.getProductId());
                if (product != null) {
                    // An existing item grows by exactly one; only the upper limit is checked.
                    int num = product.getGoodsNumber();
                    num++;
                    if (num > product.getLimitNumber()) {
                        return 1;
                    }
                    product.setGoodsNumber(num);
                    DBHelper.getInstance().cartDao.update(product);
                }
                else {
                    product = new CartGoodsInfoEntity();
                    product.setId(productView.getProductId());
                    // A new item starts at the price's minimum quantity, not at one.
                    product.setGoodsNumber(price.getMinLimit());
                    product.setFrom(productView.getFromPartner());
                    product.setGoodsUrl(productView.getImgUrl());
                    product.setPrice(price.getPrice());
                    product.setMinLimit(price.getMinLimit());
                    product.setLimitNumber(price.getLimit());
                    product.setSkuId(productView.getProductId());
                    product.setTitle(productView.getTitle());
                    product.setSelected(true);
                    DBHelper.getInstance().cartDao.insert(product);

                }
                cartMap.put(product.getSkuId(), product);
            }
            return 0;
        }
    }

    /**
     * 获取下订单时需要提交的商品内容.<br/>
     * 只有在选中的商品才能被提交.
     *
     * @return 下订单时需要提交的商品内容
     */
    public List<OrderDetail> getPostOrder() {
        // Unselected items are left out, so an empty list means nothing is selected; both id and
        // skuId of each detail come from the cart's skuId.
        synchronized (cartMap) {
            List<OrderDetail> postGoods = new ArrayList<>();
            for (Map.Entry<Long, CartGoodsInfoEntity> entry : cartMap.entrySet()) {
                CartGoodsInfoEntity product = entry.getValue();
                if (product.isSelected()) {
                    OrderDetail detail = new OrderDetail();
                    detail.setId(product.getSkuId());
                    detail.setSkuId(product.getSkuId());
                    detail.setCount(product.getGoodsNumber());
                    detail.setFromPartner(product.getFrom());
                    detail.setImgPath(product.getGoodsUrl());
                    detail.setName(product.getTitle());
                    detail.setPrice(product.getPrice());
                    postGoods.add(detail);
                }
            }
            return postGoods;
        }
    }

    /**
     * 获取购物车里商品的总数量.
     *
     * @return 数量
     */
    public int getCounts() {
        // Sums quantities rather than counting items; for example, two items with 2 and 3 units
        // give 5.
        synchronized (cartMap) {
            int counts = 0;
            for (Long key : cartMap.keySet()) {
                counts += cartMap.get(key).getGoodsNumber();
            }
            return counts;
        }
    }

    /**
     * 获取购物车里所有商品的选中状态.
     *
     * @return 选中状态
     */
    public boolean isAllSelected() {
        // An empty cart counts as all selected.
        synchronized (cartMap) {
            for (CartGoodsInfoEntity cartGoodsInfo : cartMap.values()) {
                if (!cartGoodsInfo.isSelected()) {
                    return false;
                }
            }
            return true;
        }
    }

    public void clearSelectProducts() {
        synchronized (cartMap) {
            // Removing through the iterator avoids a ConcurrentModificationException; the table
            // row is deleted before the map entry.
            Iterator<Long> it = cartMap.keySet().iterator();
            while (it.hasNext()) {
                long key = it.next();
                if (cartMap.get(key) == null)
                    continue;
                if (cartMap.get(key).isSelected()) {
                    DBHelper.getInstance().cartDao.delete(cartMap.get(key));
                    it.remove();
                }
            }
        }
    }

    /**
     * Same iterator-based removal as clearSelectProducts, but without the selection filter.
     */
    public void clearAllProducts() {
        synchronized (cartMap) {
            Iterator<Long> it = cartMap.keySet().iterator();
            while (it.hasNext()) {
                long key = it.next();
                if (cartMap.get(key) == null)
                    continue;
                DBHelper.getInstance().cartDao.delete(cartMap.get(key));
                it.remove();
            }
        }
    }
}
