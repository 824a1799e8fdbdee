// Stand-in for Google Mobile Ads, which is not served here and is not rebuilt: it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * It does nothing here, whereas the library's initialize starts the Mobile Ads SDK.
     */
    public static void initialize(Context context) {
    }
}
