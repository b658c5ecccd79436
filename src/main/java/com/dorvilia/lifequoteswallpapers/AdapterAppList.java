/*
 * Binds each App in the list to a freshly inflated row that shows its title, an icon read from the
 * app's assets and an install status. getView hands off to loadView, which checks the package
 * through CommonUtilities and attaches the shared click listener. It tags each row with its
 * position so that listener can find the App again.
 */
package com.dorvilia.lifequoteswallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

class AdapterAppList extends ArrayAdapter<App>{
	private ArrayList<App> list; 

	private Activity context;
	private View.OnClickListener clickListenerListItem;

	public AdapterAppList (Activity context,  int resource,
                           ArrayList<App> list,
                           View.OnClickListener clickListenerListItem) {
		
		super(context,resource, list);

		this.context = context; 
		this.list = list;
		this.clickListenerListItem = clickListenerListItem;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// If inflating or binding throws, the catch leaves v as the convertView passed in, which
		// may be null.
		View v = convertView;
		
		try{ 
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = loadView(v, vi, position);
		} catch(Exception e) {
        }
		return v;

	}
	private View loadView(View view, LayoutInflater layoutInflator, int position) {

		//row of the list
		
				view = layoutInflator.inflate( R.layout.row_applist_old, null);

				App app = list.get(position);
				
				TextView textViewName=(TextView)view.findViewById(R.id.textViewTitle);
				
				TextView textViewStatus=(TextView)view.findViewById(R.id.textViewStatus);

	      		ImageView imageViewIcon=(ImageView)view.findViewById(R.id.iconImageView);
	      		
	      		// A missing title and the literal text "null" both show as "-".
	      		if(app.getTitle() != null && !app.getTitle().equals("null" )) {
	      			
	      			textViewName.setText( ""+ app.getTitle());
	      			
	      		}else 
	      		{
	      			textViewName.setText("-");
	      			
	      		}

				// An icon path of "deeplifequotes" reads "appicons/deeplifequotes.png"; a null
				// bitmap leaves the image empty.
				Bitmap iconBitmap = getIconImageFromAsset(context, app.getIconPath());
				
		      	imageViewIcon.setImageBitmap(iconBitmap);

				boolean installed = CommonUtilities.appInstalledOrNot(app.getAppPackageName(), context);

				// The first row always gets an empty status, and rows for apps that are not
				// installed keep whatever text the layout sets.
				if(position== 0) {
					
					textViewStatus.setText("");
					
				} else  if( installed)
				{
					textViewStatus.setText("Installed on your Device");
					
				}
				

				view.setOnClickListener( clickListenerListItem);
				
				// The listener reads this Integer back to index into the same list.
				view.setTag(position);

		return view;
	}
	
	/**
	 * Returns null when the asset cannot be opened or decoded, because the catch drops the
	 * exception.
	 */
	public Bitmap getIconImageFromAsset(Context context, String filename) {

	    Bitmap bitmap = null;

	    try {

	        AssetManager assetManager = context.getResources().getAssets();

	        InputStream buffer = new BufferedInputStream((assetManager.open("appicons/"+filename +".png" )));

	        bitmap = BitmapFactory.decodeStream(buffer);
	        buffer.close();

	    } catch (Exception e) {

	    }

	    return bitmap;
	}

}
