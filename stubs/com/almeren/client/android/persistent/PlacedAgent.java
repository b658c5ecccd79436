/*
 * Stand-in for the location agent's entry point; its server can't be had. It keeps the
 * agent's settings through ClientConfig and shows a plain dialog in place of registration.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.almeren.client.android.ClientConfig;

public class PlacedAgent {

    public static void setRestrictDeviceIds(Context context, boolean restrictDeviceIds) {
        ClientConfig.setRestrictDeviceIds(context, restrictDeviceIds, true);
    }

    public static void registerAppWithDialog(Activity activity, String appId) {
        ClientConfig.loadFromPreferences(activity);
        new AlertDialog.Builder(activity)
                .setMessage("Location agent: app " + appId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
