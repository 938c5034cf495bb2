/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public final class AdRequest {

  public static final class Builder {
    /**
     * Drops the id, which Google's builder keeps.
     */
    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
