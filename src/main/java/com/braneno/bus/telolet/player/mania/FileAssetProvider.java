/*
 * Serves files from the app's bundled assets to other apps by content URI, read-only, using the
 * asset path found in the URI's path. Only openAssetFile and getType do real work; query returns
 * nothing, and insert, update and delete throw.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the bundled assets read-only, so other apps can show and share the gallery's photos
 * without a copy on storage: content://<authority>/<asset path>.
 */
public class FileAssetProvider extends ContentProvider {
	
	/**
	 * The asset path follows this base, so CONTENT_URI + "photos/a.jpg" opens the asset
	 * "photos/a.jpg".
	 */
	static final String CONTENT_URI = "content://com.braneno.bus.telolet.om.mania.provider.FileAssetProvider/";
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Only mode "r" is served; "w", "rw" and every other mode throw, since assets cannot be
		// written.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Read-only: " + uri);
		}
		// Asset paths are relative, so the URI path's leading slash is removed: "/photos/a.jpg"
		// becomes "photos/a.jpg".
		final String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
		try {
			// An IOException from openFd, such as for a missing asset, is rethrown as
			// FileNotFoundException, the exception this method declares.
			return getContext().getAssets().openFd(path);
		} catch (IOException e) {
			throw new FileNotFoundException("No asset: " + path);
		}
	}
	
	@Override
	public String getType(Uri uri) {
		// The type is guessed from the last segment's extension, so "a.jpg" gives "image/jpeg" and
		// an unknown extension gives null.
		return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Read-only");
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only");
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only");
	}
}
