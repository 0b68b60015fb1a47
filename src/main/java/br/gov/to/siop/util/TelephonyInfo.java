/*
 * Lazily created singleton holding the device id read from TelephonyManager.
 */
package br.gov.to.siop.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's telephony identity (its IMEI), read once and shared.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imei;

    public static TelephonyInfo getInstance(Context context) {
        // Only the first call reads the id; later calls return that same instance, whatever
        // context they pass.
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyInfo.imei = telephonyManager.getDeviceId();
        }
        return telephonyInfo;
    }
}
