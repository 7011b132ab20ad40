/*
 * Holds one row of the t_cart_goods table as a plain mutable record that CartGoodsInfoEntityDao
 * fills from cursors and binds into statements. Each field maps to one column in declaration
 * order, and the full constructor takes them in that same order, which readEntity relies on.
 */
package dao;

public class CartGoodsInfoEntity {

    /**
     * A boxed Long so it can be null before the first insert; the DAO then stores the SQLite row
     * id here.
     */
    private Long id;
    private long skuId;
    /**
     * goodsUrl, from and title must be non-null when saved, since their columns are TEXT NOT NULL
     * and bindString rejects null.
     */
    private String goodsUrl;
    /**
     * Stored in the FROM_PARTENER column.
     */
    private String from;
    private String title;
    private int goodsNumber;
    private double price;
    private int limitNumber;
    private int minLimit;
    private int useUbit;
    /**
     * Stored as 1 or 0 in an INTEGER column.
     */
    private boolean selected;

    public CartGoodsInfoEntity() {
    }

    public CartGoodsInfoEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order; readEntity passes cursor columns offset + 0 to offset +
     * 10 straight through.
     */
    public CartGoodsInfoEntity(Long id, long skuId, String goodsUrl, String from, String title, int goodsNumber, double price, int limitNumber, int minLimit, int useUbit, boolean selected) {
        this.id = id;
        this.skuId = skuId;
        this.goodsUrl = goodsUrl;
        this.from = from;
        this.title = title;
        this.goodsNumber = goodsNumber;
        this.price = price;
        this.limitNumber = limitNumber;
        this.minLimit = minLimit;
        this.useUbit = useUbit;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public int getMinLimit() {
        return minLimit;
    }

    public void setMinLimit(int minLimit) {
        this.minLimit = minLimit;
    }

    public int getUseUbit() {
        return useUbit;
    }

    public void setUseUbit(int useUbit) {
        this.useUbit = useUbit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
