package com.almeren.client.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Geometry strings cached by ClientConfig.cacheGeometry, serialized to disk as they are.
 */
public class GeometryData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> strings;

    private GeometryData(List<String> strings) {
        this.strings = new ArrayList<String>(strings);
    }

    /**
     * Returns null for a null or empty list, else a copy of the strings.
     */
    public static GeometryData fromStrings(List<String> strings) {
        if (strings == null || strings.isEmpty()) {
            return null;
        }
        return new GeometryData(strings);
    }
}
