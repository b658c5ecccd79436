package com.almeren.client.android;

/**
 * Tracking choices; AccuracyMode selects the heartbeat window in ClientConfig.
 */
public class TrackingOptions {

    public enum AccuracyMode {
        DEFAULT, CONSERVATIVE, PRECISE
    }
}
