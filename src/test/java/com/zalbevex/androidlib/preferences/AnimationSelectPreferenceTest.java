/*
 * Drives the theme picker preference inside a real WallSettings screen, created before each test
 * and destroyed after it. Tiles come from the picker's adapter after showDialog. Dialog buttons
 * are pressed on the latest AlertDialog, and the main looper is idled so posted work runs. The
 * tests cover storm going from free trial to installed to deleted, each tile's thumbnail, icons on
 * a recycled tile view, and the persisted choice falling back to classic.
 */
package com.zalbevex.androidlib.preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.zalbevex.androidlib.DrawableIds;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.download.DownloadHost;
import com.zalbevex.androidlib.download.PackageDownloader;
import com.zalbevex.skullisland.WallSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AnimationSelectPreferenceTest {
	ActivityController<WallSettings> controller;
	WallSettings settings;
	AnimationSelectPreference picker;

	@Before
	public void openSettings() {
		DownloadHost.register();
		controller = Robolectric.buildActivity(WallSettings.class).setup();
		settings = controller.get();
		picker = (AnimationSelectPreference) settings.getPreferenceScreen().findPreference("anim_pending");
	}

	@After
	public void closeSettings() {
		controller.pause().stop().destroy();
	}

	/** Opens the picker and returns the tile at position (0 classic, 1 storm). */
	private View tile(int position) {
		picker.showDialog(null);
		// A null convertView makes the adapter build a fresh view.
		return picker.adapter.getView(position, null, picker.gridView);
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Lets the click's posted work finish before the next assertion.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void downloadsInstallsAndDeletesATheme() throws Exception {
		PackageDownloader themes = picker.getThemeManager();
		tile(1).performClick();
		click(AlertDialog.BUTTON_POSITIVE); // Free Trial
		assertEquals(1, themes.getPackageStatus("storm"));
		// Status 1 and storm persisted right after the trial is accepted, before the download
		// completes.
		assertEquals("storm", picker.getPersistedString(""));

		DownloadHost.complete(settings, "http://localhost:8080/packages/storm.zip",
				DownloadHost.zipOf(settings, "scene.json"));
		shadowOf(getMainLooper()).idle();
		assertTrue(new File(themes.getPackageFile("storm"), "scene.json").isFile());
		ImageView icon = tile(1).findViewById(ViewIds.icon);
		// Once a theme is installed, its icon becomes the delete action.
		assertEquals(DrawableIds.ic_action_delete, shadowOf(icon.getDrawable()).getCreatedFromResId());

		icon.performClick();
		click(AlertDialog.BUTTON_POSITIVE); // OK
		assertFalse(themes.getPackageFile("storm").exists());
		assertEquals(0, themes.getPackageStatus("storm"));
		// Deleting the selected theme resets the package to 0 and moves the selection back to
		// classic.
		assertEquals("classic", picker.getPersistedString(""));
	}

	@Test
	public void eachTileShowsItsThemesThumbnail() {
		for (int i = 0; i < 2; i++) {
			// Thumbnails are found by name: the entry value plus _thumb among the drawables, e.g.
			// classic_thumb.
			String name = picker.getEntryValues()[i] + "_thumb";
			int id = settings.getResources().getIdentifier(name, "drawable", settings.getPackageName());
			assertNotEquals(name, 0, id);
			assertEquals(id, shadowOf(tile(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void recycledTileShowsTheIconsOfItsNewTheme() {
		// The installed, free classic tile hides both icons; storm is premium and not downloaded.
		View classic = tile(0);
		// The classic view is passed as convertView, so the adapter has to show both icons again
		// for storm instead of keeping classic's hidden ones.
		View recycled = picker.adapter.getView(1, classic, picker.gridView);
		assertEquals(View.VISIBLE, recycled.findViewById(ViewIds.icon).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(ViewIds.premium).getVisibility());
	}

	@Test
	public void openingThePickerFallsBackToTheDefaultTheme() {
		picker.persistString("storm");
		picker.showDialog(null);
		assertEquals("classic", picker.getPersistedString(""));
	}
}
