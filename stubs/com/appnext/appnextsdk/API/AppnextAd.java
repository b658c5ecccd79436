/*
 * Stand-in for the Appnext ads SDK: one ad, read by AppnextAPI from the appnext.ads file.
 */
package com.appnext.appnextsdk.API;

public class AppnextAd {
    private final String adPackage;
    private final String adTitle;
    private final String adDescription;
    private final String imageURL;
    private final String revenueRate;

    AppnextAd(String adPackage, String adTitle, String adDescription, String imageURL, String revenueRate) {
        this.adPackage = adPackage;
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.imageURL = imageURL;
        this.revenueRate = revenueRate;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getRevenueRate() {
        return revenueRate;
    }
}
