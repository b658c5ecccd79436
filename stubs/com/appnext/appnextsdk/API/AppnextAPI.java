/*
 * Stand-in for the Appnext ads SDK (an ad service, not rebuilt). Its ads come from a plain text
 * file named by the system property appnext.ads, one ad a line, tab-separated: package, title,
 * description, image URL, revenue rate.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class AppnextAPI {
    private static final String ADS_PROPERTY = "appnext.ads";
    private static final String TAG = "AppnextAPI";

    public interface AppnextAdListener {
        void onError(String error);

        void onAdsLoaded(ArrayList ads);
    }

    private final Context context;
    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reads at most the request's count of ads and hands them to the listener on the main thread.
     */
    public void loadAds(final AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                String path = System.getProperty(ADS_PROPERTY);
                if (path == null) {
                    listener.onError("No ads: the system property " + ADS_PROPERTY + " is not set");
                    return;
                }
                ArrayList<AppnextAd> ads = new ArrayList<AppnextAd>();
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(path));
                    String line;
                    while (ads.size() < request.count && (line = reader.readLine()) != null) {
                        String[] fields = line.split("\t");
                        if (fields.length >= 5) {
                            ads.add(new AppnextAd(fields[0], fields[1], fields[2], fields[3], fields[4]));
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    listener.onError("No ads: " + e.getMessage());
                    return;
                }
                listener.onAdsLoaded(ads);
            }
        });
    }

    public void adImpression(AppnextAd ad) {
        Log.i(TAG, "impression " + ad.getAdPackage());
    }

    public void adClicked(AppnextAd ad) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getAdPackage()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void finish() {
        listener = null;
    }
}
