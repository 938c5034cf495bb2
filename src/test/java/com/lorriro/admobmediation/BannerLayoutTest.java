/*
 * Checks BannerLayout under Robolectric. Its first child is the ad view with the configured unit
 * id, and hideAd and show toggle that view's visibility. The banner height follows the screen
 * qualifiers.
 */
package com.lorriro.admobmediation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerLayoutTest {

  @Test
  public void freeVersionShowsAdWithUnitIdThatHidesAndShows() {
    BannerLayout banner = new BannerLayout(RuntimeEnvironment.getApplication());
    AdView ad = (AdView) banner.getChildAt(0);
    assertEquals("YOUR_ADMOB_BANNER_ID", ad.getAdUnitId());
    banner.hideAd();
    assertEquals(View.GONE, ad.getVisibility());
    banner.show();
    assertEquals(View.VISIBLE, ad.getVisibility());
  }

  @Test
  public void bannerHeightByScreenSize() {
    // The qualifiers are set before each new layout is built, so each height is read from that
    // configuration: 32, 75 and 180 from the smallest screen to the largest.
    RuntimeEnvironment.setQualifiers("w320dp-h380dp-mdpi");
    assertEquals(32, new BannerLayout(RuntimeEnvironment.getApplication()).getBannerHeight());
    RuntimeEnvironment.setQualifiers("w400dp-h700dp-hdpi");
    assertEquals(75, new BannerLayout(RuntimeEnvironment.getApplication()).getBannerHeight());
    RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xhdpi");
    assertEquals(180, new BannerLayout(RuntimeEnvironment.getApplication()).getBannerHeight());
  }
}
