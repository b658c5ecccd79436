/*
 * Application that loads ads once when it is created and keeps them in static fields shared with
 * GalleryActivityNew and the app-list dialog. loadAppNextAds asks the Appnext SDK for 35 ads;
 * onAdsLoaded sorts them by revenue rate and hands them to getAdFilterList. That method downloads
 * a keyword list on a background thread and keeps at most 4 matching ads, then posts back to wrap
 * them as App entries in appList, prefetch their wide images and report impressions.
 * refreshAppList removes ads whose package is installed, and showDialog lists appList, launching
 * or opening the store page for plain apps and reporting clicks for ads.
 */
package com.dorvilia.lifequoteswallpapers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.squareup.picasso.Picasso;

import dradetec.ADAlarmReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class MyApp extends Application {
    /**
     * Created in loadAppNextAds; activities report ad clicks through it and onTerminate finishes
     * it.
     */
    public static AppnextAPI api;
    /**
     * Set in onCreate; the static isAppInstalled needs it for the PackageManager.
     */
    public static Context context;
    /**
     * Base for wide ad image URLs; the ad package name and ".jpg" are appended.
     */
    public static String ourServerUrl = "http://images.example/appimages/ads/appnext/";

    public String adFilterURl = "http://filter.example/appdata/services/ads/appnext/adsFilter_wideimage.txt";
    /**
     * Null until the filter thread starts, then filled by that thread and read by the posted
     * runnable.
     */
    public static ArrayList<AppnextAd> myloadedAds = new ArrayList<>();
    public static ArrayList<App> appList;
    public static App app;
    /**
     * GalleryActivityNew sets this to whether its last updateAdvertisement found ads.
     */
    public static boolean isAdvertismentUpdate = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        loadAppNextAds(context);
        new ADAlarmReceiver().setAlarm(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        api.finish();
    }

    public void loadAppNextAds(final Context context) {
        // Getting a fresh list again depends on getAdFilterList starting its download thread.
        MyApp.myloadedAds=null;
        // appList is empty, not null, until filtered ads arrive, so refreshAppList and showDialog
        // see an empty list.
        appList = new ArrayList<>();
        api = new AppnextAPI(context, "YOUR_APPNEXT_PLACEMENT_ID");
        api.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onAdsLoaded(ArrayList ads) {
                // sort by revenue rate, highest first
                int n = ads.size();
                // Bubble sort with the highest rate first: for rates 1, 3, 2 the first pass swaps
                // to 3, 1, 2 and then to 3, 2, 1.
                for (int i = 0; i < n; i++) {
                    for (int j = 1; j < (n - i); j++) {
                        if (Float.parseFloat(((AppnextAd) ads.get(j - 1)).getRevenueRate()) < Float.parseFloat(((AppnextAd) ads.get(j)).getRevenueRate())) {
                            Collections.swap(ads, j - 1, j);
                        }
                    }
                }
                getAdFilterList(context, ads);
            }
        });
        // Asks for 35 ads; the postback string is passed through unchanged.
        api.loadAds(new AppnextAdRequest().setCount(35).setPostback("Postback_parameter"));
    }

    public void getAdFilterList(final Context context, final ArrayList<AppnextAd> serverAds) {
        // The Handler is bound to the Looper of the thread that runs getAdFilterList, and
        // runnableUpdate runs there after the download thread finishes.
        final Handler handlerupdate = new Handler();
        final Runnable runnableUpdate = new Runnable() {
            public void run() {
                // With no kept ads, appList is left as it was.
                if (MyApp.myloadedAds != null && MyApp.myloadedAds.size() > 0) {
                    // A new list replaces appList rather than adding to it.
                    MyApp.appList = new ArrayList<>();
                    App app;
                    for (int i = 0; i < MyApp.myloadedAds.size(); i++) {
                        app = new App(true);
                        app.setAppNextAd(MyApp.myloadedAds.get(i));
                        //prefetch the wide ad image
                        ImageView imageTempWideImage=new ImageView(MyApp.this.getApplicationContext());
                        Picasso.with(MyApp.context).load(MyApp.ourServerUrl + app.getAppNextAd().getAdPackage() + ".jpg").into(imageTempWideImage);

                        // One impression is reported for each kept ad at the moment it joins
                        // appList.
                        MyApp.api.adImpression(app.getAppNextAd());
                        MyApp.appList.add(app);
                    }
                }
            }
        };
        // Without a connection no thread starts and nothing is posted, so myloadedAds stays null
        // and appList stays empty.
        if (CommonUtilities.isInternetConnectionAvailable(context)) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        MyApp.myloadedAds = new ArrayList<AppnextAd>();

                        URL url = new URL(adFilterURl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Sent as a POST with no body; the response is read as one keyword per
                        // line.
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestProperty("Content-Language", "en-US");
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        urlConnection.connect();

                        InputStream iStream = urlConnection.getInputStream();
                        BufferedReader rdr = new BufferedReader(new InputStreamReader(iStream));

                        String line;
                        ArrayList<String> filterAdsKeyWordsList = new ArrayList<String>();
                        line = rdr.readLine();
                        while (line != null) {
                            // Trims the line; spaces inside a keyword stay, so "photo editor"
                            // matches titles containing "photo editor".
                            line = line.trim();
                            filterAdsKeyWordsList.add(line);
                            line = rdr.readLine();
                        }
                        rdr.close();
                        if (filterAdsKeyWordsList != null || filterAdsKeyWordsList.size() > 0) {
                            // serverAds is already sorted by revenue rate, highest first, so the
                            // ads kept are the first four matches in that order.
                            for (int i = 0; i < serverAds.size(); i++) {
                                // The limit is checked once per ad, before its keywords are
                                // tested; the break adds each ad at most once.
                                if (MyApp.myloadedAds.size() == 4) {//stop once 4 ads are collected
                                    break;
                                }
                                AppnextAd ad = serverAds.get(i);
                                for (int f = 0; f < filterAdsKeyWordsList.size(); f++) {
                                    String keyword = filterAdsKeyWordsList.get(f);
                                    // Blank keywords are skipped. A title only has to contain the
                                    // keyword ("photo" matches "Best Photo App"), but a package
                                    // must equal it in full, ignoring case.
                                    if (keyword.isEmpty() == false && (ad.getAdTitle().toLowerCase().trim().contains(keyword.toLowerCase().trim()) || ad.getAdPackage().toLowerCase().equals(keyword.toLowerCase()))) {
                                        MyApp.myloadedAds.add(ad);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Also closes the reader's stream when reading failed partway.
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    // Posted after success and after a swallowed failure alike, so appList gets
                    // whatever ads were added before any error.
                    handlerupdate.post(runnableUpdate);
                }

            };
            t.start();
        }
    }

    /**
     * Shows appList in a list dialog; tapping a row launches or opens the store page for a plain
     * app, or reports an ad click, then closes the dialog.
     */
    public static void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        if (appList == null)
            appList = new ArrayList<>();

        refreshAppList();

        View.OnClickListener clickListenerListItem = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the row position that loadView set.
                int position = (int) v.getTag();

                App app = appList.get(position);
                if (app != null) {
                    if (app.getIsAd() == false) {
                        boolean installed = CommonUtilities.appInstalledOrNot(app.getAppPackageName(), activity);
                        if (installed) {
                            PackageManager manager = activity.getPackageManager();
                            try {
                                Intent i1 = manager.getLaunchIntentForPackage(app.getAppPackageName());
                                if (i1 == null) {
                                    // A missing launch intent is handled like a missing package:
                                    // nothing launches, but the dialog still closes at the end.
                                    throw new PackageManager.NameNotFoundException();
                                }
                                i1.addCategory(Intent.CATEGORY_LAUNCHER);
                                activity.startActivity(i1);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        } else {
                            try {
                                // Tries the market URI first and falls back to the web store URL
                                // when no activity handles it.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getAppPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getAppPackageName())));
                            }
                        }
                    } else {
                        // An ad row with no AppnextAd returns before cancel, so the dialog stays
                        // open.
                        if (app.getAppNextAd() == null)
                            return;

                        MyApp.api.adClicked(app.getAppNextAd());
                    }

                    dialog.cancel();
                }
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_list_nativead);
        // Touches outside the dialog do not close it; the Close button and row taps do.
        dialog.setCanceledOnTouchOutside(false);
        ListView mylistView = (ListView) dialog.findViewById(R.id.mylistView);
        AdapterAdsAppList adaperList = new AdapterAdsAppList(activity, R.layout.row_applist, appList, clickListenerListItem);
        mylistView.setAdapter(adaperList);

        Button buttonExit = (Button) dialog.findViewById(R.id.buttonExit);
        buttonExit.setText("Close");
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Removes ad entries whose package is now installed; plain app entries are always kept.
     */
    public static void refreshAppList() {
        if (appList != null && appList.size() != 0) {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).getIsAd() && isAppInstalled(appList.get(i).getAppNextAd().getAdPackage())) {
                    appList.remove(i);
                    // The next entry has shifted into slot i, so i is stepped back to check it:
                    // for [installedAd, adB], removing index 0 makes i -1, and the loop then
                    // checks adB at 0.
                    i--;
                }
            }
        }
    }

    /**
     * Returns true when getPackageInfo finds the package and false on NameNotFoundException; it
     * depends on context having been set in onCreate.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Binds App entries to row_applist rows for showDialog and gives every row the same click
     * listener.
     */
    public static class AdapterAdsAppList extends ArrayAdapter<App> {
        private Activity context;
        private ArrayList<App> list;
        private View.OnClickListener clickListenerListItem;

        public AdapterAdsAppList(Activity context, int resource, ArrayList<App> list, View.OnClickListener clickListenerListItem) {
            super(context, resource, list);
            this.context = context;
            this.list = list;
            this.clickListenerListItem = clickListenerListItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; a new row is inflated on each call, and if building it
            // throws, convertView is returned unchanged.
            View v = convertView;
            try {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = loadView(v, vi, position);
            } catch (Exception exception) {
            }
            return v;
        }

        private View loadView(View v, LayoutInflater li, int position) {
            View rowView;
            rowView = li.inflate(R.layout.row_applist, null);

            App app = list.get(position);

            TextView textViewName = (TextView) rowView.findViewById(R.id.textViewTitle);
            TextView textViewDescription = (TextView) rowView.findViewById(R.id.textViewDescription);
            ImageView imageViewIcon = (ImageView) rowView.findViewById(R.id.iconImageView);

            textViewName.setText(app.getTitle());
            textViewDescription.setText(app.getDescription());
            if (app.getIsAd()) {
                // An ad's icon comes from its image URL and a plain app's icon from
                // appicons/<iconPath>.png in assets, both resized to 100 by 100.
                Picasso.with(context).load(app.getAppNextAd().getImageURL()).resize(100, 100).into(imageViewIcon);
            } else {
                Picasso.with(context).load("file:///android_asset/appicons/" + app.getIconPath() + ".png").resize(100, 100).into(imageViewIcon);
            }

            rowView.setOnClickListener(clickListenerListItem);
            // The click listener in showDialog reads this position back from the tag.
            rowView.setTag(position);

            return rowView;
        }

        /**
         * Returns null when the asset cannot be opened or decoded.
         */
        public Bitmap getIconImageFromAsset(Context context, String imageName) {
            Bitmap bitmap = null;
            InputStream buffer;
            try {
                AssetManager assetManager = context.getResources().getAssets();
                buffer = new BufferedInputStream((assetManager.open("appicons/" + imageName + ".png")));
                bitmap = BitmapFactory.decodeStream(buffer);
                buffer.close();
            } catch (Exception e) {
                bitmap = null;
            }
            return bitmap;
        }
    }

    /**
     * Either a plain app described by its own fields or an ad wrapping an AppnextAd; for an ad,
     * the title and description come from the AppnextAd and the stored fields are ignored.
     */
    public static class App {
        private String title = "";
        private String description = "";
        private String appPackageName = "";
        private String iconPath = "";
        private Boolean isAd = false;
        private AppnextAd appNextAd;

        public App(boolean isad) {
            this.isAd = isad;
        }

        public String getTitle() {
            return (isAd) ? getAppNextAd().getAdTitle() : title;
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

        public String getDescription() {
            return (isAd) ? getAppNextAd().getAdDescription() : description;
        }

        public void setDescription(String description) {
            this.description = description;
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
}
