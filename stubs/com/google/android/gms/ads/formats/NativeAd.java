// Stand-in for the ads SDK's native ad base type, which is not served here; the stand-in SDK fills no ad.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
