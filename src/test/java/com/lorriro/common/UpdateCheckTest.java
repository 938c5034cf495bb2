/*
 * Runs UpdateCheck for two installed version codes and reads the dialog it shows. Code 1 gives a
 * required-update dialog whose cancel button finishes the activity; code 3 gives none. Each test
 * sets the installed version in the package manager before the check, then settles the device so
 * the server's answer and the UI's reaction finish before the assertions.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  Device device;
  MoreAppsActivity activity;

  @Before
  public void startServer() throws IOException {
    StubServer.start();
    device = new Device();
    activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
  }

  private void checkWithInstalledVersion(int versionCode) {
    // This must change before UpdateCheck runs; which code counts as outdated depends on
    // updates.xml as served by StubServer.
    shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(device.app.getPackageName()).versionCode = versionCode;
    new UpdateCheck(activity).checkForUpdate();
    device.settle();
  }

  @Test
  public void newerVersionShowsRequiredUpdateAndCancelFinishes() {
    checkWithInstalledVersion(1);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Update required", shadowOf(dialog).getTitle().toString());
    assertEquals("Version 1.2 is needed for the elevation service.", shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    device.settle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void installedVersionShowsNoDialog() {
    checkWithInstalledVersion(3);
    assertNull(ShadowAlertDialog.getLatestDialog());
  }
}
