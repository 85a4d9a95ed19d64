/*
 * Serializable value holder for one analyst record, made of seven String fields, each with a plain
 * getter and setter. With no serialVersionUID declared, Java derives one from the class shape, so
 * adding, removing or renaming a field makes previously serialized copies unreadable.
 */
package com.zalderia.guge.android.domian;

import java.io.Serializable;

/**
 * Function:  分析师列表
 */
public class AnalystInfo implements Serializable{
    /**
     * Every field, including the creation time and the yes/no flag, is kept as raw text, and no
     * setter checks or converts it.
     */
    private String ANALYSTID;// 分析师id
    private String ANALYSTNAME;// 分析师名称
    private String BROKERID;// 券商id
    private String BROKERNAME;// 券商名称
    private String INCLUDEDTIME;// 创建时间
    private String RESEARCHINDUSTRYNAME;// 研究行业名称
    /**
     * Stored as text rather than boolean, so callers compare the string value themselves.
     */
    private String ITNEWFORTUNEANALYST;// 是否新财富分析师

    public String getANALYSTID() {
        return ANALYSTID;
    }

    public void setANALYSTID(String ANALYSTID) {
        this.ANALYSTID = ANALYSTID;
    }

    public String getANALYSTNAME() {
        return ANALYSTNAME;
    }

    public void setANALYSTNAME(String ANALYSTNAME) {
        this.ANALYSTNAME = ANALYSTNAME;
    }

    public String getBROKERID() {
        return BROKERID;
    }

    public void setBROKERID(String BROKERID) {
        this.BROKERID = BROKERID;
    }

    public String getBROKERNAME() {
        return BROKERNAME;
    }

    public void setBROKERNAME(String BROKERNAME) {
        this.BROKERNAME = BROKERNAME;
    }

    public String getINCLUDEDTIME() {
        return INCLUDEDTIME;
    }

    public void setINCLUDEDTIME(String INCLUDEDTIME) {
        this.INCLUDEDTIME = INCLUDEDTIME;
    }

    public String getRESEARCHINDUSTRYNAME() {
        return RESEARCHINDUSTRYNAME;
    }

    public void setRESEARCHINDUSTRYNAME(String RESEARCHINDUSTRYNAME) {
        this.RESEARCHINDUSTRYNAME = RESEARCHINDUSTRYNAME;
    }

    public String getITNEWFORTUNEANALYST() {
        return ITNEWFORTUNEANALYST;
    }

    public void setITNEWFORTUNEANALYST(String ITNEWFORTUNEANALYST) {
        this.ITNEWFORTUNEANALYST = ITNEWFORTUNEANALYST;
    }
}
