/*
 * Handles acceptance of the buy prompt: it unlocks the full version, logs the acceptance and
 * closes the dialog.
 */
package com.zalbevex.skullisland;

import android.content.DialogInterface;

class BuyNagAcceptListener implements DialogInterface.OnClickListener {
	final WallSettings settings;

	BuyNagAcceptListener (WallSettings wallSettings) {
		settings = wallSettings;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		settings.unlockFullVersion();
		
		SkullApp.getDatabase().logAction("BUY_NAG_ACCEPTED");
		// Set before dismiss() so that BuyNagDismissListener does not also log the prompt as
		// ignored.
		settings.buyNagAccepted = true;
		dialog.dismiss();
	}
}
