/*
 * Member profile with level, uid, score, bound phone, address and receiver, discount balance,
 * token, member name and U-coin rate. It inherits the status header, so callers check the status
 * code before reading these fields.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 会员信息（登录、注册、重置密码、查询会员信息的返回）
 */
public class MemberInfoEntity extends HeadResponse {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3825046170935628841L;

	/**
	 * 会员等级
	 */
	private int memberLevel;
	/**
	 * 用户ID
	 */
	private String uid;
	/**
	 * 积分
	 */
	private int score;
	/**
	 * 绑定手机号
	 */
	private String bindPhone;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 收货人
	 */
	private String receiver;
	/**
	 * 优惠余额
	 */
	private double discountBalance;
	/**
	 * 自动登录用的令牌
	 */
	private String token;
	/**
	 * 会员名
	 */
	private String memberName;
	/**
	 * U币兑换比例
	 */
	private float ubitRate;

	public int getMemberLevel() {
		return memberLevel;
	}
	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}
	/**
	 * A String, the same type OTARequest takes for its optional uid parameter.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getBindPhone() {
		return bindPhone;
	}
	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * Balance as a double. It can carry binary rounding, for example 0.1 + 0.2 gives
	 * 0.30000000000000004, so format to two decimals for display.
	 */
	public double getDiscountBalance() {
		return discountBalance;
	}
	public void setDiscountBalance(double discountBalance) {
		this.discountBalance = discountBalance;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	/**
	 * float rate. It is only stored here, and nothing in this class converts between U-coins and
	 * money with it.
	 */
	public float getUbitRate() {
		return ubitRate;
	}
	public void setUbitRate(float ubitRate) {
		this.ubitRate = ubitRate;
	}
}
