/*
 * Static helpers around the Google Mobile Ads SDK: loading a banner, creating an interstitial with
 * the unit id from Constants, initializing with the app id, and loading or showing an
 * interstitial. reklam_gecis_ac must produce the ad before reklamGecisYukle receives it.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Reklam {
    public static void reklamBanner(AdView adView, Context context)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static InterstitialAd reklam_gecis_ac(Context context )
    {
        InterstitialAd interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(Constants.Interstitial_ID);
        return interstitialAd;
    }
    public static void init_reklam(Context context)
    {
        MobileAds.initialize(context, Constants.app_id);
    }

    public static void reklamGecisYukle(InterstitialAd interstitialAd)
    {

        // Skips a new request while one is pending or an ad is ready, so calling this on every
        // onCreate does not restart loading.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        }
    }

    public static void reklamGecisGoster(InterstitialAd interstitialAd)
    {

        // Shows the ad only when it is loaded; a null or unloaded ad is skipped without error.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
