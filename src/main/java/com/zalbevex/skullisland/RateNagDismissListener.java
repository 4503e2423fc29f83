/*
 * Logs RATE_NAG_IGNORED when the rate prompt closes, unless settings.rated is already true.
 */
package com.zalbevex.skullisland;

import android.content.DialogInterface;

class RateNagDismissListener implements DialogInterface.OnDismissListener
{
	final WallSettings settings;

	RateNagDismissListener(WallSettings wallSettings)
	{
		settings = wallSettings;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (!settings.rated)
			SkullApp.getDatabase().logAction("RATE_NAG_IGNORED");
	}
}
