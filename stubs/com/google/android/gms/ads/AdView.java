// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner that fetches and shows no ad.
package com.google.android.gms.ads;

public class AdView {
    public void loadAd(AdRequest request) {
    }
}
