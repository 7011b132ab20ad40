package com.altenor.mobile.mall.request.data;

/**
 * Plain holder for one interface entry; every field is set only through its setter, so an unset
 * String reads as null and an unset int as 0.
 */
public class InterfaceConfig {
	// 方法名
	private String methodName;
	// 接口地址
	private String serverPath;
	// 接口说明
	private String remark;
	// 接口状态
	private int status;
	//所属项目
	private String belongProject;
	//接口编号
	private int interNumber;
	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		// Returns null until setMethodName is called; nothing here checks that a name was set.
		return methodName;
	}
	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	/**
	 * @return the serverPath
	 */
	public String getServerPath() {
		return serverPath;
	}
	/**
	 * @param serverPath the serverPath to set
	 */
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		// Defaults to 0 when the response never set it, so 0 cannot be told apart from a missing
		// status.
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the belongProject
	 */
	public String getBelongProject() {
		return belongProject;
	}
	/**
	 * @param belongProject the belongProject to set
	 */
	public void setBelongProject(String belongProject) {
		this.belongProject = belongProject;
	}
	/**
	 * @return the interNumber
	 */
	public int getInterNumber() {
		return interNumber;
	}
	/**
	 * @param interNumber the interNumber to set
	 */
	public void setInterNumber(int interNumber) {
		this.interNumber = interNumber;
	}
}
