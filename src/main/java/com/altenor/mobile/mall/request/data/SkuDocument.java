/*
 * Holds a standard product record as a mutable bean whose getters and setters copy nothing and
 * check nothing.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 标准商品信息
 */
public class SkuDocument {
	private long id;
	private String name;
	private String imgPath;
	private String adsWord;
	/**
	 * marketPrice is a float here, while ProductInfo uses a nullable Double; a float keeps about
	 * seven significant digits and can never be null.
	 */
	private float marketPrice;
	private int catelogoryId;
	/**
	 * docId is an int separate from the long id, and neither is checked for uniqueness here.
	 */
	private int docId;
	private String fromPartner;
	
	public String getFromPartner() {
		return fromPartner;
	}
	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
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
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getAdsWord() {
		return adsWord;
	}
	public void setAdsWord(String adsWord) {
		this.adsWord = adsWord;
	}
	public float getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}
	public int getCatelogoryId() {
		return catelogoryId;
	}
	public void setCatelogoryId(int catelogoryId) {
		this.catelogoryId = catelogoryId;
	}
	public int getDocId() {
		return docId;
	}
	public void setDocId(int docId) {
		this.docId = docId;
	}
}
