/*
 * Lets the user pick an animated theme from a grid in a list-preference dialog, and handles
 * downloading, deleting and premium prompts for theme packages. The constructor builds a
 * PackageDownloader and registers this object as its status listener. onPrepareDialogBuilder
 * inflates the grid, binds a ThemeGridAdapter over the entries, refreshes downloads and creates
 * the Handler that frame advances are posted to. showDialog starts an AnimationStarter thread when
 * animation is enabled, and onDialogClosed stops that thread and joins it. Listener and adapter
 * classes in this package read the package-private fields and call the show*Dialog methods,
 * persistString and getPersistedString.
 */
package com.zalbevex.androidlib.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.zalbevex.androidlib.LayoutIds;
import com.zalbevex.androidlib.StringIds;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.download.PackageDownloader;
import com.zalbevex.androidlib.download.PackageStatusListener;

public class AnimationSelectPreference extends ListPreference implements PackageStatusListener {

	private boolean				animationEnabled;
	private String prefKey;

	/**
	 * Decides which text and buttons showDownloadDialog offers, and whether ThemeGridAdapter sends
	 * taps on installed bundled tiles to the premium dialog.
	 */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	/**
	 * Loop flag for the AnimationStarter thread. It is volatile so the write in onDialogClosed
	 * becomes visible to that thread, which checks it before each 125 ms sleep.
	 */
	volatile boolean			animating;
	/**
	 * Thread running the AnimationStarter. It is non-null only from showDialog until
	 * onDialogClosed joins it, and only when animation is enabled.
	 */
	Thread						animationThread;
	/**
	 * Created on the UI thread in onPrepareDialogBuilder, so frame advances posted from the
	 * starter thread run on the thread that may touch the grid views.
	 */
	Handler						handler;
	boolean						purchased;
	/**
	 * Replaced each time the dialog is built; AnimationFrameAdvancer walks its visible children.
	 */
	GridView					gridView;
	/**
	 * Built in the public constructor and null when the protected no-argument constructor is used.
	 */
	PackageDownloader		themeManager;
	ThemeGridAdapter			adapter;

	/**
	 * Each preparation creates a new grid and adapter that replace the earlier ones, refreshes
	 * download states, and runs ensureDefaultTheme before the handler exists. Clearing the
	 * positive button leaves tile taps and the sub-dialogs as the only ways to choose a theme.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(LayoutIds.selectanimation, null);
		gridView = (GridView) mainView.findViewById(ViewIds.grid);
		adapter = new ThemeGridAdapter(this, getContext(), LayoutIds.selectanimation_gridtile, ViewIds.icon, getEntries());
		gridView.setAdapter(adapter);
		builder.setView(mainView);
		builder.setPositiveButton(null, null);
		themeManager.refreshDownloads(false);
		ensureDefaultTheme();
		handler = new Handler();
	}

	/**
	 * Calls super first so that the dialog, grid and handler exist before the AnimationStarter
	 * thread begins posting frames to the handler.
	 */
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		if (animationEnabled) {
			animationThread = new Thread(new AnimationStarter(this));
			animationThread.start();
			animating = true;
		}
	}

	/**
	 * Clears the loop flag, then waits for the starter thread to end before dropping the
	 * reference, so the next showDialog starts a fresh thread. If join is interrupted, the
	 * reference is kept.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		Log.d("SelectAnimationPreference", "onDialogClosed");
		if (animationThread != null) {
			try {
				animating = false;
				animationThread.join();
				animationThread = null;
				Log.d("SelectAnimationPreference", "anim starter thread stopped");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stored theme, with the theme_default string as fallback. If the stored theme is
	 * empty or its package status is 0, the method persists the value stored under prefKey in the
	 * shared preferences, again falling back to the default string.
	 */
	private void ensureDefaultTheme() {
		String defaultSetting = this.getContext().getString(StringIds.theme_default);
		String currentSetting = getPersistedString(defaultSetting);
		if (currentSetting.equals("")
				|| (themeManager.getPackageStatus(currentSetting) == 0)) {
			persistString(this.getSharedPreferences().getString(prefKey,defaultSetting));
		}
	}

	/**
	 * Shows a dialog that informs the user that the selected theme is premium
	 * content.
	 */
	void showPremiumDialog(String theme) {
		// Free Trial downloads and selects the theme. Get Premium does the same and also starts
		// the purchase in SettingsActivity. Cancel only closes this dialog. When the dialog
		// appears, the grid is redrawn.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setMessage(getContext().getString(StringIds.theme_included_premium));
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton("Free Trial", new FreeTrialListener(this, theme));
		dialogBuilder.setNeutralButton("Get Premium", new GetPremiumListener(this, theme));
		dialogBuilder.setNegativeButton("Cancel", new CancelPremiumListener(this));

		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(new PremiumDialogShowListener(this));
		dialog.show();
	}

	/**
	 * Shows the download warning dialog for a theme.
	 */
	final void showDownloadDialog(String theme) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		// With purchased, the dialog has a single Download button. Without it, the dialog offers
		// Free Trial and Get Premium. Both positive variants use DownloadListener. The dialog is
		// not cancelable, so only a button closes it.
		if (purchased) {
			dialogBuilder.setMessage(getContext().getString(StringIds.theme_download_warning));
		} else {
			dialogBuilder.setMessage(getContext().getString(StringIds.theme_download_warning_premium));
		}
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(purchased ? "Download" : "Free Trial", new DownloadListener(this,theme));
		if (!purchased) {
			dialogBuilder.setNeutralButton("Get Premium", new DownloadPremiumListener(this, theme));
		}
		dialogBuilder.setNegativeButton("Cancel", new CancelDownloadListener(this));

		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(new DownloadDialogShowListener(this));
		dialog.show();
	}

	final void showDeleteDialog(final String theme) {

		// OK passes the theme to the downloader's deletePackage. Cancel closes only this
		// confirmation, and the grid stays open.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setMessage(getContext().getString(StringIds.theme_delete_warning)).setCancelable(false)
				.setPositiveButton("OK", new DeleteConfirmListener(this, theme))
				.setNegativeButton("Cancel", new CancelClickListener(this));
		AlertDialog alert = dialogBuilder.create();
		alert.show();

	}

	final void showDownloadingDialog(final String theme) {
		// Shown for tiles whose status is 1 or 2. OK stores the theme as the selection and closes
		// the whole preference dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setMessage(getContext().getResources().getString(StringIds.theme_downloading)).setCancelable(false)
				.setPositiveButton("OK", new ApplyThemeListener(this, theme));
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public PackageDownloader getThemeManager() {
		return themeManager;
	}

	protected AnimationSelectPreference() {
		super(null);
	}

	/**
	 * Called by the preference inflater. The downloader is built as the wallpaper service builds
	 * its own; the app's package_url and theme arrays are looked up by name.
	 */
	public AnimationSelectPreference(Context context, AttributeSet attrs) {
		// package_url, animvalues, anim_included and anim_premium are looked up by name in the
		// app's own package, so the app must define them. If one is missing, getIdentifier yields
		// 0 and the resource lookup throws.
		super(context, attrs);
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		themeManager = new PackageDownloader(res.getString(StringIds.app_name), context.getApplicationContext(),
				res.getString(res.getIdentifier("package_url", "string", pkg)),
				res.getStringArray(res.getIdentifier("animvalues", "array", pkg)),
				res.getIntArray(res.getIdentifier("anim_included", "array", pkg)),
				res.getIntArray(res.getIdentifier("anim_premium", "array", pkg)));
		// Registering here makes onPackageStatusChanged run on every status update, even before
		// any dialog exists, which is why that method checks adapter for null.
		themeManager.setPackageStatusListener(this);
	}

	/**
	 * Called whenever the status of a theme package is updated, for example, because its 'downloading'->'installed'. This
	 * method will refresh the gridView image so the user can see the change.
	 */
	@Override
	public void onPackageStatusChanged(final String packageId, final int status) {
		Log.d("SelectAnimationPreference", "status of package " + packageId + " changed to " + String.valueOf(status));
		// The default is re-checked first, so a selected theme whose status has dropped to 0 is
		// replaced before the grid redraws its highlight.
		ensureDefaultTheme();
		if (adapter != null) {
			Log.d("SelectAnimationPreference", "notifying adapter");
			adapter.notifyDataSetChanged();
		}
	}

	// Re-declared here so the listener and adapter classes of this package can call them
	@Override
	protected boolean persistString(String value) {
		return super.persistString(value);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return super.getPersistedString(defaultReturnValue);
	}
}
