/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.dorvilia.lifequoteswallpapers;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.dorvilia.lifequoteswallpapers.permission.C2D_MESSAGE";
    }
}
