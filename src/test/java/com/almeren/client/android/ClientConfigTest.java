package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndGeometrySurviveReload() {
        ClientConfig.setSyncIntervalMs(context, 123456L);
        ClientConfig.setRestrictSync(context, false);
        ClientConfig.setScanCountLimit(context, 3);
        ClientConfig.setSignaturePayload(context, "[1]");
        ClientConfig.setStaleLocationAgeMs(context, 500L);
        ClientConfig.setDataVersion(context, 7L);
        ClientConfig.setDwellThresholdS(context, 45L);
        ClientConfig.setDwellHysteresis(context, 9L);
        ClientConfig.setScanMaxIntervalMs(context, 99000L);
        ClientConfig.cacheGeometry(context, Arrays.asList("POLYGON((0 0,1 0,1 1,0 0))"));
        ClientConfig.syncIntervalMs = 0;
        ClientConfig.restrictSync = true;
        ClientConfig.scanCountLimit = 0;
        ClientConfig.signaturePayload = null;
        ClientConfig.staleLocationAgeMs = 100;
        ClientConfig.dataVersion = 0;
        ClientConfig.dwellThresholdS = 0;
        ClientConfig.dwellHysteresis = 0;
        ClientConfig.scanMaxIntervalMs = 0;
        ClientConfig.geometryCache = null;

        ClientConfig.loadFromPreferences(context);
        assertEquals(123456L, ClientConfig.syncIntervalMs);
        assertFalse(ClientConfig.restrictSync);
        assertEquals(3, ClientConfig.scanCountLimit);
        assertEquals("[1]", ClientConfig.signaturePayload);
        assertEquals(500L, ClientConfig.staleLocationAgeMs);
        assertEquals(7L, ClientConfig.dataVersion);
        assertEquals(45L, ClientConfig.dwellThresholdS);
        assertEquals(9L, ClientConfig.dwellHysteresis);
        assertEquals(99000L, ClientConfig.scanMaxIntervalMs);
        assertNotNull(ClientConfig.geometryCache);
        assertTrue(ClientConfig.impressionPingUrl.startsWith("https://"));

        ClientConfig.cacheGeometry(context, Collections.<String>emptyList());
        ClientConfig.loadFromPreferences(context);
        assertNull(ClientConfig.geometryCache);
    }

    @Test
    public void overrideLocksRestrictDeviceIdsAndMotionIntervalKeepsFirstUnlessForced() {
        ClientConfig.deviceIdsRestricted = false;
        ClientConfig.setRestrictDeviceIds(context, true, true);
        ClientConfig.setRestrictDeviceIds(context, false, false);
        assertTrue(ClientConfig.restrictDeviceIds);
        assertTrue(ClientConfig.getPreferences(context).getBoolean("pref_restrict_device_ids", false));
        ClientConfig.setRestrictDeviceIds(context, false, true);
        assertFalse(ClientConfig.restrictDeviceIds);

        ClientConfig.setMotionSampleIntervalMs(context, 1000, false);
        ClientConfig.setMotionSampleIntervalMs(context, 2000, false);
        assertEquals(1000, ClientConfig.motionSampleIntervalMs);
        ClientConfig.setMotionSampleIntervalMs(context, 3000, true);
        ClientConfig.motionSampleIntervalMs = 0;
        ClientConfig.loadFromPreferences(context);
        assertEquals(3000, ClientConfig.motionSampleIntervalMs);
    }

    @Test
    public void setGeoUrlReportsOnlyAChange() {
        assertTrue(ClientConfig.setGeoUrl(context, "http://127.0.0.1/geo"));
        assertFalse(ClientConfig.setGeoUrl(context, "http://127.0.0.1/geo"));
        ClientConfig.geoUrl = null;
        ClientConfig.loadFromPreferences(context);
        assertEquals("http://127.0.0.1/geo", ClientConfig.geoUrl);
    }

    @Test
    public void heartbeatWindowFollowsAccuracyMode() {
        ClientConfig.heartbeatWindowMs = 1;
        ClientConfig.heartbeatWindowConservativeMs = 2;
        ClientConfig.heartbeatWindowPreciseMs = 3;
        ClientConfig.accuracyMode = TrackingOptions.AccuracyMode.DEFAULT;
        assertEquals(1, ClientConfig.getHeartbeatWindowMs());
        ClientConfig.accuracyMode = TrackingOptions.AccuracyMode.CONSERVATIVE;
        assertEquals(2, ClientConfig.getHeartbeatWindowMs());
        ClientConfig.accuracyMode = TrackingOptions.AccuracyMode.PRECISE;
        assertEquals(3, ClientConfig.getHeartbeatWindowMs());
    }
}
