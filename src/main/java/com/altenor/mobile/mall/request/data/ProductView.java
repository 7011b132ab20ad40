/*
 * Carries one product shown in a list and implements Parcelable so it can be passed between
 * screens. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR ties the two together for Android's unparceling. Nested price and stock info goes
 * through Java serialization inside the parcel.
 */
package com.altenor.mobile.mall.request.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 列表中展示的商品，可放入Intent传给下一个页面
 */
public class ProductView implements Parcelable {

	/**
	 * 商品来源
	 */
	private String fromPartner;
	/**
	 * 商品图片
	 */
	private String imgUrl;
	/**
	 * 位置
	 */
	private int position;
	/**
	 * 商品ID
	 */
	private long productId;
	/**
	 * 商品名称
	 */
	private String title;
	/**
	 * 视频地址
	 */
	private String videoUrl;
	/**
	 * 视频图片
	 */
	private String videoImgUrl;
	/**
	 * 是否同步价格
	 */
	private boolean synchro;
	/**
	 * 价格、库存
	 */
	private ProductSynchroInfo info;
	/**
	 * 是否已获取过价格（客户端状态，不在返回中）
	 */
	private boolean got;

	/**
	 * No-argument constructor for building an instance through setters; the Parcel constructor is
	 * the one used for unparceling.
	 */
	public ProductView() {
	}

	/**
	 * Reads must match writeToParcel one for one in order and type. Adding a field to one side
	 * without the other shifts every later read.
	 */
	protected ProductView(Parcel in) {
		fromPartner = in.readString();
		imgUrl = in.readString();
		position = in.readInt();
		productId = in.readLong();
		title = in.readString();
		videoUrl = in.readString();
		videoImgUrl = in.readString();
		// Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
		// true.
		synchro = in.readByte() != 0;
		// readSerializable returns null when null was written, so info can be null after
		// unparceling.
		info = (ProductSynchroInfo) in.readSerializable();
		got = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fromPartner);
		dest.writeString(imgUrl);
		dest.writeInt(position);
		dest.writeLong(productId);
		dest.writeString(title);
		dest.writeString(videoUrl);
		dest.writeString(videoImgUrl);
		// This byte and the one for got must stay at the same positions that the Parcel
		// constructor reads them from.
		dest.writeByte((byte) (synchro ? 1 : 0));
		dest.writeSerializable(info);
		dest.writeByte((byte) (got ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<ProductView> CREATOR = new Creator<ProductView>() {
		@Override
		public ProductView createFromParcel(Parcel in) {
			return new ProductView(in);
		}

		@Override
		public ProductView[] newArray(int size) {
			return new ProductView[size];
		}
	};

	public String getFromPartner() {
		return fromPartner;
	}
	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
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
	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}
	public boolean isSynchro() {
		return synchro;
	}
	public void setSynchro(boolean synchro) {
		this.synchro = synchro;
	}
	public ProductSynchroInfo getInfo() {
		return info;
	}
	public void setInfo(ProductSynchroInfo info) {
		this.info = info;
	}
	public boolean isGot() {
		return got;
	}
	public void setGot(boolean got) {
		this.got = got;
	}
}
