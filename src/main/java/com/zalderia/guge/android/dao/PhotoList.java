/*
 * One photo record held in an Advices photoList, with its size and date kept as strings rather
 * than numbers or dates.
 */
package com.zalderia.guge.android.dao;

public class PhotoList {
	private String CONTENTSIZE;
	private String CREATEDATE;
	private String HELP_FEEDBACK_ID;
	private String NAME;
	private String PHOTOID;
	public String getCONTENTSIZE() {
		return CONTENTSIZE;
	}
	public void setCONTENTSIZE(String cONTENTSIZE) {
		CONTENTSIZE = cONTENTSIZE;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	/**
	 * Stored independently of the owning Advices, so nothing here keeps it consistent with that
	 * entry's HelpFeedback.
	 */
	public String getHELP_FEEDBACK_ID() {
		return HELP_FEEDBACK_ID;
	}
	public void setHELP_FEEDBACK_ID(String hELP_FEEDBACK_ID) {
		HELP_FEEDBACK_ID = hELP_FEEDBACK_ID;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getPHOTOID() {
		return PHOTOID;
	}
	public void setPHOTOID(String pHOTOID) {
		PHOTOID = pHOTOID;
	}
	
	
	
}
