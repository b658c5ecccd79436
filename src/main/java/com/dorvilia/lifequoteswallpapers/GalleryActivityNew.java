/*
 * Shows the images in Constants.IMAGES in a two-column grid and mixes in full-width ad rows taken
 * from MyApp.appList. onCreate builds one FeedItem per image, then schedules updateAdvertisement,
 * which retries on a growing delay until MyApp has ads and then inserts one ad row after every
 * AD_FACTOR images. The adapter, the span lookup and the click listener all read the same
 * feedsList, so every insertion is followed by notifyDataSetChanged. Tapping an image opens
 * ShareActivity for a result; on return, onActivityResult refreshes MyApp.appList and gives each
 * ad row a random ad from it.
 */
package com.dorvilia.lifequoteswallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GalleryActivityNew extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the click listener uses it as its context.
     */
    static Activity activity;
    int max = 0;
    Typeface typeFace;
    AVLoadingIndicatorView indicatorView;
    private List<FeedItem> feedsList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MyRecyclerViewAdapter adapter;
    /*constant items*/
    final int AD_TYPE = 1;
    final int CONTENT_TYPE = 0;
    /**
     * One ad row is inserted after every AD_FACTOR image rows.
     */
    int AD_FACTOR = 10;
    /**
     * Counts the ad rows inserted so far, which offsets each later insert position.
     */
    int spanCounter = 0;
    private ProgressBar progressBar;
    // Runs the ad retries, so onDestroy can stop them.
    private final Handler adRetryHandler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApp.refreshAppList();
        for (int i = 0; i < feedsList.size(); i++) {
            FeedItem item = feedsList.get(i);
            // When appList is null or empty, ad rows keep the ad they already have.
            if (item.getIsAD() && MyApp.appList != null && !MyApp.appList.isEmpty()) {//update ad content
                Random ran = new Random();
                // nextInt(size) gives 0 to size-1, so with 4 apps it picks 0 to 3; picks may
                // repeat, so two rows can show the same ad.
                int randomNum = ran.nextInt(MyApp.appList.size());
                feedsList.get(i).setAppnextAd(MyApp.appList.get(randomNum).getAppNextAd());
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (mRecyclerView != null) {
            mRecyclerView.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        setContentView(R.layout.activitygallery);

        typeFace = Typeface.createFromAsset(getAssets(), "font/HarabaraMaisDemo.otf");

        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicator);
        indicatorView.smoothToHide();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The grid manager set further down replaces this linear manager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setHasFixedSize(true);

        max = Constants.IMAGES.length;

        // The adapter below keeps this same list object, so later inserts into feedsList show up
        // in the adapter.
        feedsList = new ArrayList<>();        //giving data to the adapter

        for (int i = 0; i < Constants.IMAGES.length; i++) {
            FeedItem item = new FeedItem(false);
            // The index is the position in Constants.IMAGES and stays with the item when ad rows
            // shift list positions; the click handler sends this index, not the adapter position.
            item.setIndex(i);
            item.setThumbnail(Constants.IMAGES[i]);
            feedsList.add(item);
        }

        adapter = new MyRecyclerViewAdapter(GalleryActivityNew.this, feedsList);
        mRecyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An ad row takes both of the 2 spans and so fills the full width; an image row
                // takes one column.
                return feedsList.get(position).getIsAD() ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position counts ad rows too, which is why the item is looked up in feedsList.
                FeedItem feedItem = feedsList.get(position);

                if (feedItem.getIsAD() == false) {
                    Intent intent = new Intent();
                    intent.setClass(GalleryActivityNew.this, ShareActivity.class);
                    intent.putExtra("index", feedItem.getIndex());
                    startActivityForResult(intent, 1);
                } else {
                    MyApp.api.adClicked(feedItem.getAppnextAd());
                    // The indicator stays visible for 2000 ms after the ad click is reported.
                    showProgrssForDelay(2000);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // If an earlier screen already got ads, the first try runs after 1 ms; otherwise it waits
        // 2000 ms to give MyApp time to load them.
        if (MyApp.isAdvertismentUpdate == true) {
            updateAdvertismentWithDelay(1);
        } else {
            updateAdvertismentWithDelay(2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending retry runnables, so the retry chain stops with this screen.
        adRetryHandler.removeCallbacksAndMessages(null);
        // A newer instance may already have replaced the static field, so it is cleared only when
        // it still points here.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Retries until MyApp has ads or the screen is destroyed. Each failed try adds 2000 ms to the
     * next wait, so from 2000 the waits are 2000, 4000, 6000 and so on. The Handler runs on the
     * main thread.
     */
    public void updateAdvertismentWithDelay(final int delay) {
        adRetryHandler.postDelayed(new Runnable() {
            public void run() {
                // Stored in MyApp, so a later onCreate picks the short first delay.
                MyApp.isAdvertismentUpdate = updateAdvertisement();
                if (MyApp.isAdvertismentUpdate == false) {
                    updateAdvertismentWithDelay(delay + 2000);
                }
            }
        }, delay);
    }

    public void showProgrssForDelay(final int delay) {
        // Each call makes its own Handler and schedules its own hide after delay ms.
        indicatorView.smoothToShow();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                indicatorView.smoothToHide();
            }
        }, delay);
    }

    /**
     * Refreshes MyApp.appList and, if it has entries, inserts ad rows into feedsList and returns
     * true; with no ads it leaves feedsList untouched and returns false.
     */
    public boolean updateAdvertisement() {
        boolean updated = true;
        MyApp.refreshAppList();
        if (MyApp.appList == null || MyApp.appList.size() == 0) {
            updated = false;
        } else {

            Random ran = new Random();
            // The loop runs while i < IMAGES.length - AD_FACTOR; with 35 images and AD_FACTOR 10,
            // i takes the values 0, 10 and 20, giving 3 ads.
            for (int i = 0, j = 0; i < Constants.IMAGES.length - AD_FACTOR; i = i + AD_FACTOR, j++) {
                // Each insertion pushes later images down one place, and spanCounter makes up for
                // that: starting from 0, ads land at 10, 21 and 32, which is after the 10th, 20th
                // and 30th images.
                int index = (AD_FACTOR * (j + 1)) + (spanCounter++);
                int randomNum = ran.nextInt(MyApp.appList.size());
                feedsList.add(index, new FeedItem(true, MyApp.appList.get(randomNum).getAppNextAd()));
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (mRecyclerView != null) {
                mRecyclerView.invalidate();
            }
        }

        return updated;
    }

    /**
     * One grid row, either an image row (index and thumbnail) or an ad row (appnextAd); isAD is
     * fixed by the constructor.
     */
    public class FeedItem {
        private AppnextAd appnextAd;
        private boolean isAD = false;
        private int index;
        private String thumbnail;

        FeedItem(boolean isAD) {
            this.isAD = isAD;
        }

        FeedItem(boolean isAD, AppnextAd appnextAd) {
            this.isAD = isAD;
            this.appnextAd = appnextAd;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean getIsAD() {
            return isAD;
        }

        public AppnextAd getAppnextAd() {
            return appnextAd;
        }

        public void setAppnextAd(AppnextAd appnextAd) {
            this.appnextAd = appnextAd;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Builds rows over the shared feedsList; getItemViewType maps isAD to AD_TYPE or CONTENT_TYPE,
     * and onCreateViewHolder uses that value to choose the layout and holder class.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private AdapterView.OnItemClickListener onItemClickListener;
        private List<FeedItem> feedItemList;
        private Context mContext;

        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public MyRecyclerViewAdapter(Context context, List<FeedItem> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v;
            RecyclerView.ViewHolder holder;
            if (viewType == AD_TYPE) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_nativead, viewGroup, false);
                holder = new AdViewHolder(v);
            } else {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recycleview, viewGroup, false);
                holder = new ContentViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FeedItem feedItem = feedItemList.get(position);
            switch (holder.getItemViewType()) {
                case CONTENT_TYPE:
                    ContentViewHolder viewHolder0 = (ContentViewHolder) holder;
                    if (getItemViewType(position) == CONTENT_TYPE) {
                        // Disk and memory caching are both off, so every bind loads the thumbnail
                        // from its source; the placeholder shows while loading and on error.
                        Glide.with(mContext).load(feedItem.getThumbnail()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(viewHolder0.imageView);
                        // The label shows the image index, not the list position.
                        viewHolder0.textView.setText("" + feedItem.getIndex());
                    }
                    break;
                case AD_TYPE:
                    AdViewHolder viewHolder2 = (AdViewHolder) holder;
                    if (getItemViewType(position) == AD_TYPE) {
                        // The URL is MyApp.ourServerUrl plus the ad package plus ".jpg", the same
                        // URL MyApp.getAdFilterList loads ahead of time.
                        Picasso.with(mContext).load(MyApp.ourServerUrl + feedItem.getAppnextAd().getAdPackage() + ".jpg").error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(viewHolder2.imageViewWide);
                        viewHolder2.textViewTitle.setText("" + feedItem.getAppnextAd().getAdTitle());
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return feedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return feedItemList.get(position).getIsAD() ? AD_TYPE : CONTENT_TYPE;
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected TextView textView;

            public ContentViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.thumbnail);
                textView = (TextView) v.findViewById(R.id.title);
            }
        }

        /**
         * All four views are looked up, but onBindViewHolder fills only imageViewWide and
         * textViewTitle.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageViewWide;
            protected ImageView imageView;
            protected TextView textViewTitle;
            protected TextView textViewDescription;

            public AdViewHolder(View v) {
                super(v);
                imageViewWide = (ImageView) v.findViewById(R.id.imageVieWide);
                imageView = (ImageView) v.findViewById(R.id.iconImageView);
                textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
                textViewDescription = (TextView) v.findViewById(R.id.textViewDescription);

                // setTextSize(float) takes sp units.
                textViewTitle.setTextSize(15);
                textViewDescription.setTextSize(10);
            }
        }
    }
}
