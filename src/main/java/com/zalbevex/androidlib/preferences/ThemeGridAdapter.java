/*
 * Builds one grid tile per theme entry for AnimationSelectPreference. For each position it finds
 * the matching entry value and sets the tile background from the drawable named after the theme
 * plus _thumb. It marks the frame when that theme is the stored selection, and chooses icons and
 * click listeners from the downloader's status, installed and bundled answers. The attached
 * listeners call back into the preference's dialog methods.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbevex.androidlib.DrawableIds;
import com.zalbevex.androidlib.LayoutIds;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.util.ResourceManager;

class ThemeGridAdapter extends ArrayAdapter {

	public ThemeGridAdapter(AnimationSelectPreference preference, Context context, int resource, int textViewResourceId,
			CharSequence[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.preference = preference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view;
		// A recycled tile keeps the listeners of its previous position wherever the steps below do
		// not overwrite them.
		if (convertView == null) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflater.inflate(LayoutIds.selectanimation_gridtile, parent, false);
		} else {
			view = (LinearLayout) convertView;
		}
		int resourceId;
		// ArrayAdapter's item id is the position, so entryValues is indexed in step with the
		// entries passed in; for example, position 2 shows entry 2 and uses entry value 2 as the
		// theme name.
		int entryIndex = (int) getItemId(position);
		String themeName = String.valueOf(preference.getEntryValues()[entryIndex]);
		resourceId = ResourceManager.getResourceId(themeName + "_thumb", "drawable");
		// A missing _thumb drawable gives id 0 and clears the background, so a recycled tile
		// cannot show another theme's thumbnail, and AnimationFrameAdvancer skips that tile.
		if (resourceId != 0) {
			Log.d("SelectAnimationPreference", "created animdrawable for " + themeName);
			view.setBackgroundDrawable(this.getContext().getResources().getDrawable(resourceId));
		} else {
			view.setBackgroundDrawable(null);
		}
		RelativeLayout frame = ((RelativeLayout) view.findViewById(ViewIds.frame));
		// Highlight the frame of the selected theme
		if (preference.getPersistedString("").equals(themeName)) {
			frame.setBackgroundResource(DrawableIds.tileborder_selected);
		} else {
			frame.setBackgroundResource(DrawableIds.tileborder_unselected);
		}
		ImageView themeIcon = ((ImageView) view.findViewById(ViewIds.icon));
		ImageView premiumIcon = ((ImageView) view.findViewById(ViewIds.premium));
		// Tiles with status 3 get the select listener first. Later branches may replace it, for
		// example an installed bundled theme when the preference is not purchased.
		if (preference.themeManager.getPackageStatus(themeName) == 3) {
			// Tapping the tile selects this theme
			view.setOnClickListener(new ThemeTileClickListener(this,frame,themeName));
		}

		// The premium badge follows isBundled alone, whatever the purchase state.
		premiumIcon.setVisibility(preference.themeManager.isBundled(themeName) ? View.VISIBLE : View.INVISIBLE);
		// Themes that are not installed show an action icon chosen by status. A status outside 0
		// to 3 leaves the icon and the listeners as they were.
		if (!preference.themeManager.isInstalled(themeName)) {
			themeIcon.setVisibility(View.VISIBLE);
			switch (preference.themeManager.getPackageStatus(themeName)) {
			case 0:
				themeIcon.setImageResource(DrawableIds.ic_action_download);
				DownloadButtonListener downloadListener = new DownloadButtonListener(this, themeName);
				themeIcon.setOnClickListener(downloadListener);
				view.setOnClickListener(downloadListener);
				break;

			case 1:
			case 2:
				themeIcon.setImageResource(android.R.drawable.ic_menu_recent_history);

				DownloadingThemeClickListener downloadingListener = new DownloadingThemeClickListener(this,themeName);
				themeIcon.setOnClickListener(downloadingListener);
				view.setOnClickListener(downloadingListener);
				break;

			case 3:
				themeIcon.setImageResource(DrawableIds.ic_action_delete);
				themeIcon.setOnClickListener(new DeleteThemeClickListener(this,themeName));
				break;
			}
		} else {
			// Installed themes hide the action icon.
			themeIcon.setVisibility(View.INVISIBLE);
			if (!preference.purchased && preference.themeManager.isBundled(themeName)) {
				view.setOnClickListener(new PremiumTileClickListener(this,themeName));
			}
		}
		return view;
	}
	final AnimationSelectPreference	preference;
}
