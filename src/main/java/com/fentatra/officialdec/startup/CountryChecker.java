/*
 * Compares the network country code the phone reports with the country_code resource, ignoring
 * case, and shows AppManager's closing dialog on any mismatch. The check runs once, in the
 * constructor, and reads the registered network rather than the SIM.
 */
package com.fentatra.officialdec.startup;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fentatra.officialdec.AppManager;
import com.fentatra.officialdec.R;

/**
 * The app serves one country. On a network of any other country a dialog stops the user.
 */
public class CountryChecker {

    public CountryChecker(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (!activity.getString(R.string.country_code).equalsIgnoreCase(telephonyManager.getNetworkCountryIso())) {
            AppManager.showClosingDialog(activity, activity.getString(R.string.country_blocked), activity.getString(R.string.close_app));
        }
    }
}
