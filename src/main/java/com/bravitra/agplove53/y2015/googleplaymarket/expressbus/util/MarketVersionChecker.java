/*
 * Decides whether the app's Play Store listing advertises a newer version than the installed one.
 * It downloads the listing page and parses it with Jsoup. It then takes the first text, inside
 * elements with one CSS class, that fits a four-part version pattern. That text is compared part
 * by part with the installed versionName. Every failure, from the request to the parsing, is
 * caught and reported as false, so true means a higher market version was actually found.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.network.HttpRequestUtil;

public class MarketVersionChecker {

    public static String TAG = MarketVersionChecker.class.getSimpleName();

    /**
     * <p><b>Version Check</b>: {@link #getMarketVersion(Context)}</p>
     * Google Play Store~ 마켓 버전 비교 <br>
     * 1. 로컬 버전보다 플레이스토어 버전이 높을 경우 : True<br>
     * 2. 로컬버전 = or > 플스버전 : False<br>
     *
     * @return
     */
    public static boolean getMarketVersion(Context context) {

        // The hl=en parameter asks for the English version of the listing page.
        String VERSION_CHECK_URL = "https://play" + ".google.com/store/apps/details?id=" +
                context.getPackageName() + "&hl=en";

        boolean bVersionCheck = false;

        String res = null;

        try {
            res = HttpRequestUtil.getOkHttpClient(
                    3
                    , VERSION_CHECK_URL
                    , null
                    , null
                    , null
                    , null);

            //google play web scraping
            Document doc = Jsoup.parse(res);
            // If no element carries this class, the list is empty, sMarketVersion stays "" and the
            // check below throws into the false path.
            Elements data = doc.getElementsByClass("htlgb");

            String sMarketVersion = "";
            int[] iMarketVersion = new int[4];

            int dataSize = data.size();
            for (int i = 0; i < dataSize; i++) {
                String str = data.get(i).text().trim();

                // Needs four digits, then three single digits, with one character of any kind
                // between each group, e.g. "2015.1.2.3"; the first matching text wins.
                if (Pattern.matches("^[0-9]{4}.[0-9]{1}.[0-9]{1}.[0-9]{1}$", str)) {
                    sMarketVersion = str;
                    break;
                }
            }

            if (sMarketVersion.length() < 1) {
                throw new Exception("마켓 버전 sMarketVersion.length가 1보다 작음");
            }

            // Fills at most four slots; a fifth token indexes past the array and a non-numeric
            // token throws NumberFormatException, and both end in the outer catch returning false.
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

            // If the package lookup throws, sDeviceVersion stays empty and the length check below
            // sends control to the outer catch, giving false.
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                sDeviceVersion = packageInfo.versionName;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sDeviceVersion.length() < 1) {
                throw new Exception("디바이스 버전 sDeviceVersion.length가 1보다 작음");
            }

            // Parsed like the market version; missing parts stay 0, so "2015.1.2" becomes
            // [2015,1,2,0].
            tokens = new StringTokenizer(sDeviceVersion, ".");
            idx = 0;
            while (tokens.hasMoreElements()) {
                String tokenString = tokens.nextToken();

                if (tokenString.length() > 0) {
                    iDeviceVersion[idx] = Integer.valueOf(tokenString);
                }

                idx++;
            }


            // The first differing part decides. Example: market [2015,1,3,0] and device
            // [2015,1,2,9] tie on parts 0 and 1, and 3 > 2 at part 2 gives true. Equal arrays run
            // all four steps and leave false.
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
                    , "확인MarketVersion.java | getMarketVersion| bVersionCheck=" +
                            bVersionCheck);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(TAG, "확인MarketVersion.java =오류 발생");


        }

        Logger.i(TAG, "확인MarketVersion.java" + (bVersionCheck ?
                "로컬버전 보다 마켓버전이 높음 [메시지 나옴]" : "로컬버전이 마켓버전과 동일하거나 낮음"));

        return bVersionCheck;

    }


}
