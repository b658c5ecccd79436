/*
 * Displays one bundled quote image and lets the user set it as the wallpaper, hand it to another
 * app through a "Set as" chooser, or share it. onCreate reads the "index" extra, decodes the asset
 * images/<index>.png into orignalBitmap, and then sets up the ad, the progress dialog and the
 * three buttons through initialization. Setting the wallpaper re-encodes that bitmap as JPEG in
 * memory. The chooser and share actions instead hand out a content URI built by getUri for
 * assets/<index>.png, so the receiving app reads the asset through the stream provider rather than
 * from a file. Location-permission handling decides when PlacedAgent registration runs.
 */
package com.dorvilia.lifequoteswallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.commonsware.cwac.provider.StreamProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.almeren.client.android.persistent.PlacedAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends Activity {

    private static final String AUTHORITY = "com.commonsware.cwac.provider.lifequotewallpapers";
    /**
     * Base content URI for the provider authority; getUri appends the provider's prefix and the
     * asset path to it.
     */
    private static final Uri PROVIDER = Uri.parse("content://" + AUTHORITY);
    ProgressDialog progressDialog;
    ByteArrayInputStream bs;

    public WallpaperManager wManager;
    File wallpaperOnSDFilePAth;
    String applicationFolderName = "LifeQuotesWallpapers";

    public Boolean isFileSaved = false;
    public Boolean isFileSavedOnSDCard = false;
    /**
     * Temporary JPEG target for saveToExternalSorage, which deletes and rewrites it on each save.
     */
    File wallpapertempFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Example_Wallpaper.jpg");
    /**
     * Built when the activity object is constructed, from the initial folder name, so the
     * reassignment of applicationFolderName in onCreate does not change this path.
     */
    File wallpaperSDCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "WallPapers" + File.separator + applicationFolderName + File.separator);

    Bitmap orignalBitmap = null;
    String strechWallpaperMessage = "Wallpaper has been set successfully";

    /**
     * Position of the image to show, taken from the "index" extra; it names both the loaded asset
     * and the saved file, e.g. 5 gives images/5.png and 5.jpg.
     */
    int index = 0;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_LOCATION = 10601;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);

        applicationFolderName = getResources().getString(R.string.app_name);

        // When the extra is absent the default 0 is used, so images/0.png is loaded.
        index = getIntent().getIntExtra("index", 0);
        AssetManager asset = getApplicationContext().getAssets();
        try {
            InputStream istr = asset.open("images/" + index + ".png");
            // If the asset cannot be opened, orignalBitmap stays null and the wallpaper button
            // only shows an error toast.
            orignalBitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must run after setContentView, because it looks up the ad view and the buttons by id.
        initialization();

        wManager = WallpaperManager.getInstance(getApplicationContext());

        // Above API 22 location is a runtime permission: unless it was granted earlier, agent
        // registration waits for the grant callback. Older versions grant it at install, so
        // registration happens here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showPermissionDialog();
        }
        else {
            PlacedAgent.setRestrictDeviceIds(this, true);
            PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_ID");
        }
    }

    @Override
    protected void onDestroy() {
        if (orignalBitmap != null) {
            // Frees the bitmap's pixel memory; the bitmap cannot be drawn or compressed after
            // this.
            orignalBitmap.recycle();
        }
        super.onDestroy();
    }

    private void showPermissionDialog() {

        // Registration runs immediately only when the permission is already held; otherwise it
        // waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_FOR_LOCATION);
        } else {
            PlacedAgent.setRestrictDeviceIds(this, true);
            PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_ID");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FOR_LOCATION: {
                // Looks for fine location among the returned permissions and checks the first
                // grant result; if that result is a denial, or the arrays are empty, the method
                // returns without registering.
                for (int idx = 0; idx < permissions.length; idx++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[idx])) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            PlacedAgent.setRestrictDeviceIds(this, true);
                            PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_ID");
                            return;
                        }
                    }
                }
            }
        }
    }

    public void initialization() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // The dialog is created but kept hidden here; saveWallpaperToSDCardPermanently shows it
        // while a save runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait....");
        progressDialog.hide();
        progressDialog.dismiss();

        // One listener serves all three buttons and dispatches on the view id; any other id is
        // ignored.
        View.OnClickListener clickListner = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.buttonStrech) {
                    setWallpaperFullStrech();
                } else if (v.getId() == R.id.buttonScreenLock) {
                    setAsScreenLock();
                } else if (v.getId() == R.id.buttonShareAs) {
                    shareImage();
                }
            }
        };

        findViewById(R.id.buttonStrech).setOnClickListener(clickListner);
        findViewById(R.id.buttonScreenLock).setOnClickListener(clickListner);
        findViewById(R.id.buttonShareAs).setOnClickListener(clickListner);
    }

    public void setWallpaperFullStrech() {
        // Requests a garbage collection before the full-quality JPEG copy is built in memory.
        System.gc();
        try {

            if (orignalBitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 re-encodes the PNG asset as JPEG into a byte array, which is then
                // streamed to the wallpaper manager.
                orignalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                bs = new ByteArrayInputStream(bitmapdata);
                wManager.setStream(bs);
                // Passes an offset step of 0 on both axes along with the new image.
                wManager.setWallpaperOffsetSteps(0, 0);
                Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "There is some error occured.Please try again", Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "There is some error occured.Please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes the file off the main thread. The Handler is created on the calling thread, so the
     * dialog hiding and the result toast are posted back to that thread after
     * saveToExternalSoragePermanent has set isFileSavedOnSDCard.
     */
    public void saveWallpaperToSDCardPermanently() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            progressDialog.show();
            final Handler handlerupdate = new Handler();
            final Runnable runnableUpdate = new Runnable() {
                public void run() {
                    progressDialog.hide();
                    progressDialog.dismiss();
                    if (isFileSavedOnSDCard) {
                        Toast.makeText(getApplicationContext(), "Wallpaper successfully saved on " + wallpaperOnSDFilePAth, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "There is some error occured. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Thread t = new Thread() {
                @Override
                public void run() {
                    saveToExternalSoragePermanent(orignalBitmap);
                    handlerupdate.post(runnableUpdate);
                }
            };
            t.start();
        } else {
            // Reached when the external storage state is anything other than MEDIA_MOUNTED; no
            // thread is started.
            Toast.makeText(getApplicationContext(), "This feature requires SD Card, Please insert SD Card and try again", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveToExternalSoragePermanent(Bitmap bitmapImage) {
        // Reset first so that a failed write leaves the flag false; the runnable in
        // saveWallpaperToSDCardPermanently reads it to pick its toast.
        isFileSavedOnSDCard = false;
        if (!wallpaperSDCardDirectory.exists()) {
            wallpaperSDCardDirectory.mkdirs();
        }
        wallpaperOnSDFilePAth = new File(wallpaperSDCardDirectory, index + ".jpg");

        // An earlier save of the same index is replaced, e.g. saving image 5 twice leaves a single
        // 5.jpg.
        if (wallpaperOnSDFilePAth.exists()) {
            wallpaperOnSDFilePAth.delete();
        }

        try {
            wallpaperOnSDFilePAth.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(wallpaperOnSDFilePAth);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Set only when compressing and closing the stream did not throw.
            isFileSavedOnSDCard = true;
        } catch (Exception e) {
            e.printStackTrace();
            isFileSavedOnSDCard = false;
        }
    }

    public void saveToExternalSorage(Bitmap bitmapImage) {
        // Stays false when storage is not mounted, since nothing is written in that case.
        isFileSaved = false;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (wallpapertempFilePath.exists()) {
                wallpapertempFilePath.delete();
            }
            try {
                wallpapertempFilePath.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                FileOutputStream fos = new FileOutputStream(wallpapertempFilePath);
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                isFileSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
                isFileSaved = false;
            }
        }
    }

    public void setAsScreenLock() {
        // The chooser lists apps that accept ACTION_ATTACH_DATA for a JPEG, and the read grant
        // lets the chosen app open the provider URI.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            Uri uri = getUri();
            if (uri != null) {
                intent.setDataAndType(uri, "image/jpeg");
                intent.putExtra("mimeType", "image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
            }
            } catch (Exception e) {

        }
    }

    public void shareImage() {
        String path = "assets/" + index + ".png";
        Intent share = new Intent(Intent.ACTION_SEND);
        String extension = null;
        // For "assets/5.png" the last '.' is at index 8, so the extension is "png", as in getUri. If
        // the lookup returns null, the intent type is set to null.
        int i = path.lastIndexOf('.');
        if (i > 0) {
            extension = path.substring(i + 1);
        }

        if (extension != null) {
            share.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        }

        // Uses the same provider URI as setAsScreenLock, with a read grant for the receiving app.
        share.putExtra(Intent.EXTRA_STREAM, getUri());
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Asset"));
    }

    private Uri getUri() {
        String path = "assets/" + index + ".png";
        return (PROVIDER.buildUpon().appendPath(StreamProvider.getUriPrefix(AUTHORITY)).appendPath(path).build());
    }

}
