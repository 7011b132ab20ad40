/*
 * Carries one product's display and purchase data as a mutable bean: identity, name, prices,
 * promotion text, sales, media paths, color and size SKU lists, stock, purchase limits, collect
 * and booking flags, source, category, Ubit use and receipt way. The accessors only read or write
 * fields, and nothing is computed or checked here. Both prices are boxed Double, so they may be
 * null. The int and boolean fields instead default to 0 and false when never set.
 */
package com.altenor.mobile.mall.request.data;

import java.util.List;

/**
 * 商品数据
 */
public class ProductInfo {
	/**
	 * 商品ID
	 */
	private long id;
	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 商品价格
	 */
	private Double price;
	/**
	 * 商品广告词
	 */
	private String promotions;
	/**
	 * 商品销量
	 */
	private int sales;
	/**
	 * 商品对应的视频地址
	 */
	private String videoUrl;
	/**
	 * 商品图片
	 */
	private String imagePath;
	/**
	 * 分发参数
	 */
	private String wdis;
	
	/**
	 * 颜色列表
	 */
	private List<SkuInfo> colorList;
	/**
	 * 大小列表
	 */
	private List<SkuInfo> sizeList;
	/**
	 *商品是否有库存
	 */
	private boolean stockState;
	
	/**
	 * 商品状态
	 */
	private int type;
	/**
	 * 商品支持支付方式
	 */
	private int toPay;
	/**
	 * 可最小购买数量
	 */
	private int minLimit;
	
	
	/**
	 * 是否收藏
	 */
	private boolean isCollect;
	/**
	 * 是否已被预约
	 */
	private boolean isBook;
	
	/**
	 * 市场价
	 */
	private Double marketPrice;
	/**
	 * 是否限购
	 */
	private int limit;
	/**
	 * 商品来源
	 */
	private String fromPartner;
	
	/**
	 * 宣传视频大图
	 */
	private String videoBigUrl;
	
	/**
	 * 商品所属分类
	 */
	private int cid;
	/**
	 * If never set, this reads 0, and nothing here links it to price or toPay.
	 */
	private int useUbit;
	
	/**
	 * 物品接收方式
	 */
	private int receiptWay;
	
	/**
	 * receiptWay is a bare int code, and the values it may take are not checked here.
	 */
	public int getReceiptWay() {
		return receiptWay;
	}
	public void setReceiptWay(int receiptWay) {
		this.receiptWay = receiptWay;
	}
	public int getUseUbit() {
		return useUbit;
	}
	public void setUseUbit(int useUbit) {
		this.useUbit = useUbit;
	}
	public int getToPay() {
		return toPay;
	}
	public void setToPay(int toPay) {
		this.toPay = toPay;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getMinLimit() {
		return minLimit;
	}
	public void setMinLimit(int minLimit) {
		this.minLimit = minLimit;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the boxed price, so assigning it to a primitive double throws NullPointerException
	 * when it is null, for example double p = info.getPrice(); with no price set.
	 */
	public Double  getPrice() {
		return price;
	}
	public void setPrice(Double  price) {
		this.price = price;
	}
	public String getPromotions() {
		return promotions;
	}
	public void setPromotions(String promotions) {
		this.promotions = promotions;
	}
	public int getSales() {
		return sales;
	}
	public void setSales(int sales) {
		this.sales = sales;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getWdis() {
		return wdis;
	}
	public void setWdis(String wdis) {
		this.wdis = wdis;
	}
	/**
	 * Under JavaBeans naming, isCollect()/setCollect() form a property called collect, and
	 * isBook()/setBook() one called book, not isCollect or isBook.
	 */
	public boolean isCollect() {
		return isCollect;
	}
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public boolean isBook() {
		return isBook;
	}
	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}
	public Double getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getFromPartner() {
		return fromPartner;
	}
	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
	}
	/**
	 * The list getters and setters pass the same list reference in and out, so editing a returned
	 * list changes this product's colors or sizes.
	 */
	public List<SkuInfo> getColorList() {
		return colorList;
	}
	public void setColorList(List<SkuInfo> colorList) {
		this.colorList = colorList;
	}
	public List<SkuInfo> getSizeList() {
		return sizeList;
	}
	public void setSizeList(List<SkuInfo> sizeList) {
		this.sizeList = sizeList;
	}
	/**
	 * stockState is only a flag, and no stock count is kept.
	 */
	public boolean isStockState() {
		return stockState;
	}
	public void setStockState(boolean stockState) {
		this.stockState = stockState;
	}
	public String getVideoBigUrl() {
		return videoBigUrl;
	}
	public void setVideoBigUrl(String videoBigUrl) {
		this.videoBigUrl = videoBigUrl;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	
}
