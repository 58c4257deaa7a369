/*
 * Compares a version string given by the caller with the installed app's versionName, returning
 * true only when the given one is higher. Both strings have ASCII letters and hyphens removed, are
 * split on dots into up to four integers and compared from the first part onward. Any parsing or
 * lookup failure is caught and yields false. Unlike MarketVersionChecker, it performs no network
 * request.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.StringTokenizer;

public class VersionComparer {

    public static String TAG = VersionComparer.class.getSimpleName();

    /**
     * <p><b>Version Check</b>: {@link #getMarketVersion(Context, String)}</p>
     * Google Play Store~ 마켓 버전 비교 <br>
     *
     * @param context
     * @return <p>true = if 로컬 버전보다 플레이스토어 버전이 높을 경우</p>
     * <p>false = if 로컬버전 = or > 플스버전</p>
     */
    public static boolean getMarketVersion(Context context , String marketVersion) {

        boolean bVersionCheck = false;

        try {
            // Example: "1.2.3-beta" becomes "1.2.3". A null marketVersion throws here and ends in
            // the outer catch with false.
            marketVersion = marketVersion.replaceAll("[a-zA-Z]|-", "");

            int[] iMarketVersion = new int[4];

            String sMarketVersion = marketVersion;

            if (sMarketVersion.length() < 1) {
                throw new Exception("마켓 버전 sMarketVersion.length가 1보다 작음");
            }

            // StringTokenizer yields no empty tokens, so "1..2" reads as [1,2,0,0]. More than four
            // parts overflow the array, and characters other than digits and dots cause
            // NumberFormatException; both paths return false.
            StringTokenizer tokens = new StringTokenizer(sMarketVersion, ".");
            int idx = 0;
            while (tokens.hasMoreElements()) {
                String tokenString = tokens.nextToken();

                if (tokenString.length() > 0) {
                    iMarketVersion[idx] = Integer.valueOf(tokenString);
                }

                idx++;
            }


            int[] iDeviceVersion = new int[4];
            String sDeviceVersion = "";

            // If the lookup throws, sDeviceVersion stays empty, and the length check below throws
            // so the method returns false.
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                sDeviceVersion = packageInfo.versionName;

                sDeviceVersion = sDeviceVersion.replaceAll("[a-zA-Z]|-", "");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sDeviceVersion.length() < 1) {
                throw new Exception("디바이스 버전 sDeviceVersion.length가 1보다 작음");
            }

            tokens = new StringTokenizer(sDeviceVersion, ".");
            idx = 0;
            while (tokens.hasMoreElements()) {
                String tokenString = tokens.nextToken();

                if (tokenString.length() > 0) {
                    iDeviceVersion[idx] = Integer.valueOf(tokenString);
                }

                idx++;
            }


            // Parts compare as numbers, not text. Example: market "1.10" gives [1,10,0,0] and
            // device "1.9.5" gives [1,9,5,0]; part 1 has 10 > 9, so the result is true.
            for (int i = 0; i < 4; i++) {
                if (iMarketVersion[i] > iDeviceVersion[i]) {

                    bVersionCheck = true;
                    break;

                } else if (iMarketVersion[i] < iDeviceVersion[i]) {

                    break;
                }
            }

            Logger.i(TAG
                    , "확인MarketVersion.java" + " | getMarketVersion| 마켓버전 " +
                            "iMarketVersion= " +
                            Arrays.toString(iMarketVersion));

            Logger.i(TAG
                    , "확인MarketVersion.java" + " | getMarketVersion| 디바이스버전 " +
                            "iDeviceVersion= " + Arrays.toString(iDeviceVersion));

            Logger.i(TAG
                    , "확인MarketVersion.java" + " | getMarketVersion| bVersionCheck=" +
                            bVersionCheck);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(TAG, "확인MarketVersion.java =오류 발생");
        }

        // Runs after the catch as well, so a failed comparison is logged here with its false
        // result.
        Logger.i(TAG, "확인MarketVersion.java" + (bVersionCheck ?
                " 로컬버전 보다 마켓버전이 높음 [메시지 나옴] ▲▲▲" : " 로컬버전이 마켓버전과 동일하거나 낮음 ▼▼▼"));

        return bVersionCheck;
    }
}
