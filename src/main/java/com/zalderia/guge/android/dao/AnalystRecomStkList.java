/*
 * Row for one stock that an analyst recommended, carried in PerfectAnalystList's
 * analystRecomStkList. All prices, dates, scores and flags are strings, so any comparison or
 * arithmetic needs parsing first.
 */
package com.zalderia.guge.android.dao;

public class AnalystRecomStkList {
	
	private String ANALYSTID; //分析师ID
    private String ANALYSTNAME; //分析师姓名
    private String STKCODE;  //股票代码
    private String STKNAME; //股票名称
    /**
     * A text code rather than an int, so compare it against "0" and "1" as strings; any other
     * value passes through unchecked.
     */
    private String MKTCODE; //交易市场，0上交所1深交所
    private String DOCTIME; //推荐时间
    private String MAXTRADEDATE; //最新日期
    private String CLOSEPRICE; //当期价格
    /**
     * CLOSEPRICE and MAXCLOSEPRICE are stored separately and nothing here relates them, so a
     * caller comparing them must parse both.
     */
    private String MAXCLOSEPRICE; //最新收盘价
    /**
     * Stored as received. This class does not work the gain out from the two close prices: for
     * example, 10.00 rising to 11.00 would have to be computed by the caller as 10%.
     */
    private String INCREASEPRICE; //股价涨幅
    private String NOWNEWFORTUNEANALYST; //目前幸运分析师分数
    private String HISTORYNEWFORTUNEANALYST; //历史幸运分析师分数
    /**
     * A text flag like MKTCODE; check it by string equality, not by parsing, so that a null or
     * missing value does not throw.
     */
    private String R1; //第一推荐标志0：首次推荐1：非首次推荐
    private String RN; //目标涨幅排名
	/**
	 * The accessors only pass references in and out; nothing is parsed, trimmed or null-checked.
	 */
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
	public String getDOCTIME() {
		return DOCTIME;
	}
	public void setDOCTIME(String dOCTIME) {
		DOCTIME = dOCTIME;
	}
	public String getMAXTRADEDATE() {
		return MAXTRADEDATE;
	}
	public void setMAXTRADEDATE(String mAXTRADEDATE) {
		MAXTRADEDATE = mAXTRADEDATE;
	}
	public String getCLOSEPRICE() {
		return CLOSEPRICE;
	}
	public void setCLOSEPRICE(String cLOSEPRICE) {
		CLOSEPRICE = cLOSEPRICE;
	}
	public String getMAXCLOSEPRICE() {
		return MAXCLOSEPRICE;
	}
	public void setMAXCLOSEPRICE(String mAXCLOSEPRICE) {
		MAXCLOSEPRICE = mAXCLOSEPRICE;
	}
	public String getINCREASEPRICE() {
		return INCREASEPRICE;
	}
	public void setINCREASEPRICE(String iNCREASEPRICE) {
		INCREASEPRICE = iNCREASEPRICE;
	}
	public String getNOWNEWFORTUNEANALYST() {
		return NOWNEWFORTUNEANALYST;
	}
	public void setNOWNEWFORTUNEANALYST(String nOWNEWFORTUNEANALYST) {
		NOWNEWFORTUNEANALYST = nOWNEWFORTUNEANALYST;
	}
	public String getHISTORYNEWFORTUNEANALYST() {
		return HISTORYNEWFORTUNEANALYST;
	}
	public void setHISTORYNEWFORTUNEANALYST(String hISTORYNEWFORTUNEANALYST) {
		HISTORYNEWFORTUNEANALYST = hISTORYNEWFORTUNEANALYST;
	}
	public String getR1() {
		return R1;
	}
	public void setR1(String r1) {
		R1 = r1;
	}
	public String getRN() {
		return RN;
	}
	public void setRN(String rN) {
		RN = rN;
	}
	
	
}
