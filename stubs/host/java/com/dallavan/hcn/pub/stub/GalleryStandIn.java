/*
 * Stand-in for the phone's gallery: the system's media store (content://media), as a ContentProvider that
 * Robolectric registers for the test. A test puts a picture file in with add(file) and gets its content Uri,
 * which the gallery app would hand back to ACTION_PICK; queries on that Uri answer the file's _id and path
 * (MediaStore.Images.Media.DATA) in the columns asked for.
 */
package com.dallavan.hcn.pub.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryStandIn extends ContentProvider {

    private static final List<String> PICTURES = new ArrayList<>();
    /** The application (one per test) the gallery is registered with. */
    private static Object registeredWith;

    /** Puts a picture in the gallery (registering the gallery for this test first); its content Uri. */
    public static synchronized Uri add(File picture) {
        if (registeredWith != RuntimeEnvironment.getApplication()) {
            PICTURES.clear();
            Robolectric.setupContentProvider(GalleryStandIn.class, MediaStore.AUTHORITY);
            registeredWith = RuntimeEnvironment.getApplication();
        }
        PICTURES.add(picture.getAbsolutePath());
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(PICTURES.size()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {BaseColumns._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        int id;
        try {
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return cursor;
        }
        if (id < 1 || id > PICTURES.size()) {
            return cursor;
        }
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? PICTURES.get(id - 1) : (Object) id;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Adds nothing and gives null; the media store adds a row and returns its Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
