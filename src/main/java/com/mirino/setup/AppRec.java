/*
 * Holds one installable app's description plus mutable progress fields; the constructor trims the
 * package name and starts every record in ATREST, with no download task or tag attached yet.
 */
package com.mirino.setup;

public class AppRec {

	// Possible app states
	static public int ATREST = 0;
	static public int STARTED = 1;
	static public int DONE = 3;
	static public int FAILED = -1;

	public String pkgName;
	public int ver;
	public String updateURL;
	public String iconURL;
	public String name;
	public Object downloadTask;
	public Object tag;
	public int state;

	public AppRec(String pkgName, int ver, String updateURL, String iconURL,
			String name) {
		this.pkgName = pkgName.trim();
		this.ver = ver;
		this.updateURL = updateURL;
		this.iconURL = iconURL;
		this.name = name;
		this.downloadTask = null;
		this.tag = null;
		this.state = ATREST;
	}

}
