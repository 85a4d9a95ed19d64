/*
 * Profile record for one analyst, nested inside PerfectAnalystList. Every field, including yes/no
 * flags and day counts, is kept as a String, and no accessor checks or converts its value.
 */
package com.zalderia.guge.android.dao;

public class AnalystInfo {
	
	/**
	 * Holds the text "0" or "1" rather than a boolean, so compare it as a string, and a null means
	 * the value was never set.
	 */
	private String ATTENTIONSTATUS;  //是否被关注，0为没有关注，1为关注
	private String ANALYSTID;    //分析师ID
	private String ANALYSTNAME; //分析师姓名
	private String BROKERID;    //分析师所在券商ID
	private String BROKERNAME; //分析师所在券商名称
	/**
	 * A day count held as text. The under-30-days message is a display rule that this class does
	 * not apply, so callers must parse and compare the value themselves.
	 */
	private String INCLUDEDTIME;    //加入股神榜天数，如果加入股神榜天数小于30自然天则显示为加入股神榜未满30天
	private String RESEARCHINDUSTRYNAME; //研究主要领域
	private String ITNEWFORTUNEANALYST; //金融界幸运分析师 
	public String getATTENTIONSTATUS() {
		return ATTENTIONSTATUS;
	}
	/**
	 * The setters store whatever they are given, including null or empty strings.
	 */
	public void setATTENTIONSTATUS(String aTTENTIONSTATUS) {
		ATTENTIONSTATUS = aTTENTIONSTATUS;
	}
	public String getANALYSTID() {
		return ANALYSTID;
	}
	public void setANALYSTID(String aNALYSTID) {
		ANALYSTID = aNALYSTID;
	}
	public String getANALYSTNAME() {
		return ANALYSTNAME;
	}
	public void setANALYSTNAME(String aNALYSTNAME) {
		ANALYSTNAME = aNALYSTNAME;
	}
	public String getBROKERID() {
		return BROKERID;
	}
	public void setBROKERID(String bROKERID) {
		BROKERID = bROKERID;
	}
	public String getBROKERNAME() {
		return BROKERNAME;
	}
	public void setBROKERNAME(String bROKERNAME) {
		BROKERNAME = bROKERNAME;
	}
	public String getINCLUDEDTIME() {
		return INCLUDEDTIME;
	}
	public void setINCLUDEDTIME(String iNCLUDEDTIME) {
		INCLUDEDTIME = iNCLUDEDTIME;
	}
	public String getRESEARCHINDUSTRYNAME() {
		return RESEARCHINDUSTRYNAME;
	}
	public void setRESEARCHINDUSTRYNAME(String rESEARCHINDUSTRYNAME) {
		RESEARCHINDUSTRYNAME = rESEARCHINDUSTRYNAME;
	}
	public String getITNEWFORTUNEANALYST() {
		return ITNEWFORTUNEANALYST;
	}
	public void setITNEWFORTUNEANALYST(String iTNEWFORTUNEANALYST) {
		ITNEWFORTUNEANALYST = iTNEWFORTUNEANALYST;
	}

}
