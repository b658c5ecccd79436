/*
 * Shows a fixed list of three apps and reacts to taps on its rows. onCreate first calls
 * initialization, which builds the click listener and the list, and only then hands both to
 * AdapterAppList. A tap on the first row opens GalleryActivityNew. Any other row launches its app
 * if CommonUtilities finds it installed, and otherwise opens its store page.
 */
package com.dorvilia.lifequoteswallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

// activity listing apps to open or install
public class AppListActivity extends Activity {
	private View.OnClickListener clickListenerListItem;

	private AdapterAppList adapterAppList;

	private ListView listView;

	public ArrayList<App> appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activityapplist);

		// initialize click listener and app list
		initialization();

        listView = (ListView) findViewById(R.id.mylistView);

		adapterAppList = new AdapterAppList(AppListActivity.this, R.layout.row_applist_old, appList,
				clickListenerListItem);

		listView.setAdapter(adapterAppList);

	}

	/**
	 * initialization of the click listener and the app list
	 */
	public void initialization() {
		
		clickListenerListItem = new View.OnClickListener() {
			public void onClick(View view1) {

				int position;

				// The tag is the row position set by AdapterAppList, unboxed from an Integer.
				position = (int) view1.getTag();

				if (position == 0) {
					Intent intent = new Intent();

					intent.setClass(AppListActivity.this, 
							GalleryActivityNew.class);

					startActivity(intent);
					
				} else {
					
					App app = appList.get(position);

					boolean installed = CommonUtilities.appInstalledOrNot(app.getAppPackageName(),
							AppListActivity.this);

					if(installed) {

						PackageManager manager = getPackageManager();

						try {
							Intent i = manager.getLaunchIntentForPackage(app.getAppPackageName());

							// A package with no launcher activity yields no intent; throwing here
							// lets the catch below turn that into doing nothing.
							if (i == null) {
								throw new PackageManager.NameNotFoundException();
							}

							i.addCategory(Intent.CATEGORY_LAUNCHER);

							startActivity(i);

						} catch (PackageManager.NameNotFoundException ignored) {
							
						}
						
					}else {

						// Tries the store app's market scheme first; if no activity can handle it,
						// the same package id is opened as a web page.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + app.getAppPackageName())));
						} catch (ActivityNotFoundException anfe) {

							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ app.getAppPackageName())));
						}
					}
				
				}			
			}
		};

	
		// Order matters: the first entry added here is the one that the listener and the adapter
		// treat specially at position 0.
		this.appList = new ArrayList<App>();
		
		App appLifeQuoteWallpaper = new App();

		appLifeQuoteWallpaper.setTitle("Life Quotes Wallpapers");
		appLifeQuoteWallpaper.setAppPackageName("com.dorvilia.lifequoteswallpapers");
		appLifeQuoteWallpaper.setIconPath("lifequoteswallpapers");

		this.appList.add(appLifeQuoteWallpaper);

		App appDeepQuotes = new App();

		appDeepQuotes.setTitle("Deep Life Quotes");
		appDeepQuotes.setAppPackageName("com.appthink.deeplifequotes");
		appDeepQuotes.setIconPath("deeplifequotes");

		this.appList.add(appDeepQuotes);

		App appNatureWallpapers = new App();

		appNatureWallpapers.setTitle("Nature Wallpapers");
		appNatureWallpapers.setAppPackageName("com.dorvilia.naturewallpaper1");
		appNatureWallpapers.setIconPath("naturewallpapers");

		this.appList.add(appNatureWallpapers);


	}// end of initialization()

}
