/*
 * Paging metadata kept entirely as strings, so counts and page numbers must be parsed before any
 * arithmetic.
 */
package com.zalderia.guge.android.dao;

public class PageControl {
	
	private String recordCount; //总记录数
	private String pageSize; //每页记录数
	/**
	 * This is the total page count, not the current page. With recordCount "45" and pageSize "10"
	 * a consistent value is "5", but this class neither computes nor checks it.
	 */
	private String pageNum; //总页数
	private String currentPageNum; //当前页号
	private String export; //是否导出标志
	private String indexPage; //转换到的页号
	
	public void setRecordCount(String recordCount) {
		this.recordCount = recordCount;
	}
	public String getRecordCount() {
		return recordCount;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
	public String getPageNum() {
		return pageNum;
	}
	public void setCurrentPageNum(String currentPageNum) {
		this.currentPageNum = currentPageNum;
	}
	public String getCurrentPageNum() {
		return currentPageNum;
	}
	public void setExport(String export) {
		this.export = export;
	}
	public String getExport() {
		return export;
	}
	public void setIndexPage(String indexPage) {
		this.indexPage = indexPage;
	}
	public String getIndexPage() {
		return indexPage;
	}
	
}
