package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.almeren.client.android.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static ShareActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static Intent chooserTarget(ShareActivity activity, int button, String title) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return target;
    }

    @Test
    public void detailScreenSetsWallpaperAndOffersImageToSetAsAndShare() throws Exception {
        ShareActivity activity = open(5);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        activity.findViewById(R.id.buttonStrech).performClick();
        assertEquals("Wallpaper has been set successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        Intent setAs = chooserTarget(activity, R.id.buttonScreenLock, "Set as:");
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        Intent share = chooserTarget(activity, R.id.buttonShareAs, "Share Asset");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(uri, setAs.getData());
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(asset("images/5.png"), in.readAllBytes());
        }
    }

    @Test
    public void missingImageGivesErrorToast() {
        open(999).findViewById(R.id.buttonStrech).performClick();
        assertEquals("There is some error occured.Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationGrantRegistersAgentAndDenialDoesNot() {
        ShareActivity activity = open(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ClientConfig.getPreferences(activity).contains("pref_restrict_device_ids"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ClientConfig.getPreferences(activity).getBoolean("pref_restrict_device_ids", false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void locationGrantedEarlierRegistersAgentOnOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShareActivity activity = open(1);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ClientConfig.getPreferences(activity).getBoolean("pref_restrict_device_ids", false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void saveWritesJpegToWallpaperFolderAndToastsPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity activity = open(7);
        File saved = new File(Environment.getExternalStorageDirectory(), "WallPapers/LifeQuotesWallpapers/7.jpg");
        activity.saveWallpaperToSDCardPermanently();
        assertTrue(AdServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(saved.getPath()), 10000));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        activity.saveToExternalSorage(activity.orignalBitmap);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Example_Wallpaper.jpg").length() > 0);
    }

    @Test
    public void saveWithoutMountedStorageAsksForSdCard() {
        ShareActivity activity = open(7);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.saveWallpaperToSDCardPermanently();
        assertEquals("This feature requires SD Card, Please insert SD Card and try again", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WallPapers/LifeQuotesWallpapers/7.jpg").exists());
    }
}
