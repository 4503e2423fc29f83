/*
 * Accept button of the rate nag. It opens the store details page for this app's own package and
 * logs RATE_NAG_ACCEPTED to the usage database. It then sets rated and only after that dismisses
 * the dialog.
 */
package com.zalbevex.skullisland;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateNagAcceptListener implements DialogInterface.OnClickListener {
	final WallSettings settings;

	RateNagAcceptListener (WallSettings wallSettings) {
		settings = wallSettings;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		settings.startActivity(new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName())));

		SkullApp.getDatabase().logAction("RATE_NAG_ACCEPTED");
		// Marks the app as rated before dismiss(), so the dismiss listener doesn't log it as ignored.
		settings.rated = true;
		dialog.dismiss();
	}
}
