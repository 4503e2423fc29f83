/*
 * Exposes the usage-tracking helper under another name and adds nothing to it.
 */
package com.zalbevex.androidlib.usage;

import android.content.Context;

public class UsageDatabase extends UsageDatabaseHelper {

    public UsageDatabase(Context context) {
        super(context);
    }
}
