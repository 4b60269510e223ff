/*
 * Test content provider registered under the media authority. Rows are kept in insert order and
 * found by a 1-based id taken from the last segment of the Uri. install puts it in place for the
 * running test, and query returns a one-row cursor holding exactly the projected columns.
 */
package com.landavel.water_5;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the app was written for it (before scoped storage): it keeps each
 * inserted row, _data path included, and answers a row's columns by its id.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Index i holds the row whose id is i+1.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so later changes to the caller's ContentValues don't alter the
        // stored row.
        rows.add(new ContentValues(values));
        // The first insert returns id 1, which is why query subtracts 1 before indexing the list.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and the sort order are ignored; only the id picks the row.
        ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // A column that the row lacks comes back as null in the cursor.
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
