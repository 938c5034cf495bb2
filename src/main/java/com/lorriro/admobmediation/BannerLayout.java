/*
 * Hosts an AdMob smart banner inside a LinearLayout. The banner is built only outside the layout
 * editor, and only when the app is the free version with ads active. setupAd creates the AdView,
 * adds it as a child and starts loading it. hideAd, show and onDestroy act only when that view
 * exists, and track visibility in the showing flag. getBannerHeight estimates the banner's pixel
 * height from the screen height in dp.
 */
package com.lorriro.admobmediation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorriro.common.Utils;

public class BannerLayout extends LinearLayout {

    private Context mContext;
    private View mView = null;
    private AdView adView = null;
    private AdRequest adRequest;

    private boolean showing = false;

    public BannerLayout(Context context) {
        super(context);
        init(context);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // When any condition fails, adView stays null, and hideAd, show and onDestroy then do
        // nothing.
        if (!isInEditMode() && Utils.isFreeVersion(context) && Utils.isAdActive(context)) {
            if (!isInEditMode()) setupAd();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void setupAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        String testDeviceId = "YOUR_TEST_DEVICE_ID";
        builder.addTestDevice(testDeviceId);
        adRequest = builder.build();

        // Create the adView.
        adView = new AdView(mContext);
        adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        addView(adView);
        if (adView != null) {
            // The ad unit id comes from a string resource and must be set before loadAd.
            adView.setAdUnitId(Utils.getStringFromResource(R.string.admob_banner_id, mContext));
            adView.setAdSize(AdSize.SMART_BANNER);
            // Initiate a generic request to load it with an ad.
            adView.loadAd(adRequest);
        }
    }

    /**
     * deactivate Ad. set visibility to gone
     */
    public void hideAd() {
        if (adView != null) {
            showing = false;
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * activate Ad. set visibility to visible
     */
    public void show() {
        // Because showing starts false, the first show() sets VISIBLE even though the view starts
        // out visible. Later calls are skipped until hideAd clears the flag.
        if (adView != null && !showing) {
            showing = true;
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * get current banner height.
     * 
     * @return the height of the banner
     */
    public int getBannerHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // Screen height in dp picks the size class. Example: 1280 px at density 2 gives 640 dp,
        // which is under 720, so 50 dp is returned as 100 px.
        float diH = dm.heightPixels / density;
        if (diH < 400)
            return (int) (32 * density);// small 32
        else if (diH < 720)
            return (int) (50 * density);// normal 50
        else
            return (int) (90 * density);// large 90
    }

    /**
     * Releases the AdView and resets showing so the flag no longer reports the banner as shown.
     */
    public void onDestroy() {
        if (adView != null) {
            showing = false;
            adView.destroy();
        }
    }
}
