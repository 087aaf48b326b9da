/*
 * Decides whether reporting is allowed and builds the device tag that goes with reports. Reporting
 * is allowed only when a system property reads "0", and it counts as "0" when unset. The tag joins
 * five parts into key_value pairs separated by "&": the SIM or network country, an eMMC id, and
 * three system properties. The eMMC id is looked up in order from a static field, default
 * SharedPreferences, then a sysfs file, and is saved back once found.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ReportKeeper {
    private static final String TAG = ReportKeeper.class.getSimpleName();
    /**
     * The property is read fresh on every call. A device without it falls back to "0" and counts
     * as release.
     */
    private static boolean isReleaseVersion() { return "0".equals(SystemProperties.get("persist.qiku.defaultmode", "0")); } //判断当前rom是否是release版本
    /**
     * Not cached, so each proxy call pays one property lookup and follows the current value.
     */
    static boolean refuse() { return !isReleaseVersion(); }                                 //如果不是release版本拒绝上报


    //tag
    private static final String CONNECTOR = "_";                                            //用于连接key和value
    /**
     * Values are inserted as-is, without escaping either separator.
     */
    private static final String DELIMITER = "&";                                            //用于连接不同的key-value键值对
    private static final String COUNTRY_KEY = "co";                                         //用户所归属的国家
    private static final String EMMCID_KEY = "em";                                          //设备的ID
    private static final String VERSION_KEY = "ve";                                         //设备的rom版本号
    private static final String SERIAL_KEY = "se";                                          //设备的序列号
    private static final String CPUID_KEY = "cp";                                           //设备的CPU ID

    /**
     * Cache for the life of the process. It is set from preferences, or from the file only when
     * the file gives a non-empty id.
     */
    private static String sEmmcId = null;
    private static final String EMMC_KEY = "emmc_id_key";

    /**
     * Null country or eMMC id become empty strings; the property getters already default to "".
     * Example: country "us", no eMMC id, and the properties "A", "B", "C" give
     * "co_us&em_&ve_A&se_B&cp_C".
     */
    protected static String getTag(Context context) {
        String country = getUserCountry(context);								            //国家
        String em = getEMMC(context);										                //emc_id
        String release = getVersionRelease();									            //rom版本号
        String serialNo =  getDeviceSerial();						                        //序列号
        String cpuId = getCpuId();											                //cpu_id

        return COUNTRY_KEY                                                                  //co_国家
                + CONNECTOR
                + (country == null ? "" : country)
                + DELIMITER
                + EMMCID_KEY                                                                //&em_emmcid
                + CONNECTOR
                + (em == null ? "" : em)
                + DELIMITER
                + VERSION_KEY                                                               //&ve_版本号
                + CONNECTOR
                + release
                + DELIMITER
                + SERIAL_KEY                                                                //&se_序列号
                + CONNECTOR
                + serialNo
                + DELIMITER
                + CPUID_KEY                                                                 //&cp_cpuid
                + CONNECTOR
                + cpuId;
    }

    /**
     * Tries the SIM country first, then the network country. Only a 2-character code is accepted,
     * and it is lowercased with Locale.US so the result does not depend on the device locale.
     * Otherwise it returns null.
     */
    private static String getUserCountry(Context aContext) {
        try {
            final TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
            final String countryCode = tm.getSimCountryIso();

            if (countryCode != null && countryCode.length() == 2) {
                Log.i(TAG, "simCountry.toLowerCase(Locale.US) = "
                        + countryCode.toLowerCase(Locale.US));
                return countryCode.toLowerCase(Locale.US);
            }

            // The network country is not consulted on CDMA phones; they get null if the SIM code
            // failed.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();

                if (networkCountry != null && networkCountry.length() == 2) {
                    Log.i(TAG, "networkCountry.toLowerCase(Locale.US) = "
                            + networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception exception) {
            // Any failure is caught here, including a null TelephonyManager, and the method falls
            // through to return null.
            Log.e(TAG, "getUserCountry() exception: " + exception.toString());
        }
        // 如果都不能及时获取国家信息, 则返回null
        return null;
    }

    /**
     * An empty cached or stored value counts as absent, so the lookup goes on to the next source.
     */
    private static String getEMMC(Context context) {
        if (!TextUtils.isEmpty(sEmmcId)) return sEmmcId;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sEmmcId = sp.getString(EMMC_KEY, null);
        if (!TextUtils.isEmpty(sEmmcId)) return sEmmcId;

        String emmcFilePath = "/sys/block/mmcblk0/device/cid";
        String eid = readEmmcId(emmcFilePath);
        if (!TextUtils.isEmpty(eid)) {
            sEmmcId = eid;
            // The id is saved only when the file gave a non-empty one. When the file is missing,
            // every call reads preferences and the file again. commit() writes synchronously.
            sp.edit().putString(EMMC_KEY, sEmmcId).commit();
        }
        return sEmmcId;
    }

    /**
     * Returns "" when the path is empty or the file does not exist. Otherwise it returns the
     * trimmed file contents, capped at 1023 bytes.
     */
    private static String readEmmcId(String emmcIdPath) {
        String emmcId = "";
        if (TextUtils.isEmpty(emmcIdPath)) {
            Log.d(TAG, "readEmmcId()-->emmcIdPath is null or empty");
            return emmcId;
        }
        File file = new File(emmcIdPath);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // Only indices 0 to 1022 are ever written, so at least the last byte stays zero.
                byte[] buffer = new byte[1024];
                int len = 0;
                // 逐字节读取, 最多读取1023个字节
                do {
                    // Reads one byte at a time and stops at end of file or once 1023 bytes are
                    // stored.
                    int temp = is.read();
                    if (temp == -1) break;
                    buffer[len] = (byte) temp;
                } while (++len < 1023);
                // Decodes the whole 1024-byte buffer, unfilled zero bytes included. Any read error
                // leaves emmcId as "".
                emmcId = new String(buffer, "utf-8");
            } catch (FileNotFoundException e) {
                Log.d(TAG, "readEmmcId()-->FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "readEmmcId()-->IOException: " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "readEmmcId()-->Exception: " + e.getMessage());
            } catch (Throwable t) {
                Log.d(TAG, "readEmmcId()-->Throwable: " + t.getMessage());
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(TAG, "readEmmcId()-->is.close(), IOException: " + e.getMessage());
                    }
                }
            }
            emmcId = emmcId.trim();
        }
        return emmcId;
    }

    /**
     * Each of these returns "" when the property is unset, so getTag never inserts "null" for
     * them.
     */
    private static String getVersionRelease() { return SystemProperties.get("ro.qiku.version.release", ""); }
    private static String getDeviceSerial() { return SystemProperties.get("ro.serialno", ""); }
    private static String getCpuId() { return SystemProperties.get("ro.boot.cpuid", ""); }
}
