/*
 * Stand-in for CWAC StreamProvider (not served): a ContentProvider that serves the app's assets.
 * URIs are content://AUTHORITY/PREFIX/NAME/FILE; the paths file named by the provider's meta-data
 * maps NAME to a folder under assets (<asset name="NAME" path="FOLDER"/>).
 */
package com.commonsware.cwac.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "com.commonsware.cwac.provider.STREAM_PROVIDER_PATHS";
    private static final String PREFIX = "stream";

    private final Map<String, String> assetFolders = new HashMap<String, String>();

    public static String getUriPrefix(String authority) {
        return PREFIX;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        try {
            ProviderInfo withMetaData = context.getPackageManager()
                    .resolveContentProvider(info.authority, PackageManager.GET_META_DATA);
            XmlResourceParser paths = withMetaData.loadXmlMetaData(context.getPackageManager(), META_DATA_PATHS);
            while (paths.next() != XmlPullParser.END_DOCUMENT) {
                // Only asset entries are read in this stub, while the library's StreamProvider
                // also maps its other path elements such as files-path and cache-path.
                if (paths.getEventType() == XmlPullParser.START_TAG && "asset".equals(paths.getName())) {
                    assetFolders.put(paths.getAttributeValue(null, "name"), paths.getAttributeValue(null, "path"));
                }
            }
            paths.close();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + META_DATA_PATHS, e);
        }
    }

    /**
     * The asset path for a URI, or null when its name is not in the paths file.
     */
    private String assetPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !PREFIX.equals(segments.get(0))) {
            return null;
        }
        String path = TextUtils.join("/", segments.subList(1, segments.size()));
        int slash = path.indexOf('/');
        String folder = slash > 0 ? assetFolders.get(path.substring(0, slash)) : null;
        return folder == null ? null : folder + path.substring(slash);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = assetPath(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return getContext().getAssets().openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = assetPath(uri);
        return path == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query gives null in this stub, whereas the library's provider answers with a cursor of
        // the file's display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
