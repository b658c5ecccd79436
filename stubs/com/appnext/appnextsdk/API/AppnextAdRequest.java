/*
 * Stand-in for the Appnext ads SDK: how many ads AppnextAPI.loadAds hands on.
 */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
    int count;
    String postback;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public AppnextAdRequest setPostback(String postback) {
        this.postback = postback;
        return this;
    }
}
