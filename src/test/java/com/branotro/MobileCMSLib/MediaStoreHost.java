/*
 * Acts as an image content provider with no database: insert hands out numbered item uris and
 * keeps a copy of each row in a shared static map, openFile maps each uri to a jpg file in a
 * static folder, and update merges later values into a stored row.
 */
package com.branotro.MobileCMSLib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The host's media store for the capture test: rows in memory, files in a temporary folder. */
public class MediaStoreHost extends ContentProvider {
    /**
     * Static and in insertion order, so a test can read rows without reaching the provider;
     * onCreate empties it.
     */
    public static final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    public static File folder;

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    public static File file(Uri uri) {
        // An item uri ending in 3 maps to 3.jpg inside folder.
        return new File(folder, uri.getLastPathSegment() + ".jpg");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow the row count, so the first insert gives the passed uri plus /1 and the
        // second /2; the values are copied before being stored.
        Uri item = ContentUris.withAppendedId(uri, rows.size() + 1);
        rows.put(item, new ContentValues(values));
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The uri must be one that insert returned; the new values overwrite matching keys and one
        // changed row is reported.
        rows.get(uri).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
