/*
 * A preference row with like, get-more, rate and set-wallpaper buttons, each handled by its own
 * listener class that holds this preference. The listeners report actions by name through
 * notifyListener. notifyListener forwards to a UsageDatabaseHelper only after setListener has
 * supplied one; until then, clicks are not logged. openFacebookPage is static so listeners can
 * call it with any context.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevex.androidlib.LayoutIds;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.usage.UsageDatabaseHelper;

public class SharePreference extends Preference {

	public SharePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false so the list can attach the row itself. The four
		// listeners are bound again on every new view.
		View result = inflater.inflate(LayoutIds.share_preference, parent,false);
		result.findViewById(ViewIds.like).setOnClickListener(new FacebookLikeClickListener(this));
		result.findViewById(ViewIds.get_more).setOnClickListener(new GetMoreClickListener(this));
		result.findViewById(ViewIds.rate).setOnClickListener(new RateClickListener(this));
		result.findViewById(ViewIds.set_wallpaper).setOnClickListener(new SetWallpaperClickListener(this));
		return result;
	}

	/**
	 * Opens up a facebook page. If the facebook app is installed it opens that, otherwise it opens up a web browser.
	 * 
	 * @param context
	 *            the parent context
	 */
	static void openFacebookPage(Context context) {
		try {
			// getPackageInfo throws when the Facebook app is absent, which sends control to the
			// browser intent in the catch block. Any other exception, including a failed start of
			// the app intent, also falls back to the browser.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
		} catch (Exception e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000")));
		}
	}

	private final String tag = "SeekBarPreference";
	private UsageDatabaseHelper	listener;

	/**
	 * Sets the UsageDatabaseHelper which is used to log activity.
	 */
	public void setListener(UsageDatabaseHelper listener) {
		this.listener = listener;
	}
	
	public void notifyListener( String what) {
		if (listener!=null) {
			listener.logAction(what);
		}
	}
}
