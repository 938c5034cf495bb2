/*
 * Checks, under Robolectric, that the more-apps screen sets its title, loads the catalog page with
 * the app's package name and install source in the query, and finishes when the up (home) item is
 * chosen.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

  @Test
  public void pageCarriesPackageAndInstallSourceAndUpFinishes() {
    String app = RuntimeEnvironment.getApplication().getPackageName();
    // The installer is set before the activity is built because the URL is read straight after
    // setup; the install_source value in the expected URL comes from here.
    RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(app, "com.android.vending");
    MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();

    assertEquals("More apps", activity.getTitle().toString());
    WebView page = activity.findViewById(R.id.webview);
    assertEquals("https://www.appcatalog.example/moreapps/moreapps.php?app_id=" + app + "&install_source=com.android.vending",
        shadowOf(page).getLastLoadedUrl());
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }
}
