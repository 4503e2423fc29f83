/*
 * Tile tap for a selectable theme. It marks the tapped tile's frame as selected, stores the theme
 * as the preference value, and closes the grid dialog. The frame is captured when the tile is
 * bound.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalbevex.androidlib.DrawableIds;

class ThemeTileClickListener implements View.OnClickListener {
	final ThemeGridAdapter	adapter;
	final RelativeLayout frame;
	final String themeName;
	
	ThemeTileClickListener(ThemeGridAdapter adapter, RelativeLayout frame, String themeName) {
		this.adapter = adapter;
		this.frame = frame;
		this.themeName = themeName;
	}

	@Override
	public void onClick(View view) {
		frame.setBackgroundResource(DrawableIds.tileborder_selected);
		adapter.preference.persistString( themeName);
		adapter.preference.getDialog().dismiss();
	}
}
