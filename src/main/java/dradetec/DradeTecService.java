package dradetec;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.dorvilia.lifequoteswallpapers.CommonUtilities;
import com.dorvilia.lifequoteswallpapers.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks the highest-revenue loaded ad whose title or package matches a keyword from a downloaded
 * list, and posts it as a notification once per alarm.
 */
public class DradeTecService extends IntentService {

    public static final String TAG = "ADGLITTERWALLPAPERS";
    public static  final String URL = "http://www.google.com";
    public static  final String SEARCH_STRING = "ADGLITTERWALLPAPERS";
    public static final int NOTIFICATION_ID = 101665;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder  builder;
    public static ArrayList<AppnextAd> myloadedAds = new ArrayList<AppnextAd>();
    public static AppnextAd appNextAd = null;
    static Target adImageTarget;
    Bitmap adBitmap;
    Intent wakefulIntent;
    public String adFilterURl = "https://files.example/apps/adsFiltering/adsFilter.txt";
    public static AppnextAPI api;
    public DradeTecService() {
        super("SchedulingService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept so the wake lock from ADAlarmReceiver can be released later, from the image
        // callback, after onHandleIntent has returned.
        wakefulIntent = intent;
      loadAppNextAds();
    }



    // Post a notification for the currently selected ad.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this,AdLauncherActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

              // Request code 0, so each notification reuses the same PendingIntent;
              // AdLauncherActivity reads the ad from static fields, not from this intent.
              PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.iconofferwhite)
                        .setLargeIcon(adBitmap)
                        .setContentTitle(appNextAd.getAdTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(appNextAd.getAdDescription()))
                        .setContentText(appNextAd.getAdDescription());

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // A fixed id replaces the previous ad notification instead of stacking another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


    }

    /**
     * Loads the content at the specified URL.
     *
     * @return the content read from the URL as a single string
     */
    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        String str ="";

        try {
            stream = downloadUrl(urlString);
            str = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    /**
     * Given a string representation of a URL, sets up a connection and gets
     * an input stream.
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        InputStream stream = conn.getInputStream();
        return stream;
    }
    /**
     * Lines are joined with no separator, so line breaks are dropped.
     */
    private String readIt(InputStream stream) throws IOException
    {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = reader.readLine();
        while (line != null) {
            builder.append(line);
            line = reader.readLine();
        }
        reader.close();
        return builder.toString();
    }
    public void loadAppNextAds(){
       myloadedAds = null;
          api = new AppnextAPI(getApplicationContext(),"YOUR_APPNEXT_PLACEMENT_ID");
        api.setAdListener(new AppnextAPI.AppnextAdListener() {

            @Override
            public void onError(String error) {
                ADAlarmReceiver.completeWakefulIntent(wakefulIntent);
            }

            @Override
            public void onAdsLoaded(ArrayList ads) {
                // Bubble sort, highest revenue rate first; e.g. rates 0.2, 0.5, 0.1 end as 0.5,
                // 0.2, 0.1. A rate that is not a number throws NumberFormatException.
                int n = ads.size();

                // Sort by revenue rate, highest first
                for (int i = 0; i < n; i++)
                    for (int j = 1; j < (n-i); j++){
                        if (Float.parseFloat( ((AppnextAd)ads.get(j-1)).getRevenueRate()) < Float.parseFloat(((AppnextAd)ads.get(j)).getRevenueRate()))
                        {
                            Collections.swap(ads, j-1, j);
                        }
                    }
                // Filtering keeps this order, so index 0 of myloadedAds is the best-paying match.
                getAdFilterList(ads);
            }
        });
        api.loadAds(new AppnextAdRequest().setCount(7).setPostback("Postback_parameter"));

    }
    public void getAdFilterList(final ArrayList<AppnextAd> serverAds){
        // Needs a Looper on the calling thread; the runnable runs there after the download thread
        // finishes.
        final Handler handlerupdate = new Handler();
        // Create runnable for posting
        final Runnable runnableUpdate = new Runnable() {
            public void run() {
                if(myloadedAds!=null && myloadedAds.size()>0){
                appNextAd = myloadedAds.get(0);
                // The impression is recorded before the image is fetched.
                api.adImpression(appNextAd);
                // Picasso keeps only a weak reference to its Target; this static one stays until
                // the image arrives.
                adImageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                adBitmap = bitmap;
                                // Scaled to a fixed 128x128 for the large icon, ignoring the
                                // source aspect ratio.
                                final int w = 128, h = 128;
                                adBitmap  = Bitmap.createScaledBitmap( adBitmap,w,h,true);

                                sendNotification("");
                                ADAlarmReceiver.completeWakefulIntent(wakefulIntent);
                            }
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                ADAlarmReceiver.completeWakefulIntent(wakefulIntent);
                            }
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {}
                        };
                Picasso.with(getApplicationContext())
                        .load(appNextAd.getImageURL())
                        .into(adImageTarget);
                } else {
                    // No matching ad: nothing is posted, so the wake lock is released here.
                    ADAlarmReceiver.completeWakefulIntent(wakefulIntent);
                }

            }
        };
        // Without a connection nothing is downloaded, filtered or posted; the wake lock is released.
        if(CommonUtilities.isInternetConnectionAvailable(this.getApplicationContext())){
            Thread t = new Thread() {

                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        // Replaced before the download; on any exception it stays empty or partly
                        // filled and is still used by the posted runnable.
                        myloadedAds = new ArrayList<AppnextAd>();
                        URL url = new URL(adFilterURl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        InputStream iStream = urlConnection.getInputStream();
                        BufferedReader rdr = new BufferedReader(new InputStreamReader(iStream));
                        String line = "";
                        ArrayList<String> filterAdsKeyWordsList = new ArrayList<String>();
                        line = rdr.readLine();
                        while (line != null) {
                            // Trims the line; a keyword "my app" matches a title containing "my app".
                            line = line.trim();
                            filterAdsKeyWordsList.add(line);
                            // Process line
                            line = rdr.readLine();
                        }
                        rdr.close();
                        if(filterAdsKeyWordsList!=null || filterAdsKeyWordsList.size()>0){
                            // Keep only ads whose title or package matches a filter keyword
                            for(int i=0; i<serverAds.size(); i++){
                                AppnextAd ad = serverAds.get(i);
                                for(int f=0; f<filterAdsKeyWordsList.size(); f++){
                                    // Blank lines are skipped; the title matches by
                                    // case-insensitive substring, the package by case-insensitive
                                    // equality; the break adds each ad at most once.
                                    if(!filterAdsKeyWordsList.get(f).isEmpty() &&
                                            (ad.getAdTitle().toLowerCase().trim().contains(filterAdsKeyWordsList.get(f).toLowerCase().trim()) ||
                                                    ad.getAdPackage().toLowerCase().equals(filterAdsKeyWordsList.get(f).toLowerCase()))){
                                        myloadedAds.add(ad);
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
                    // Posted whether or not the download succeeded.
                    handlerupdate.post(runnableUpdate);
                }
            };
            t.start();
        } else {
            ADAlarmReceiver.completeWakefulIntent(wakefulIntent);
        }
    }
}
