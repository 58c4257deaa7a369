/*
 * Feeds data messages straight into MyFirebaseMessagingService and checks what each comboType
 * value changes: unread notices in UserDbHelper, the region list in InfoDbHelper, the APP_UPDATE
 * preference or a posted notification. A new token is checked against a mock registry reached
 * through TestSupport.proxyTo. The NotificationUtil channel and foreground calls are checked on
 * the same service. setUp builds the service and the helpers over it, and tearDown resets shared
 * state through TestSupport.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.InfoDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.notification.NotificationUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    MyFirebaseMessagingService service;
    UserDbHelper users;
    PreferenceHelper prefs;
    NotificationManager notifications;

    @Before
    public void setUp() {
        // Robolectric runs the service's onCreate, so it can serve as the Context for both helpers
        // and the notification manager.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        users = UserDbHelper.getInstance(service);
        prefs = new PreferenceHelper(service);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * Title, content and url are sent URL-encoded in UTF-8, and the tests expect the original text
     * back. That means the '%' in one content and the '&' and '=' in the url must survive
     * decoding.
     */
    private void receive(String comboType, String title, String content) throws Exception {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("comboType", comboType)
                .addData("title", URLEncoder.encode(title, "UTF-8"))
                .addData("content", URLEncoder.encode(content, "UTF-8"))
                .addData("url", URLEncoder.encode("http://notice.example/?a=1&b=2", "UTF-8"))
                .build());
    }

    @Test
    public void yStoresAnUnreadNotice() throws Exception {
        receive("Y", "휴게소 안내", "내용 100% 확인");
        assertEquals("휴게소 안내", users.selectNotice().get(0).getTitle());
        assertEquals("내용 100% 확인", users.selectNotice().get(0).getContent());
        assertEquals("http://notice.example/?a=1&b=2", users.selectNotice().get(0).getUrl());
    }

    @Test
    public void eachComboTypeDoesItsOwnWork() throws Exception {
        receive("N", "알림 제목", "알림 본문");
        // Type N posts exactly one notification, titled with the decoded title, on a channel with
        // this fixed id.
        assertNotNull(notifications.getNotificationChannel("999991235"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("알림 제목", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // Type Q runs each '^^^'-separated statement on the notice store. The bad statement in the
        // middle does not stop the last one, and q2, added later, is listed first.
        receive("Q", "", "insert into Notice (title, readYn) values ('q1', 'N')^^^bad sql^^^insert into Notice (title, readYn) values ('q2', 'N')");
        assertEquals("q2", users.selectNotice().get(0).getTitle());
        assertEquals("q1", users.selectNotice().get(1).getTitle());

        // Type Q1 runs its content on the info database instead, so the new region shows up in
        // getMaster.
        receive("Q1", "", "insert into master values ('99', '제주')");
        boolean found = false;
        for (CodeName region : InfoDbHelper.getInstance(service).getMaster()) found |= "99".equals(region.getCode());
        assertTrue(found);

        // UY sets APP_UPDATE and UN clears it. An unknown type changes neither the flag nor the
        // notices, since the unread count stays at two.
        receive("UY", "", "");
        assertTrue(prefs.getBoolean("APP_UPDATE"));
        receive("other", "", "insert into Notice (title, readYn) values ('q3', 'N')");
        assertTrue(prefs.getBoolean("APP_UPDATE"));
        assertEquals(2, users.selectNotice().size());
        receive("UN", "", "");
        assertFalse(prefs.getBoolean("APP_UPDATE"));
    }

    @Test
    public void newTokenIsPostedToThePushRegistry() throws Exception {
        MockWebServer registry = new MockWebServer();
        registry.enqueue(new MockResponse().setBody("OK 1"));
        registry.start();
        TestSupport.proxyTo(registry);
        try {
            service.onNewToken("token-123");
            // takeRequest returns null if no request arrives within five seconds, which then fails
            // the next line. The absolute URL in the request line is the form a request takes when
            // it is sent through a proxy.
            RecordedRequest request = registry.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("POST http://push-registry.example/fcm/fcm_common_reg.php HTTP/1.1", request.getRequestLine());
            // The body is form-encoded with a fixed region value and the new token.
            assertEquals("region=expressbus&fcm_id=token-123", request.getBody().readUtf8());
        } finally {
            registry.shutdown();
        }
    }

    @Test
    public void notificationChannelIsMadeOnceDeletedAndUsedInTheForeground() {
        NotificationUtil.userFcmCreateNotificationChannel(service, "7");
        notifications.getNotificationChannel("7").setName("renamed");
        // Making the channel again with the same id still leaves one channel, not two.
        NotificationUtil.userFcmCreateNotificationChannel(service, "7");
        assertEquals(1, notifications.getNotificationChannels().size());

        // The service enters the foreground with the given notification id and a fixed progress
        // text.
        NotificationUtil.userStartForeground(service, "7", 70);
        assertEquals(70, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("데이터를 처리하는 중입니다.", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        NotificationUtil.userdeleteNotificationChannel(service, "7");
        assertNull(notifications.getNotificationChannel("7"));
    }
}
