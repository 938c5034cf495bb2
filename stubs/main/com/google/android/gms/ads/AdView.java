/*
 * Stand-in for Google Mobile Ads' AdView (an ad service is not rebuilt here): a plain view that
 * keeps its unit id and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private String mAdUnitId;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return mAdUnitId;
  }

  public void setAdSize(AdSize adSize) {
  }

  /**
   * Loads nothing, where Google's AdView requests an ad.
   */
  public void loadAd(AdRequest request) {
  }

  public void destroy() {
  }
}
