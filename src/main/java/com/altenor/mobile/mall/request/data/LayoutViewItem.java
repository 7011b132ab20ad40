/*
 * Describes one cell of a page layout: its image, title, link or video, its span in rows and
 * columns, and its position. For product, category or topic cells it also holds the source id and
 * partner. When synchro is set, price and stock can be attached through info.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 版面项
 */
public class LayoutViewItem {

	/**
	 * Number of grid columns the cell covers. Together with rowspan it sets the cell's size.
	 */
	private int colspan;
	/**
	 * 图片地址
	 */
	private String imgUrl;
	private int itemId;
	/**
	 * 项类型
	 */
	private int itemType;
	/**
	 * 链接地址
	 */
	private String linkUrl;
	/**
	 * 位置
	 */
	private int position;
	/**
	 * Number of grid rows the cell covers.
	 */
	private int rowspan;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 视频地址
	 */
	private String videoUrl;
	private int viewType;
	private int localId;
	/**
	 * 来源ID（商品、分类或专题的ID）
	 */
	private long fromId;
	/**
	 * 商品来源
	 */
	private String fromPartner;
	/**
	 * 是否同步价格
	 */
	private boolean synchro;
	/**
	 * 价格、库存，返回中没有synchroInfo时为null
	 */
	private ProductSynchroInfo info;

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public long getFromId() {
		return fromId;
	}
	public void setFromId(long fromId) {
		this.fromId = fromId;
	}
	public String getFromPartner() {
		return fromPartner;
	}
	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
	}
	public void setSynchro(boolean synchro) {
		this.synchro = synchro;
	}
	/**
	 * May return null, so check it before reading getPrice or getStock from it.
	 */
	public ProductSynchroInfo getInfo() {
		return info;
	}
	public void setInfo(ProductSynchroInfo info) {
		this.info = info;
	}
}
