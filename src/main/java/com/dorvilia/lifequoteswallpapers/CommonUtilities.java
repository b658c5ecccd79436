/*
 * Static helpers that check storage, the network and installed packages against a given Context or
 * Activity.
 */
package com.dorvilia.lifequoteswallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtilities {

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reports true when the connectivity service cannot be obtained, and otherwise true only if an
	 * active network is connected or connecting.
	 */
	public static boolean isInternetConnectionAvailable(Context c) {
        boolean valueReturn = true;
        
        ConnectivityManager connec = null;
        
        try{
        	connec =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch(Exception e){
        	
        }
        
        if (connec != null) {
            NetworkInfo networkInfo = connec.getActiveNetworkInfo();
            valueReturn = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        
        return valueReturn;
    }
	/**
	 * Opens strName exactly as given, without the folder or extension that AdapterAppList adds,
	 * and lets open failures surface as IOException.
	 */
	private Bitmap getBitmapFromAsset(String strName, Context c) throws IOException {
	
	    AssetManager assetManager = c.getAssets();
	 
	    InputStream istr = assetManager.open(strName);
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	 
	    return bitmap;
	}
	
	/**
	 * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
	 * is absent, so the result is false.
	 */
	public static boolean appInstalledOrNot(String packageName,Activity activity) {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed;
		try {
		       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		       app_installed = true;
		    }
		    catch (PackageManager.NameNotFoundException e) {
		       app_installed = false;
		   }
		return app_installed ;
	}
	
	}
