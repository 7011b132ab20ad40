/*
 * A response type that carries one page of items of type T with its paging counters, on top of
 * what HeadResponse holds; every value is stored exactly as set, with no checks or derivation.
 */
package com.altenor.mobile.mall.request.data.entity;

import java.util.List;

/**
 * 分页数据
 */
public class PageEntity<T> extends HeadResponse {

	private static final long serialVersionUID = 4417502963185310877L;

	/**
	 * 当前页
	 */
	private int page;
	/**
	 * 每页数量
	 */
	private int pageSize;
	/**
	 * 总条数
	 */
	private int totalCount;
	/**
	 * 总页数
	 */
	private int totalPage;
	/**
	 * 当前页数据
	 */
	private List<T> pageData;

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getTotalPage() {
		return totalPage;
	}
	/**
	 * The page count is not derived from totalCount and pageSize: for 45 items at 20 per page the
	 * caller must pass 3 itself.
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public List<T> getPageData() {
		return pageData;
	}
	/**
	 * Keeps the given list reference without copying, so later changes to that list show here.
	 */
	public void setPageData(List<T> pageData) {
		this.pageData = pageData;
	}
}
