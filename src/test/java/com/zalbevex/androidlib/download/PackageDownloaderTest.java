/*
 * Runs PackageDownloader for two packages, classic and storm, over Robolectric's DownloadManager
 * shadow. DownloadHost finishes or fails downloads, and refreshDownloads(true) takes up the
 * results. Statuses seen here are 0 after a failure or refused install, 1 once queued, 2 as
 * stored, and 3 for classic whatever is stored. A failure resets the package to 0 and shows a
 * toast, and a reset package can be queued again.
 */
package com.zalbevex.androidlib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DownloadManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PackageDownloaderTest {
	static final String URL = "http://localhost:8080/packages/";

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Each int array has one entry per package name, in the same order as the names.
	 */
	PackageDownloader downloader = new PackageDownloader("Skull Island", context, URL,
			new String[] { "classic", "storm" }, new int[] { 1, 0 }, new int[] { 0, 1 });
	ShadowDownloadManager host = Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE));

	@Before
	public void setUp() {
		DownloadHost.register();
	}

	@Test
	public void preinstalledStatusWinsOverStoredStatus() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("packagestatus_classic", 0).putInt("packagestatus_storm", 2).commit();
		// classic reads 3 although 0 is stored, and downloadPackage then sends no request. storm
		// reads its stored 2.
		assertEquals(3, downloader.getPackageStatus("classic"));
		assertEquals(2, downloader.getPackageStatus("storm"));
		downloader.downloadPackage("classic");
		assertEquals(0, host.getRequestCount());
	}

	@Test
	public void failedDownloadIsResetAndCanBeQueuedAgain() {
		downloader.downloadPackage("storm");
		DownloadHost.fail(context, URL + "storm.zip");
		downloader.refreshDownloads(true);
		assertEquals(0, downloader.getPackageStatus("storm"));
		assertEquals("Download Failed: Unkown Error", ShadowToast.getTextOfLatestToast());

		downloader.downloadPackage("storm");
		assertEquals(1, downloader.getPackageStatus("storm"));
		// Two requests, the failed one and the new one, so the reset package was queued again
		// rather than skipped.
		assertEquals(2, host.getRequestCount());
	}

	@Test
	public void zipEntryLeadingOutsideThePackageFolderIsRefused() throws Exception {
		downloader.downloadPackage("storm");
		// The zip's only entry climbs out of the package folder with ../. The install refuses it,
		// writes nothing beside the folder and shows the install failure toast.
		DownloadHost.complete(context, URL + "storm.zip", DownloadHost.zipOf(context, "../escaped.txt"));
		downloader.refreshDownloads(true);
		assertFalse(new File(downloader.getPackageFile("storm").getParentFile(), "escaped.txt").exists());
		assertEquals(0, downloader.getPackageStatus("storm"));
		assertEquals("Installation Failed: Not Enough Space?", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedDownloadWhoseFileIsGoneIsNotInstalled() {
		downloader.downloadPackage("storm");
		// Completed with no file, so there is nothing to unpack and the package falls back to 0.
		DownloadHost.complete(context, URL + "storm.zip", null);
		downloader.refreshDownloads(true);
		assertEquals(0, downloader.getPackageStatus("storm"));
		assertEquals("Installation Failed: Not Enough Space?", ShadowToast.getTextOfLatestToast());
	}
}
