// Plays the host's part in theme downloads under Robolectric: Android's DownloadManager service and
// its downloads provider. Robolectric's ShadowDownloadManager keeps the queued requests; this class
// finishes one as the service would (marks it successful or failed and sends the download-complete
// broadcast) and, registered under the provider's authority, serves a successful download's zip to
// DownloadManager.openDownloadedFile.
package com.zalbevex.androidlib.download;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadHost extends ContentProvider {
	private static final Map<Long, File> files = new HashMap<Long, File>();

	/** Registers the downloads provider; call once in each test's sandbox. */
	public static void register() {
		files.clear();
		Robolectric.setupContentProvider(DownloadHost.class, "downloads");
	}

	/** The queued download of url has fetched zip. Returns its id. */
	public static long complete(Context context, String url, File zip) {
		return finish(context, url, DownloadManager.STATUS_SUCCESSFUL, zip);
	}

	/** The queued download of url has failed. Returns its id. */
	public static long fail(Context context, String url) {
		return finish(context, url, DownloadManager.STATUS_FAILED, null);
	}

	private static long finish(Context context, String url, int status, File zip) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query());
		long id = -1;
		while (cursor.moveToNext()) {
			if (url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
				id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			}
		}
		cursor.close();
		if (id == -1) {
			throw new IllegalStateException("no download queued for " + url);
		}
		ShadowDownloadManager shadow = Shadow.extract(manager);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadow.getRequest(id));
		// Only the status changes, whereas Android's download service also records the local file
		// and size; openFile here finds the zip through the files map instead.
		request.setStatus(status);
		if (zip != null) {
			files.put(id, zip);
		}
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		return id;
	}

	/** A package zip as the server holds it: each named entry holds its own name. */
	public static File zipOf(Context context, String... entries) throws IOException {
		File zip = File.createTempFile("package", ".zip", context.getCacheDir());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(entry.getBytes("UTF-8"));
		}
		out.close();
		return zip;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = files.get(ContentUris.parseId(uri));
		if (file == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Queries, inserts, updates and deletes do nothing here (null or 0), unlike Android's
	 * downloads provider, which holds the download rows; the rows live in ShadowDownloadManager
	 * instead.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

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
