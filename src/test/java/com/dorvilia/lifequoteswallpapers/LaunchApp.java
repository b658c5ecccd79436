package com.dorvilia.lifequoteswallpapers;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher does (mvn -B test -Dtest=LaunchApp) and prints the app list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launcher = new Intent(main).setComponent(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(main, 0).activityInfo.getComponentName());
        AppListActivity activity = (AppListActivity) Robolectric.buildActivity(
                AppListActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.mylistView);
        System.out.println(activity.getString(R.string.app_name) + " (" + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ")");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textViewTitle);
            TextView status = list.getChildAt(i).findViewById(R.id.textViewStatus);
            System.out.println("row " + i + ": " + title.getText() + " | " + status.getText());
        }
    }
}
