/*
 * Holds one list entry: a display title, the package name used for install checks and store links,
 * and the asset name of its icon, plus an ad flag and an optional AppnextAd. The strings start
 * empty and the flag starts false, so they are not null until a setter changes them.
 */
package com.dorvilia.lifequoteswallpapers;

import com.appnext.appnextsdk.API.AppnextAd;

class App {

    private String title ="";
    private String appPackageName = "";
    private String iconPath = "";
    private Boolean isAd 	 = false;
    
    private AppnextAd appNextAd;
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconName) {
		this.iconPath = iconName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	
	public Boolean getIsAd() {
		return isAd;
	}

	public void setIsAd(Boolean isAd) {
		this.isAd = isAd;
	}

	public AppnextAd getAppNextAd() {
		return appNextAd;
	}

	public void setAppNextAd(AppnextAd appNextAd) {
		this.appNextAd = appNextAd;
	}

}
