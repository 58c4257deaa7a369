package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {

    public static String TAG = CommonUtil.class.getSimpleName();

    public static Toast mToast;

    /**
     * html 표시
     *
     * @param data
     * @return
     */
    public static Spanned fromHtml(String data) {

        // The two-argument fromHtml exists only from API 24 (N), so older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(data);
        } else {
            return Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY);

        }
    }

    /**
     * @param context
     * @param dp
     * @return
     */
    public static int getDpToPixel(Context context, int dp) {
        // Stays 0 if the conversion throws, so callers get 0 px instead of an exception.
        float v = 0;
        try {
            v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                    .getDisplayMetrics());
        } catch (Exception e) {

        }
        // Truncates instead of rounding: 3 dp at density 1.5 is 4.5 px and becomes 4, and 90 dp at
        // density 2.0 becomes 180.
        return (int) v;
    }

    /**
     * CommonUtil.java
     * <p><b>Version Check</b>: {@link #isGooglePlayServicesAvailable(Context)}</p>
     * Google Play services apk 가 설치 되었는지 알아본다. <br>
     * 설치 되어 있으면 true를 반환하고, 아니면 false 반환한다.
     *
     * @param context
     * @return
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {

        Logger.i(TAG, "CommonUtil.java | isGooglePlayServicesAvailable (line 1673) | = ");
        boolean isGooglePlayServiceAvailable = false;

        try {
            // Returns false when services are missing or outdated, and also when the check throws.
            isGooglePlayServiceAvailable = GoogleApiAvailability.getInstance()
                                                               .isGooglePlayServicesAvailable
                                                                       (context)
                            == ConnectionResult.SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGooglePlayServiceAvailable;
    }

    /**
     * <p><b>Version Check</b>: {@link #objectisEmpty(final Object)}</p>
     * Object 형태가 null 인지 확인, <br>
     * Object 형태가 String, Map, List, Object[]인 경우 empty 인지 확인한다.
     *
     * @param objextParam
     * @return
     */
    public static boolean objectisEmpty(final Object objextParam) {
        if (null == objextParam) {
            return true;
        }

        // A whitespace-only string counts as empty. Types not listed here, such as Set, are never
        // reported empty.
        if (objextParam instanceof String) {
            if (((String) objextParam).trim().length() == 0) {
                return true;
            }
        } else if (objextParam instanceof Map<?, ?>) {
            return ((Map<?, ?>) objextParam).isEmpty();
        } else if (objextParam instanceof List<?>) {
            return ((List<?>) objextParam).isEmpty();
        } else if (objextParam instanceof Object[]) {
            return (((Object[]) objextParam).length == 0);
        }

        return false;
    }

    /**
     * @param activity
     * @param msg      출력 메세지
     */
    public static void showSnackbar(final Activity activity, final String msg, boolean
            bottomMargin, int textMaxLine) {

        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg,
                Snackbar.LENGTH_LONG);

        // 출력 메세지 공간 지정 : satrt
        View snackbarView = snackbar.getView();

        // The cast assumes the Snackbar view sits in a FrameLayout. Any other parent throws
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) snackbarView
                .getLayoutParams());

        if (bottomMargin) {
            // Lifts the Snackbar 90 dp above the bottom edge.
            layoutParams.bottomMargin = CommonUtil.getDpToPixel(activity, 90);
        }
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;//MATCH_PARENT
        snackbarView.setLayoutParams(layoutParams);
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color
                .snackbar_background_color));

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(textMaxLine);

        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * 토스트 표시
     *
     * @param context
     * @param displayValue
     */
    public static void showToast(Context context, String displayValue) {
        // One static toast is reused, so rapid calls replace the text on screen instead of queuing
        // more toasts.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), displayValue, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(displayValue);
        }

        mToast.show();
    }

    /**
     * <p><b>Version Check</b>: {@link #timeChanger(long, String)}</p>
     * 1970/1/1/00:00:01 기준으로 지정해진 시분초를 주어진 포맷으로 변경
     * 예. long 값을 주어 특정 시간을 만든다.
     *
     * @param time
     * @return
     */
    public static String timeChanger(long time, String patternType) {
        // Returned unchanged when the pattern is invalid, so "-1" marks a failure.
        String simpleDateFormat = "-1";
        try {
            SimpleDateFormat spf = new SimpleDateFormat(patternType, java.util.Locale.getDefault());
            simpleDateFormat = spf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return simpleDateFormat;
    }

    /**
     * Version Check: {@link #toUnixTime(String, String)}
     * <p/>
     * 날짜를 기준으로 Unix 시간을 구한다.(milliSeconds)
     *
     * @param date
     * @param patternType
     * @return
     */
    public static long toUnixTime(String date, String patternType) {

        // The value is milliseconds since the epoch. It stays 0 when parsing fails or the date is
        // null.
        long secondsSinceEpoch = 0;

        try {
            // Parsing uses Locale.KOREA while timeChanger formats with the default locale, so
            // month or weekday names may not round-trip.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patternType, Locale.KOREA);
            Date d = simpleDateFormat.parse(date);
            secondsSinceEpoch = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secondsSinceEpoch;
    }

    /**
     * 항상 빈 문자열을 반환한다.
     *
     * @param obj
     * @param isPrint
     */
    public static String printVo(Object obj, boolean isPrint) {
        return "";
    }
}
