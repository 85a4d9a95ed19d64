/*
 * One feedback entry that pairs a HelpFeedback with its PhotoList items, filled from JSON by
 * getAdvices.
 */
package com.zalderia.guge.android.dao;

import com.zalderia.guge.android.util.JsonConvertor;

import java.util.List;

public class Advices {

	private HelpFeedback helpFeedback;
	private List<PhotoList> photoList;
	
	
	public HelpFeedback getHelpFeedback() {
		return helpFeedback;
	}
	public void setHelpFeedback(HelpFeedback helpFeedback) {
		this.helpFeedback = helpFeedback;
	}
	public List<PhotoList> getPhotoList() {
		return photoList;
	}
	public void setPhotoList(List<PhotoList> photoList) {
		this.photoList = photoList;
	}
	/**
	 * Parses a single Advices object from the response string. Any exception from JsonConvertor is
	 * printed and swallowed, and the method then returns null instead of throwing.
	 */
	public static Advices getAdvices(String response){
		Advices ad = null;
		try {
			ad = JsonConvertor.getObject(response, Advices.class);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return ad;
	}
}
