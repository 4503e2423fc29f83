/*
 * Logs actions into UsageDatabase, closes it and reopens it on the same application. Counts
 * survive the reopening and are kept per action name. Counting matches the whole name: SETTINGS
 * counts 0 although SETTINGS_OPENED was logged twice.
 */
package com.zalbevex.androidlib.usage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageDatabaseTest {

    @Test
    public void countsEachActionOnItsOwnAndPersistsAcrossOpenings() {
        UsageDatabase database = new UsageDatabase(RuntimeEnvironment.getApplication());
        assertEquals(0, database.countActions("SETTINGS_OPENED"));
        database.logAction("SETTINGS_OPENED");
        database.logAction("SETTINGS_OPENED");
        database.logAction("RATE_NAG_IGNORED");
        database.close();

        UsageDatabase reopened = new UsageDatabase(RuntimeEnvironment.getApplication());
        assertEquals(2, reopened.countActions("SETTINGS_OPENED"));
        assertEquals(1, reopened.countActions("RATE_NAG_IGNORED"));
        assertEquals(0, reopened.countActions("SETTINGS"));
        reopened.close();
    }
}
