/*
 * Receives Firebase Cloud Messaging events. A new registration token is posted, on a background
 * pool thread, to a push registry server along with a region taken from the app's package name.
 * Each incoming message is logged, and then handleMessage acts on its URL-decoded comboType field.
 * Depending on that field, a message stores a notice in the user database, shows a notification
 * that opens InitActivity, runs a list of queries against the user or info database, or saves an
 * update flag in preferences. Failures on these paths are caught and printed rather than passed
 * back to the messaging framework.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.InitActivity;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.InfoDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.notification.NotificationUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;

import lib.task.async.BackgroundTask;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**************************************************************
     * 새 FCM 등록 토큰을 받으면 서버에 등록한다.
     * *************************************************************/
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            Logger.info(TAG, "MyFirebaseInstanceIDService.java | Refreshed FCM getToken received");
            Logger.info(TAG, "MyFirebaseInstanceIDService.java | onTokenRefresh (line 54) | = 운영환경에서는 FCM을 등록한다.");
            // The upload runs asynchronously, so onNewToken returns before the server answers.
            registerToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerToken(String fcmId) {
        new RegisterTokenTask().executeOnExecutor(BackgroundTask.getThreadPoolExecutor(), fcmId);
    }

    /**
     * Takes the token as params[0] and returns nothing; the server's reply is only logged.
     */
    private class RegisterTokenTask extends BackgroundTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            // A new client is built for each upload, with 5-second connect, write and read
            // timeouts, so a stalled server ends the attempt after about 5 seconds in any one
            // phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .build();

            Request.Builder bulider = new Request.Builder();
            // noStore keeps the registration response out of any HTTP cache.
            bulider.cacheControl(new CacheControl.Builder().noStore().build());
            bulider.addHeader("Content-Type", "text/html; charset=UTF-8");
            bulider.url("http://push-registry.example/fcm/fcm_common_reg.php");

            // 패키지명의 마지막 부분을 지역 구분값으로 사용한다.
            String REGION = "testbus";
            try {
                String packageName = getPackageName();
                // The region is the text after the last dot, so a package "a.b.c" gives "c". With
                // no dot, or if getPackageName throws, the default assigned above is kept.
                if (packageName.lastIndexOf(".") != -1) {
                    REGION = packageName.substring(packageName.lastIndexOf(".") + 1);
                }
                Logger.info(TAG, "오후 2:33_95_doInBackground=" + REGION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The server receives two url-encoded form fields, region and fcm_id, in the POST
            // body.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("region", REGION)
                    .add("fcm_id", params[0]);
            bulider.post(formBuilder.build());

            // The call runs synchronously on this worker thread and is recorded by Firebase
            // Performance Monitoring. Try-with-resources closes the response and its body.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(bulider.build()))) {
                int responseCode = response.code();

                // isSuccessful accepts any 2xx code. Other codes are thrown into the catch below,
                // which only logs them, and the upload is not retried.
                if (!response.isSuccessful()) {
                    throw new Exception("HTTP 상태 코드가 200이 아님 : " + responseCode);
                }

                String responseBody = response.body().string();
                Logger.info(TAG, "오후 2:27_93_doInBackground=" + responseBody);

            } catch (Exception e) {
                Logger.info(TAG, "2018-06-11_오후 4:29_168=알수없는 오류 발생");
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                Logger.info(TAG, "2018-06-11_오후 4:29_171=OutOfMemoryError 오류 발생" + e.getMessage());
            }

            return null;
        }
    }

    /**************************************************************
     * FCM 메시지를 받으면 데이터 내용을 로그로 남기고 comboType 에 따라 처리한다.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Values are logged raw, before URL decoding. A key absent from the data map is logged as
        // null.
        Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived (line 43) | onMessageReceived");
        try {
            Logger.info(TAG, "MyFirebaseMessagingService.java | From: " + remoteMessage.getFrom());
            Logger.info(TAG, "MyFirebaseMessagingService.java | Message data remoteMessage.getData().size() : " + remoteMessage.getData().size());

            if (remoteMessage.getData().size() > 0) {
                Logger.info(TAG, "MyFirebaseMessagingService.java | Message data payload: " + remoteMessage.getData());
            }

            if (remoteMessage.getNotification() != null) {
                Logger.info(TAG, "MyFirebaseMessagingService.java | Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            Logger.info(TAG, "#########################################################################################");
            Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived 0 toString=" + remoteMessage.getData().toString());
            Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived 1 title=" + remoteMessage.getData().get("title"));
            Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived 2 content=" + remoteMessage.getData().get("content"));
            Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived 3 url=" + remoteMessage.getData().get("url"));
            Logger.info(TAG, "MyFirebaseMessagingService.java | onMessageReceived 4 comboType=" + remoteMessage.getData().get("comboType"));
            Logger.info(TAG, "#########################################################################################");

            // Exceptions from handleMessage that its own branches do not catch, such as in the
            // notification branch, end up in the catch below.
            handleMessage(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * comboType 값에 따라 처리한다.
     * Y: 공지 저장, N: 알림 표시, Q: 사용자 DB 쿼리 실행, Q1: 정보 DB 쿼리 실행, UY/UN: 앱 업데이트 여부 저장
     */
    private void handleMessage(RemoteMessage remoteMessage) {
        try {
            URLDecoder.decode(remoteMessage.getData().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each field is decoded in its own try, so one bad field does not block the others; on
        // failure the field stays "". Decoding also turns '+' into a space, so "a%20b+c" becomes
        // "a b c".
        String title = "";
        try {
            title = URLDecoder.decode((String) remoteMessage.getData().get("title"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String content = "";
        try {
            content = URLDecoder.decode((String) remoteMessage.getData().get("content"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "";
        try {
            url = URLDecoder.decode((String) remoteMessage.getData().get("url"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String comboType = "";
        try {
            comboType = URLDecoder.decode((String) remoteMessage.getData().get("comboType"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } // end try-catch

        // comboType must match exactly and is case-sensitive. An empty or unknown value falls
        // through to the final else.
        if ("Y".equals(comboType)) {
            Logger.info(TAG, "MyFirebaseMessagingService.java |  YYYYYYYYYYYYYYYYYYY");
            try {
                UserDbHelper.getInstance(this).insertNotice(title, content, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("N".equals(comboType)) {
            Logger.info(TAG, "MyFirebaseMessagingService.java |  NNNNNNNNNNNNNNNNNNNNNNN");
            // The same number serves as both the channel id (as a string) and the notification id,
            // so a new N message replaces the notification shown before it.
            final int SAVE_DB = 999991235;
            // Channels exist only from Android 8.0 (API 26); on older versions NotificationCompat
            // ignores the channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtil.userFcmCreateNotificationChannel(this, String.valueOf(SAVE_DB));
            }

            Intent intent = new Intent(this, InitActivity.class);
            // If InitActivity is already in the task, activities above it are closed when the
            // notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, String.valueOf(SAVE_DB))
                    .setAutoCancel(true) //터치 시 알림 삭제 동작.
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(content);

            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(SAVE_DB, notificationBuilder.build());
        } else if ("Q".equals(comboType)) {
            Logger.info(TAG, "MyFirebaseMessagingService.java | DbUser QQQQQQQQQ ");

            try {
                Logger.info(TAG, "MyFirebaseMessagingService.java | DbUser QQQQQQQQQ queryExcute ok ");
                // 내용은 ^^^ 로 구분된 쿼리 목록이다.
                String[] arr = content.split("\\^\\^\\^");

                Logger.info(TAG, "MyFirebaseMessagingService.java | DbUser ** sendNotification arr.length # :" + arr.length);
                for (int i = 0; i < arr.length; i++) {
                    try {
                        Logger.info(TAG, "MyFirebaseMessagingService.java | DbUser ** sendNotification # :" + i + " :");
                        UserDbHelper.getInstance(this).queryExcute(arr[i]);
                    } catch (Exception e) {
                    } // end try-catch
                } // end for
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Q1".equals(comboType)) {
            Logger.info(TAG, "MyFirebaseMessagingService.java | DbInfo Q1Q1Q1Q1Q1Q1 ");

            try {
                // Same splitting and per-piece handling as the Q branch, but the queries go to the
                // info database.
                String[] arr = content.split("\\^\\^\\^");

                Logger.info(TAG, "MyFirebaseMessagingService.java | DbInfo ** sendNotification arr.length # :" + arr.length);
                for (int i = 0; i < arr.length; i++) {
                    try {
                        Logger.info(TAG, "MyFirebaseMessagingService.java | DbInfo ** sendNotification # :" + i + " :");
                        InfoDbHelper.getInstance(this).queryExcute(arr[i]);
                    } catch (Exception e) {
                    } // end try-catch
                } // end for
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("UY".equals(comboType) || "UN".equals(comboType)) {
            Logger.info(TAG, "MyFirebaseMessagingService.java | comboType=" + comboType);

            boolean isUpdate = false;
            try {

                // After both assignments, isUpdate is true for UY and false for UN; only these two
                // values reach this branch. The result is stored under APP_UPDATE.
                isUpdate = "UY".equals(comboType) ? true : false;
                isUpdate = "UN".equals(comboType) ? false : true;
                new PreferenceHelper(this).saveBoolean("APP_UPDATE", isUpdate);
                // Reads the flag back only to log what was stored.
                Logger.info(TAG, "MyFirebaseMessagingService.java | sendNotification (line 194) | APP_UPDATE=" + new PreferenceHelper(this).getBoolean("APP_UPDATE",false));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // This also covers a missing comboType key, whose decode failure leaves the value "".
            Logger.info(TAG, "MyFirebaseMessagingService.java |  comboType 값이 없으므로 아무 작업도 하지 않는다..");
        }

        Logger.info(TAG, "MyFirebaseMessagingService.java |  ok");

    }
}
