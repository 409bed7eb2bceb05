/*
 * Checks that, with no store app installed, the rate button opens the store page in a browser and
 * the exit button finishes the activity.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    @Test
    public void rateOpensTheStorePageOnTheWebWithoutAStoreAppThenExitCloses() {
        RatingActivity rating = Robolectric.setupActivity(RatingActivity.class);
        String web = "https://play.google.com/store/apps/details?id=" + rating.getPackageName();
        // A made-up browser activity is registered only for the VIEW intent on the web URL, so
        // that is the only rating intent that can resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(rating.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that no activity handles throws instead of
        // being recorded, so only the web intent can reach getNextStartedActivity.
        shadowOf(rating.getApplication()).checkActivities(true);

        rating.findViewById(R.id.btnrate).performClick();
        // The started intent must carry exactly the web URL.
        assertEquals(web, shadowOf(rating).getNextStartedActivity().getDataString());
        rating.findViewById(R.id.btnexit).performClick();
        assertTrue(rating.isFinishing());
    }
}
