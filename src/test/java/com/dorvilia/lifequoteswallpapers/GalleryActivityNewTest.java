package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityNewTest {
    private AdServer server;
    private GalleryActivityNew activity;
    private RecyclerView recycler;

    @Before
    public void startWithAds() throws Exception {
        server = new AdServer(AppStartTest.KEYWORDS, AppStartTest.ADS);
        server.startApp();
        activity = Robolectric.setupActivity(GalleryActivityNew.class);
        recycler = activity.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private boolean isAd(int position) {
        return recycler.getAdapter().getItemViewType(position) == 1;
    }

    private void tap(int position) {
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gridOfImagesWithAdRowsOpensDetailWithImageIndex() {
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        int ads = 0;
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            if (isAd(i)) {
                ads++;
                assertEquals(2, grid.getSpanSizeLookup().getSpanSize(i));
            }
        }
        assertEquals(257, recycler.getAdapter().getItemCount() - ads);
        assertTrue(isAd(10) && isAd(21) && isAd(32));
        assertFalse(isAd(9) || isAd(11) || isAd(20));

        tap(22);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(20, detail.getIntExtra("index", -1));
    }

    @Test
    public void adRowReportsClickAndShowsIndicatorForTwoSeconds() {
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(View.GONE, indicator.getVisibility());
        tap(10);
        Uri market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("market", market.getScheme());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void adRetriesStopWhenGalleryIsDestroyed() {
        ArrayList<MyApp.App> ads = MyApp.appList;
        MyApp.appList = new ArrayList<>();
        MyApp.isAdvertismentUpdate = false;
        ActivityController<GalleryActivityNew> gallery = Robolectric.buildActivity(GalleryActivityNew.class).setup();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        gallery.destroy();
        MyApp.appList = ads;
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertFalse(MyApp.isAdvertismentUpdate);
    }

    @Test
    public void backFromDetailDropsAdsOfInstalledAppsFromAdRows() {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.b.wall", "com.b.wall.Main"));
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(3, MyApp.appList.size());
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 10; i < adapter.getItemCount(); i += 11) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView title = row.itemView.findViewById(R.id.textViewTitle);
            assertNotEquals("Wallpaper HD Photo", title.getText().toString());
        }
    }
}
