// Stand-in for the ads SDK's unified native ad, which is not served here; the stand-in SDK fills no ad.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
