package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Process-wide settings kept in static fields. Defaults come from resetLocalDefaults at class
 * load; loadFromPreferences then overrides them with values saved in the "client_config_prefs"
 * file. Setters taking a Context also persist their value; the others change memory only and are
 * lost when the process ends.
 */
public class ClientConfig {
    private static final String logTag = ClientConfig.class.getSimpleName();
    public static boolean testMode;
    public static boolean syncEnabled;
    public static boolean locationEnabled;
    public static boolean restrictSync;
    public static long accuracyMeters;
    public static long cacheTtlMs;
    public static long fetchIntervalMs;
    public static long geofenceIntervalMs;
    public static long syncIntervalMs;
    public static long sensorSampleIntervalMs;
    public static long zoneRefreshIntervalMs;
    public static long zoneCheckIntervalMs;
    public static long staleLocationAgeMs;
    public static long staleMoveIntervalMs;
    public static long taskTimeoutMs;
    public static long dataVersion;
    public static long loggingLevel;
    public static long radiusMeters;
    public static long dwellThresholdS;
    public static long dwellHysteresis;
    public static long scanMaxIntervalMs;
    public static long heartbeatWindowMs;
    public static long heartbeatWindowConservativeMs;
    public static long heartbeatWindowPreciseMs;
    public static long sessionTimeoutMs;
    public static long activityTimeoutMs;
    public static boolean geoEnabled;
    public static int sendTimeoutMs;
    public static int receiveTimeoutMs;
    public static int scanCountLimit;
    public static boolean wifiScanEnabled;
    public static boolean wifiEnabled;
    public static String apiBaseUrl;
    public static String emulatorApiUrl;
    public static String impressionPingUrl;
    public static boolean forceOffline;
    public static boolean impressionPingEnabled;
    public static long impressionPingIntervalMs;
    public static String geoUrl;
    public static int maxRetries;
    public static GeometryData geometryCache;
    public static boolean logModelEnabled;
    public static boolean mallModeEnabled;
    public static boolean cellAwareEnabled;
    public static boolean motionSensingEnabled;
    public static boolean hardwareSensorsEnabled;
    public static boolean facebookEnabled;
    public static int motionSampleIntervalMs;
    public static long gpsUpdateIntervalMs;
    public static long fastestIntervalMs;
    public static int scanIntervalMs;
    public static int sampleIntervalMs;
    public static int uploadIntervalMs;
    public static int batchIntervalMs;
    public static boolean eventSyncEnabled;
    /**
     * Also reset in resetLocalDefaults; no setter here changes it, and it selects the window
     * returned by getHeartbeatWindowMs.
     */
    public static TrackingOptions.AccuracyMode accuracyMode = TrackingOptions.AccuracyMode.DEFAULT;
    public static double confidenceThreshold;
    public static boolean locationTracking;
    public static boolean useWifiTier;
    public static int retryLimit;
    public static String signaturePayload;
    public static boolean useActivity;
    public static boolean useZoning;
    public static boolean wifiDataEnabled;
    public static long wifiIntervalMs;
    public static long configSyncIntervalMs;
    public static int maxConcurrentRequests;
    public static long locationRequestIntervalMs;
    /**
     * Enable power hints.
     */
    public static boolean powerHintEnabled;
    /**
     * 48 * 60 * 60 * 1000 = 172,800,000, which fits in int before widening. resetLocalDefaults
     * does not touch this field.
     */
    public static long dataRetentionMs = 48 * 60 * 60 * 1000; // 48 hours in ms
    public static long deviceUpdateIntervalMs;
    public static boolean restrictDeviceIds = false;
    /**
     * Set once restrictDeviceIds has been written with override; later calls without
     * override are then ignored.
     */
    public static boolean deviceIdsRestricted = false;
    /**
     * Allow beacon usage.
     */
    public static boolean beaconsEnabled;
    public static int connectTimeoutMs;
    public static int socketTimeoutMs;
    public static boolean resetBootListener;
    public static int maxBufferSize;
    public static int attemptCount;
    public static int batchSize;
    static {
        // Runs once on class load, so every field has its default before any setter or
        // loadFromPreferences.
        resetLocalDefaults();
    }

    /**
     * Assigns the default value of every setting.
     */
    private static void resetLocalDefaults() {
        testMode = false;
        syncEnabled = true;
        locationEnabled = true;
        attemptCount = 0;
        connectTimeoutMs = 15000;
        socketTimeoutMs = 5000;
        scanIntervalMs = 1 * 60 * 1000;
        uploadIntervalMs = 20 * 1000;
        sampleIntervalMs = 30 * 1000;
        batchIntervalMs = 1 * 60 * 1000;
        accuracyMode = TrackingOptions.AccuracyMode.DEFAULT;
        locationTracking = true;
        // 4.5 * 60 * 1000 is a double, 270,000.0, so the cast to long is required.
        heartbeatWindowMs = (long) (4.5 * 60 * 1000);
        heartbeatWindowConservativeMs = 1 * 60 * 1000;
        heartbeatWindowPreciseMs = 10 * 60 * 1000;
        sessionTimeoutMs = 10 * 60 * 1000;
        geoEnabled = true;
        sendTimeoutMs = 10000;
        receiveTimeoutMs = 10000;
        scanCountLimit = 10;
        wifiScanEnabled = true;
        wifiEnabled = false;
         apiBaseUrl = "https://api.almeren.com/api/v2";
        emulatorApiUrl = "http://10.0.2.2:8080/api/v2";
        impressionPingUrl = "https://api.almeren.com/api/v2/sync/impression";
        forceOffline = false;
        gpsUpdateIntervalMs = 5000L;
        fastestIntervalMs = 2000L;
        eventSyncEnabled = true;
        logModelEnabled = true;
        mallModeEnabled = true;
        cellAwareEnabled = false;
        accuracyMeters = 100;
        staleLocationAgeMs = 100;
        cacheTtlMs = 60 * 60 * 1000;
        fetchIntervalMs = 30 * 1000;
        geofenceIntervalMs = 10 * 60 * 1000;
        syncIntervalMs = 5 * 60 * 1000;
        sensorSampleIntervalMs = 2 * 60 * 1000;
        zoneRefreshIntervalMs = 10 * 60 * 1000;
        zoneCheckIntervalMs = 3 * 60 * 1000;
        staleMoveIntervalMs = 1 * 60 * 1000;
        taskTimeoutMs = 30 * 1000;
        dataVersion = 32186;
        loggingLevel = 1;
        dwellThresholdS = 20;
        dwellHysteresis = 50;
        scanMaxIntervalMs = 20 * 60 * 1000;
        radiusMeters = 50;
        geoUrl = null;
        maxRetries = 2;
        confidenceThreshold = 0.6;
        useWifiTier = true;
        retryLimit = 15;
        signaturePayload = "[]";
        hardwareSensorsEnabled = true;
        motionSensingEnabled = false;
        motionSampleIntervalMs = 60 * 1000;
        useActivity = false;
        useZoning = true;
        wifiDataEnabled = true;
        wifiIntervalMs = 20 * 60 * 1000;
        // These products are computed in int: 24 * 60 * 60 * 1000 = 86,400,000 fits, but any
        // interval past about 24.8 days would overflow before being stored in the long field.
        configSyncIntervalMs = 24 * 60 * 60 * 1000;
        restrictSync = true;
        // 200,000,000 ms is roughly 55.6 hours.
        activityTimeoutMs = 200000000L;
        maxConcurrentRequests = 2;
        locationRequestIntervalMs = 3 * 60 * 1000;
        powerHintEnabled = false;
        facebookEnabled = true;
        deviceUpdateIntervalMs = 24 * 60 * 60 * 1000;
        restrictDeviceIds = false;
        // Clears the override lock too, so setRestrictDeviceIds accepts non-override calls again.
        deviceIdsRestricted = false;
        beaconsEnabled = false;
        resetBootListener = true;
        batchSize = 80;
        maxBufferSize = 500;
        impressionPingEnabled = true;
        impressionPingIntervalMs = 20 * 60 * 1000;

    }

    /**
     * No Context: memory only, and not read back by loadFromPreferences.
     */
    public static void setGeoEnabled(boolean enable) {
        geoEnabled = enable;
    }

    /**
     * Returns the window for accuracyMode; with defaults DEFAULT gives 270,000 ms, CONSERVATIVE
     * 60,000 ms and PRECISE 600,000 ms. Other values fall back to heartbeatWindowMs; a null
     * accuracyMode throws NullPointerException at the switch.
     */
    public static long getHeartbeatWindowMs() {
        long result = 0l;
        switch(accuracyMode) {
            case DEFAULT:
                result = heartbeatWindowMs;
                break;
            case CONSERVATIVE:
                result = heartbeatWindowConservativeMs;
                break;
            case PRECISE:
                result = heartbeatWindowPreciseMs;
                break;
            default:
                result = heartbeatWindowMs;
            }
        return result;
    }

    public static void setSocketTimeout(int timeoutMs) {
        socketTimeoutMs = timeoutMs;
    }

    public static void setScanIntervalMs(int scanIntervalMs) {
        ClientConfig.scanIntervalMs = scanIntervalMs;
    }

    public static void setImpressionPingUrl(Context context, String impPingUrl) {
        impressionPingUrl = impPingUrl;
        // commit() writes synchronously and blocks the calling thread until the file is saved;
        // every persisting setter here does the same.
        getPreferences(context).edit().putString("pref_impression_ping_url", impressionPingUrl).commit();
    }

    public static void setForceOffline(boolean offline) {
        forceOffline = offline;
    }

    public static void setLoggingLevel(Context context, long loggingLevel) {
        ClientConfig.loggingLevel = loggingLevel;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_l", loggingLevel).commit();
    }

    public static void setRestrictSync(Context context, boolean restrictSync) {
        ClientConfig.restrictSync = restrictSync;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_restrict_sync", restrictSync).commit();
    }

    public static void setWifiDataEnabled(Context context, boolean wifiDataEnabled) {
        ClientConfig.wifiDataEnabled = wifiDataEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_wifi_data", wifiDataEnabled).commit();
    }

    public static void setWifiIntervalMs(Context context, long wifiIntervalMs) {
        ClientConfig.wifiIntervalMs = wifiIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_wifi_interval", wifiIntervalMs).commit();
    }

    public static void setFacebookEnabled(Context context, boolean facebookEnabled) {
        ClientConfig.facebookEnabled = facebookEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_facebook", facebookEnabled).commit();
    }

    /**
     * Only the first value sticks: the write happens when nothing is stored yet or force is true.
     * When skipped, the in-memory field is not updated either.
     */
    public static void setMotionSampleIntervalMs(Context context, int motionSampleIntervalMs, boolean force) {
        SharedPreferences prefs = getPreferences(context);
        // -1 marks "unset", so a stored -1 is also treated as absent and gets overwritten.
        if (prefs.getInt("pref_msi", -1) == -1 || force) {
            prefs.edit().putInt("pref_msi", motionSampleIntervalMs).commit();
            ClientConfig.motionSampleIntervalMs = motionSampleIntervalMs;
        }
    }

    public static void setScanCountLimit(Context context, int scanCountLimit) {
        ClientConfig.scanCountLimit = scanCountLimit;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putInt("pref_sccrl", scanCountLimit).commit();
    }

    public static void setHeartbeatWindowMs(Context context, long heartbeatWindowMs) {
        ClientConfig.heartbeatWindowMs = heartbeatWindowMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_hfw", heartbeatWindowMs).commit();
    }

    public static void setHeartbeatWindowConservativeMs(Context context, long heartbeatWindowConservativeMs) {
        ClientConfig.heartbeatWindowConservativeMs = heartbeatWindowConservativeMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_hfw_con", heartbeatWindowConservativeMs).commit();
    }

    public static void setHeartbeatWindowPreciseMs(Context context, long heartbeatWindowPreciseMs) {
        ClientConfig.heartbeatWindowPreciseMs = heartbeatWindowPreciseMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_hfw_pre", heartbeatWindowPreciseMs).commit();
    }

    public static void setLocationTracking(boolean locationTracking) {
        ClientConfig.locationTracking = locationTracking;
    }

    public static void setSignaturePayload(Context context, String signaturePayload) {
        ClientConfig.signaturePayload = signaturePayload;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putString("pref_sig_pl", signaturePayload).commit();
    }

    public static void setWifiScanEnabled(boolean enable) {
        wifiScanEnabled = enable;
    }

    public static void setUseActivity(Context context, boolean useActivity) {
        ClientConfig.useActivity = useActivity;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_use_activity", useActivity).commit();
    }

    public static void setUseZoning(Context context, boolean useZoning) {
        ClientConfig.useZoning = useZoning;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_use_zoning", useZoning).commit();
    }

    public static void setLogModelEnabled(Context context, boolean logModelEnabled) {
        ClientConfig.logModelEnabled = logModelEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_log_model", logModelEnabled).commit();
    }

    public static void setMallModeEnabled(Context context, boolean mallModeEnabled) {
        ClientConfig.mallModeEnabled = mallModeEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_mall_mode", mallModeEnabled).commit();
    }

    public static void setHardwareSensorsEnabled(Context context, boolean hardwareSensorsEnabled) {
        ClientConfig.hardwareSensorsEnabled = hardwareSensorsEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_hw", hardwareSensorsEnabled).commit();
    }

    public static void setMotionSensingEnabled(Context context, boolean motionSensingEnabled) {
        ClientConfig.motionSensingEnabled = motionSensingEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_ms", motionSensingEnabled).commit();
    }

    public static void setCellAwareEnabled(Context context, boolean cellAwareEnabled) {
        ClientConfig.cellAwareEnabled = cellAwareEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_ca", cellAwareEnabled).commit();
    }

    public static void setPowerHintEnabled(Context context, boolean enabled) {
        ClientConfig.powerHintEnabled = enabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_ph", enabled).commit();
    }

    public static void setImpressionPingEnabled(Context context, boolean enabled) {
        ClientConfig.impressionPingEnabled = enabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_enable_impression_ping", enabled).commit();
    }

    public static void setBeaconsEnabled(Context context, boolean beaconsEnabled) {
        ClientConfig.beaconsEnabled = beaconsEnabled;
            SharedPreferences prefs = getPreferences(context);
            prefs.edit().putBoolean("pref_bh", beaconsEnabled).commit();
    }


    public static void setUseWifiTier(Context context, boolean useWifiTier) {
        ClientConfig.useWifiTier = useWifiTier;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_use_wifi_tier", useWifiTier).commit();
    }

    public static void setResetBootListener(Context context, boolean resetBootListener) {
        ClientConfig.resetBootListener = resetBootListener;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_rbl", resetBootListener).commit();
    }

    // ---- time intervals ----
    public static void setAccuracyMeters(Context context, long accuracyMeters) {
        ClientConfig.accuracyMeters = accuracyMeters;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_a", accuracyMeters).commit();
    }

    public static void setStaleLocationAgeMs(Context context, long staleLocationAgeMs) {
        ClientConfig.staleLocationAgeMs = staleLocationAgeMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_ala", staleLocationAgeMs).commit();
    }

    public static void setCacheTtlMs(Context context, long cacheTtlMs) {
        ClientConfig.cacheTtlMs = cacheTtlMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_c", cacheTtlMs).commit();
    }

    public static void setFetchIntervalMs(Context context, long fetchIntervalMs) {
        ClientConfig.fetchIntervalMs = fetchIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_f", fetchIntervalMs).commit();
    }

    public static void setGeofenceIntervalMs(Context context, long geofenceIntervalMs) {
        ClientConfig.geofenceIntervalMs = geofenceIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_g", geofenceIntervalMs).commit();
    }

    public static void setSyncIntervalMs(Context context, long syncIntervalMs) {
        ClientConfig.syncIntervalMs = syncIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_s", syncIntervalMs).commit();
    }

    /**
     * Writes sensorSampleIntervalMs; "pref_ss" is the key loadFromPreferences reads it from.
     */
    public static void setStaleSensorIntervalMs(Context context, long sensorSampleIntervalMs) {
        ClientConfig.sensorSampleIntervalMs = sensorSampleIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_ss", sensorSampleIntervalMs).commit();
    }

    public static void setZoneRefreshIntervalMs(Context context, long zoneRefreshIntervalMs) {
        ClientConfig.zoneRefreshIntervalMs = zoneRefreshIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_szr", zoneRefreshIntervalMs).commit();
    }

    public static void setConfigSyncIntervalMs(Context context, long configSyncIntervalMs) {
        ClientConfig.configSyncIntervalMs = configSyncIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_config_sync_interval", configSyncIntervalMs).commit();
    }

    public static void setZoneCheckIntervalMs(Context context, long zoneCheckIntervalMs) {
        ClientConfig.zoneCheckIntervalMs = zoneCheckIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_szc", zoneCheckIntervalMs).commit();
    }

    public static void setStaleMoveIntervalMs(Context context, long staleMoveIntervalMs) {
        ClientConfig.staleMoveIntervalMs = staleMoveIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_sm", staleMoveIntervalMs).commit();
    }

    public static void setTaskTimeoutMs(Context context, long taskTimeoutMs) {
        ClientConfig.taskTimeoutMs = taskTimeoutMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_t", taskTimeoutMs).commit();
    }

    public static void setDeviceUpdateIntervalMs(Context context, long deviceUpdateInterval) {
        deviceUpdateIntervalMs = deviceUpdateInterval;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_dui", deviceUpdateIntervalMs).commit();
    }

    public static void setImpressionPingIntervalMs(Context context, long impressionPingIntervalMs) {
        ClientConfig.impressionPingIntervalMs = impressionPingIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_impression_ping_interval", impressionPingIntervalMs).commit();
    }

    public static void setActivityTimeoutMs(Context context, long activityTimeoutMs) {
        ClientConfig.activityTimeoutMs = activityTimeoutMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_at", activityTimeoutMs).commit();
    }

    public static void setDataVersion(Context context, long dataVersion) {
        ClientConfig.dataVersion = dataVersion;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_v", dataVersion).commit();
    }

    /**
     * Memory only, like setBatchIntervalMs; neither value is saved.
     */
    public static void setSampleIntervalMs(int sampleIntervalMs) {
        ClientConfig.sampleIntervalMs = sampleIntervalMs;
    }

    public static void setBatchIntervalMs(int batchIntervalMs) {
        ClientConfig.batchIntervalMs = batchIntervalMs;
    }

    // ---- location ----
    public static void setRadiusMeters(Context context, long radiusMeters) {
        ClientConfig.radiusMeters = radiusMeters;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_r", radiusMeters).commit();
    }

    public static void setDwellHysteresis(Context context, long dwHysteresis) {
        ClientConfig.dwellHysteresis = dwHysteresis;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_d_h", dwHysteresis).commit();
    }

    public static void setDwellThresholdS(Context context, long dwellThresholdS) {
        ClientConfig.dwellThresholdS = dwellThresholdS;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_d", dwellThresholdS).commit();
    }

    public static void setScanMaxIntervalMs(Context context, long scanMaxIntervalMs) {
        ClientConfig.scanMaxIntervalMs = scanMaxIntervalMs;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putLong("pref_s_max", scanMaxIntervalMs).commit();
    }

    public static void setEventSyncEnabled(Context context, boolean eventSyncEnabled) {
        ClientConfig.eventSyncEnabled = eventSyncEnabled;
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("pref_ess", eventSyncEnabled).commit();
    }

    /**
     * With override the value is always applied and the lock is set; without it the call applies
     * only while unlocked. E.g. an override call with true, then a plain call with false, leaves
     * restrictDeviceIds true. The lock lives only in memory, so a new process accepts plain calls
     * again, while the saved value is still restored by loadFromPreferences.
     */
    public static void setRestrictDeviceIds(Context context, boolean restrictIds, boolean override) {
        if(override || !deviceIdsRestricted) {
            if(override) {
                deviceIdsRestricted = true;
            }
            restrictDeviceIds = restrictIds;
            SharedPreferences prefs = getPreferences(context);
            prefs.edit().putBoolean("pref_restrict_device_ids", restrictIds).commit();
        }
    }

    /**
     * Returns true only when the URL differs; TextUtils.equals treats two nulls as equal, so
     * repeating a value writes nothing. Saving null through putString removes the key, so a later
     * load keeps the current geoUrl.
     */
    public static boolean setGeoUrl(Context context, String url) {
        boolean changed = false;
        if(!TextUtils.equals(geoUrl, url)) {
            geoUrl = url;
            changed = true;
            SharedPreferences prefs = getPreferences(context);
            prefs.edit().putString("pref_geo_url", url).commit();
        }
        return changed;
    }

    /**
     * The in-memory cache is replaced first, whatever happens on disk. A null parse result deletes
     * the file; otherwise the object is serialized to cache/geometry.ser.
     */
    public static void cacheGeometry(Context context, List<String> data) {
        geometryCache = GeometryData.fromStrings(data);
        boolean success = false;
        File cacheFile = new File(context.getFilesDir(), "cache/geometry.ser");
        if(geometryCache == null) {
            if(cacheFile.exists()) cacheFile.delete();
        } else {
            try {
                // GeometryData must be Serializable or writeObject throws, and the flag below
                // stays false.
                cacheFile.getParentFile().mkdirs();
                try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
                    oos.writeObject(geometryCache);
                }
                success = true;
            } catch(IOException e) {
                Logger.e(logTag, "Error cachcing geometry data", e);
            }
        }
        // store whether caching succeeded
        getPreferences(context).edit().putBoolean("pref_serialized_geometry", success).commit();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each read falls back to the current field value when its key is absent, so defaults must
     * already be in place. Reads must use the type the setter wrote: "pref_msi" and "pref_sccrl"
     * are int, the intervals long; a mismatch throws ClassCastException.
     */
    public static void loadFromPreferences(Context context) {
        SharedPreferences prefs = getPreferences(context);
        accuracyMeters = prefs.getLong("pref_a", accuracyMeters);
        staleLocationAgeMs = prefs.getLong("pref_ala", staleLocationAgeMs);
        cacheTtlMs = prefs.getLong("pref_c", cacheTtlMs);
        fetchIntervalMs = prefs.getLong("pref_f", fetchIntervalMs);
        geofenceIntervalMs = prefs.getLong("pref_g", geofenceIntervalMs);
        syncIntervalMs = prefs.getLong("pref_s", syncIntervalMs);
        sensorSampleIntervalMs = prefs.getLong("pref_ss", sensorSampleIntervalMs);
        zoneCheckIntervalMs = prefs.getLong("pref_szc", zoneCheckIntervalMs);
        zoneRefreshIntervalMs = prefs.getLong("pref_szr", zoneRefreshIntervalMs);
        staleMoveIntervalMs = prefs.getLong("pref_sm", staleMoveIntervalMs);
        taskTimeoutMs = prefs.getLong("pref_t", taskTimeoutMs);
        radiusMeters = prefs.getLong("pref_r", radiusMeters);
        dwellThresholdS = prefs.getLong("pref_d", dwellThresholdS);
        dwellHysteresis = prefs.getLong("pref_d_h", dwellHysteresis);
        scanMaxIntervalMs = prefs.getLong("pref_s_max", scanMaxIntervalMs);
        loggingLevel = prefs.getLong("pref_l", loggingLevel);
        configSyncIntervalMs = prefs.getLong("pref_config_sync_interval", configSyncIntervalMs);

        restrictSync = prefs.getBoolean("pref_restrict_sync", restrictSync);
        wifiDataEnabled = prefs.getBoolean("pref_wifi_data", wifiDataEnabled);
        wifiIntervalMs = prefs.getLong("pref_wifi_interval", wifiIntervalMs);
        facebookEnabled = prefs.getBoolean("pref_facebook", facebookEnabled);
        motionSampleIntervalMs = prefs.getInt("pref_msi", motionSampleIntervalMs);
        scanCountLimit = prefs.getInt("pref_sccrl", scanCountLimit);
        heartbeatWindowMs = prefs.getLong("pref_hfw", heartbeatWindowMs);
        heartbeatWindowConservativeMs = prefs.getLong("pref_hfw_con", heartbeatWindowConservativeMs);
        heartbeatWindowPreciseMs = prefs.getLong("pref_hfw_pre", heartbeatWindowPreciseMs);
        signaturePayload = prefs.getString("pref_sig_pl", signaturePayload);

        hardwareSensorsEnabled = prefs.getBoolean("pref_hw", hardwareSensorsEnabled);
        motionSensingEnabled = prefs.getBoolean("pref_ms", motionSensingEnabled);
        logModelEnabled = prefs.getBoolean("pref_log_model", logModelEnabled);
        mallModeEnabled = prefs.getBoolean("pref_mall_mode", mallModeEnabled);
        cellAwareEnabled = prefs.getBoolean("pref_ca", cellAwareEnabled);
        activityTimeoutMs = prefs.getLong("pref_at", activityTimeoutMs);
        dataVersion = prefs.getLong("pref_v", dataVersion);
        eventSyncEnabled = prefs.getBoolean("pref_ess", eventSyncEnabled);

        useWifiTier = prefs.getBoolean("pref_use_wifi_tier", useWifiTier);
        useActivity = prefs.getBoolean("pref_use_activity", useActivity);
        useZoning = prefs.getBoolean("pref_use_zoning", useZoning);
        powerHintEnabled = prefs.getBoolean("pref_ph", powerHintEnabled);
        beaconsEnabled = prefs.getBoolean("pref_bh", beaconsEnabled);
        resetBootListener = prefs.getBoolean("pref_rbl", resetBootListener);
        deviceUpdateIntervalMs = prefs.getLong("pref_dui", deviceUpdateIntervalMs);
        restrictDeviceIds = prefs.getBoolean("pref_restrict_device_ids", restrictDeviceIds);
        impressionPingEnabled = prefs.getBoolean("pref_enable_impression_ping", impressionPingEnabled);
        impressionPingUrl = prefs.getString("pref_impression_ping_url", impressionPingUrl);
        impressionPingIntervalMs = prefs.getLong("pref_impression_ping_interval", impressionPingIntervalMs);

        geoUrl = prefs.getString("pref_geo_url", geoUrl);
        // "pref_enable_wifi" is not written anywhere in this class; wifiEnabled keeps its default
        // false unless another writer saves it.
        wifiEnabled = prefs.getBoolean("pref_enable_wifi", wifiEnabled);

        // load serialized geometry from disk, if data available, and previously successful
        File cacheFile = new File(context.getFilesDir(), "cache/geometry.ser");
        // The file is read only when the last cacheGeometry reported success and the file still
        // exists; otherwise, or on any read error such as a changed class, geometryCache ends
        // null.
        if(prefs.getBoolean("pref_serialized_geometry", false) && cacheFile.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile))) {
                geometryCache = (GeometryData) ois.readObject();
                Log.v(logTag, "Loaded geometry from serialized cache");
            } catch(Exception e) {
                Logger.e(logTag, "Error loading cached geometry data", e);
                geometryCache = null;
            }
        } else {
            geometryCache = null;
        }
    }
}
