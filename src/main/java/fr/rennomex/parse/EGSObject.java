/*
 * Mutable holder for one content item, filled in stages. EGSJSonParser sets the ids, description,
 * content URL, time and link fields, and ContentTask later adds the content type and local file
 * path. Unset numbers stay 0 and unset strings stay null.
 */
package fr.rennomex.parse;

public class EGSObject {
	
	protected int pid;
	protected int sid;
	/**
	 * In seconds: DialogContentTask multiplies it by 1000 to get the display duration in
	 * milliseconds.
	 */
	protected float time;
	protected String description = null;
	protected String contenturl;
	protected String contenttype;
	protected String link;
	protected String filepath;
	/**
	 * Stays 0 unless the link was interstitial; the parser stores -1 when its part cannot be
	 * parsed as an int.
	 */
	protected int interpid;
	protected int intersid;
	protected boolean interstitiallink = false;
	
	@Override
	public String toString() {
		// The interstitial fields are left out of this text.
		return pid + " " + sid + " " + contenttype + " " + contenturl + " "
				+ time + " " + link + " " + filepath + " " + description;
	}

	public int getPID() {
		return pid;
	}

	public void setPID(int pid) {
		this.pid = pid;
	}

	public int getSID() {
		return sid;
	}

	public void setSID(int sid) {
		this.sid = sid;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public String getContentURL() {
		return contenturl;
	}

	public void setContentURL(String contenturl) {
		this.contenturl = contenturl;
	}

	public String getContentType() {
		return contenttype;
	}

	public void setContentType(String contentype) {
		this.contenttype = contentype;
	}

	public String getFilePath() {
		return filepath;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public int getInterPID() {
		return interpid;
	}

	public void setInterPID(int interpid) {
		this.interpid = interpid;
	}

	public int getInterSID() {
		return intersid;
	}

	public void setInterSID(int intersid) {
		this.intersid = intersid;
	}

	public boolean isInterstitialLink() {
		return interstitiallink;
	}

	public void setInterstitialLink(boolean interstitiallink) {
		this.interstitiallink = interstitiallink;
	}

}
