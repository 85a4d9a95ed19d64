package com.zalderia.guge.android.dao;

import java.util.List;

public class PerfectAnalystList {
	
	/**
	 * The fields stay null until set. The getters return the stored lists themselves, so a
	 * caller's changes to a returned list show up in this object.
	 */
	private AnalystInfo analystInfo;
    private List<AnalystRecomStkList> analystRecomStkList;
    private List<AnalystRecomStkRecentList> analystRecomStkRecentList;
    

	public AnalystInfo getAnalystInfo() {
		return analystInfo;
	}
	public void setAnalystInfo(AnalystInfo analystInfo) {
		this.analystInfo = analystInfo;
	}
	public List<AnalystRecomStkList> getAnalystRecomStkList() {
		return analystRecomStkList;
	}
	public void setAnalystRecomStkList(List<AnalystRecomStkList> analystRecomStkList) {
		this.analystRecomStkList = analystRecomStkList;
	}
	public List<AnalystRecomStkRecentList> getAnalystRecomStkRecentList() {
		return analystRecomStkRecentList;
	}
	public void setAnalystRecomStkRecentList(
			List<AnalystRecomStkRecentList> analystRecomStkRecentList) {
		this.analystRecomStkRecentList = analystRecomStkRecentList;
	}
	    

}
