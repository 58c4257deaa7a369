/*
 * Implements a press-back-twice-to-exit guard for one activity. The first back press shows a
 * reminder toast and records the time. A second press within two seconds cancels the toast and
 * finishes the activity. The toast lives in a static field shared by every instance, so the
 * constructor replaces it with an empty-text toast and showBackToast reuses it by swapping in the
 * message text.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;

public class BackPressExit {
    
    public static String TAG = BackPressExit.class.getSimpleName();
    private long lastBackPressTime = 0;
    private Activity activity;
    public static Toast mToast;

    public BackPressExit(Activity context) {
        this.activity = context;
        mToast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    private void showBackToast() {
        Resources resources = activity.getResources();
        if (mToast == null) {
            mToast = Toast.makeText(activity.getApplicationContext(), resources.getString(R.string
                    .msg_toastBack), Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resources.getString(R.string.msg_toastBack));
        }

        mToast.show();


    }

    public void onBackPressed() {
        // Example: a press at 10000 ms stores 10000; a press at 11500 is not above 12000, so the
        // activity exits; a press at 12500 would show the toast again instead.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showBackToast();
        } else {
            try {
                if (mToast == null) {
                    mToast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
                mToast.cancel();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();

            }
        }
    }


}
