/*
 * Row for a recent stock recommendation, listed in PerfectAnalystList's analystRecomStkRecentList.
 * It carries the target price alongside the market data for judging it, and every value is a
 * String.
 */
package com.zalderia.guge.android.dao;

public class AnalystRecomStkRecentList {
	
	private String BIGTYPE; //大类别
	private String OBJID;    //对象ID
	private String DOCID;   //内容ID
	private String DOCTIME;  //推荐时间
	/**
	 * STKCODE and SCODE are independent fields, so setting one never updates the other, and they
	 * can disagree or be null separately.
	 */
	private String STKCODE;  //股票代码
	private String STKNAME; //股票名称
	private String MKTCODE;  //交易市场，0上交所1深交所
	private String ANALYSTID; //分析师ID
	private String ANALYSTNAME;   //分析师姓名
	/**
	 * TARGETPRICE and INCREASETARGET are stored separately. Nothing here derives the expected
	 * return from the target and close prices, so the two are not kept consistent.
	 */
	private String TARGETPRICE;  //预测价
	private String R1; //第一推荐标志0：首次推荐1：非首次推荐
	private String TRADEDATE; //交易日
	private String SCODE;   //股票代码
	/**
	 * Both prices are text. A day's change, such as a close of 10.50 against a previous close of
	 * 10.00 giving 5%, must be computed by the caller after parsing.
	 */
	private String CLOSEPRICE;  //收盘价
	private String LASTPRICE;  //前收盘价
	private String INCREASETARGET;  //预期收益率
	/**
	 * Kept as received, with no range or format check.
	 */
	private String MAXINCREASEPRICE; //收盘最大涨幅
	/**
	 * The accessors copy references only. Empty strings and nulls pass through unchanged, so
	 * display code must guard against them.
	 */
	public String getBIGTYPE() {
		return BIGTYPE;
	}
	public void setBIGTYPE(String bIGTYPE) {
		BIGTYPE = bIGTYPE;
	}
	public String getOBJID() {
		return OBJID;
	}
	public void setOBJID(String oBJID) {
		OBJID = oBJID;
	}
	public String getDOCID() {
		return DOCID;
	}
	public void setDOCID(String dOCID) {
		DOCID = dOCID;
	}
	public String getDOCTIME() {
		return DOCTIME;
	}
	public void setDOCTIME(String dOCTIME) {
		DOCTIME = dOCTIME;
	}
	public String getSTKCODE() {
		return STKCODE;
	}
	public void setSTKCODE(String sTKCODE) {
		STKCODE = sTKCODE;
	}
	public String getSTKNAME() {
		return STKNAME;
	}
	public void setSTKNAME(String sTKNAME) {
		STKNAME = sTKNAME;
	}
	public String getMKTCODE() {
		return MKTCODE;
	}
	public void setMKTCODE(String mKTCODE) {
		MKTCODE = mKTCODE;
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
	public String getTARGETPRICE() {
		return TARGETPRICE;
	}
	public void setTARGETPRICE(String tARGETPRICE) {
		TARGETPRICE = tARGETPRICE;
	}
	public String getR1() {
		return R1;
	}
	public void setR1(String r1) {
		R1 = r1;
	}
	public String getTRADEDATE() {
		return TRADEDATE;
	}
	public void setTRADEDATE(String tRADEDATE) {
		TRADEDATE = tRADEDATE;
	}
	public String getSCODE() {
		return SCODE;
	}
	public void setSCODE(String sCODE) {
		SCODE = sCODE;
	}
	public String getCLOSEPRICE() {
		return CLOSEPRICE;
	}
	public void setCLOSEPRICE(String cLOSEPRICE) {
		CLOSEPRICE = cLOSEPRICE;
	}
	public String getLASTPRICE() {
		return LASTPRICE;
	}
	public void setLASTPRICE(String lASTPRICE) {
		LASTPRICE = lASTPRICE;
	}
	public String getINCREASETARGET() {
		return INCREASETARGET;
	}
	public void setINCREASETARGET(String iNCREASETARGET) {
		INCREASETARGET = iNCREASETARGET;
	}
	public String getMAXINCREASEPRICE() {
		return MAXINCREASEPRICE;
	}
	public void setMAXINCREASEPRICE(String mAXINCREASEPRICE) {
		MAXINCREASEPRICE = mAXINCREASEPRICE;
	}
	
	

}
