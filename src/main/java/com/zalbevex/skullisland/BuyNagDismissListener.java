/*
 * Logs BUY_NAG_IGNORED when the buy prompt closes, unless BuyNagAcceptListener has already set
 * buyNagAccepted.
 */
package com.zalbevex.skullisland;

import android.content.DialogInterface;

class BuyNagDismissListener implements DialogInterface.OnDismissListener
{
	final WallSettings settings;

	BuyNagDismissListener(WallSettings wallSettings)
	{
		settings = wallSettings;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (!settings.buyNagAccepted)
			SkullApp.getDatabase().logAction("BUY_NAG_IGNORED");
	}
}
