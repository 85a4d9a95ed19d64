/*
 * Attachment metadata plus client-side state. The upper-case String fields describe the file,
 * while sync, isDownloading and isRead track local status; these default to 0 and false until set.
 */
package com.zalderia.guge.android.dao;

public class Attachment {
	
	private String OBJID;
	private String DOCID;
	private String FILENAME;
	private String NAME;
	private String CONTENTTYPE;
	private String CONTENTSIZE;
	private String CREATETIMESTAMP;
	private String UPDATETIMESTAMP;
	private String PAGENUM;
	
	/**
	 * Integer status with no named values in this class; it starts at 0 and changes only through
	 * setSync.
	 */
	private int sync;
	
	/**
	 * Plain flag with no synchronization, so it is visible across threads only if callers order
	 * their access.
	 */
	private boolean isDownloading;
	
	private boolean isRead;


	public String getFILENAME() {
		return FILENAME;
	}
	/**
	 * This also overwrites NAME. Call setNAME after setFILENAME when the display name must differ;
	 * in the other order the custom name is lost.
	 */
	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
		
		// the display name follows the file name
		NAME = fILENAME;
	}
	public String getCONTENTTYPE() {
		return CONTENTTYPE;
	}
	public void setCONTENTTYPE(String cONTENTTYPE) {
		CONTENTTYPE = cONTENTTYPE;
	}
	/**
	 * Boolean accessors follow the isX/setX pattern, so isRead() reads the flag directly.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public boolean isDownloading() {
		return isDownloading;
	}
	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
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
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getCONTENTSIZE() {
		return CONTENTSIZE;
	}
	public void setCONTENTSIZE(String cONTENTSIZE) {
		CONTENTSIZE = cONTENTSIZE;
	}
	public String getCREATETIMESTAMP() {
		return CREATETIMESTAMP;
	}
	public void setCREATETIMESTAMP(String cREATETIMESTAMP) {
		CREATETIMESTAMP = cREATETIMESTAMP;
	}
	public String getUPDATETIMESTAMP() {
		return UPDATETIMESTAMP;
	}
	public void setUPDATETIMESTAMP(String uPDATETIMESTAMP) {
		UPDATETIMESTAMP = uPDATETIMESTAMP;
	}
	public String getPAGENUM() {
		return PAGENUM;
	}
	public void setPAGENUM(String pAGENUM) {
		PAGENUM = pAGENUM;
	}
	
	
	
	
}
