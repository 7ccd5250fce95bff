/*
 * Passes its query arguments straight to the support CursorLoader and adds no behaviour;
 * loadInBackground only delegates to the parent's query.
 */
package com.android.pba.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public class ImageCursorLoader extends CursorLoader {
    public ImageCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        return super.loadInBackground();
    }
}
