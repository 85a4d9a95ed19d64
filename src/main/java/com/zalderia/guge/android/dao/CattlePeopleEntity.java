/*
 * Top-level JSON result of an analyst listing, holding paging data in PageControl and a list of
 * PerfectAnalystList entries.
 */
package com.zalderia.guge.android.dao;

import com.zalderia.guge.android.util.JsonConvertor;

import java.util.List;

public class CattlePeopleEntity {

	private PageControl pageControl;
	private List<PerfectAnalystList> perfectAnalystList;
	
	public PageControl getPageControl() {
		return pageControl;
	}
	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
	}
	public List<PerfectAnalystList> getPerfectAnalystList() {
		return perfectAnalystList;
	}
	public void setPerfectAnalystList(List<PerfectAnalystList> perfectAnalystList) {
		this.perfectAnalystList = perfectAnalystList;
	}
	/**
	 * Returns null instead of throwing when JsonConvertor fails, and the stack trace is printed.
	 * Check the result before reading pageControl or the list.
	 */
	public static CattlePeopleEntity getCattlePeopleEntity(String response){
		CattlePeopleEntity cp = null;
		try {
			cp = JsonConvertor.getObject(response, CattlePeopleEntity.class);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return cp;
	}
	
}
