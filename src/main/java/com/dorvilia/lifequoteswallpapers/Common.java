/*
 * Static fields shared across the app: thumbnails, a loaded flag and ad counters.
 */
package com.dorvilia.lifequoteswallpapers;

import java.util.ArrayList;

public class Common {


    public static ArrayList<Thumnail> thumbnails;

    public static Boolean isLoaded = false;

    public  static int shareCount = 0;

    public static int showAd = 3;

}
