package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.InfoDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.task.async.BackgroundTask;
import okhttp3.mockwebserver.MockWebServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: run the main looper while background tasks work, follow started activities. */
public class TestSupport {
    /** Runs the main looper (advancing its clock) for up to maxMs of real time, until no task is pending. */
    public static void settle(long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ThreadPoolExecutor pool = BackgroundTask.getThreadPoolExecutor();
            boolean busy = pool.getCompletedTaskCount() < pool.getTaskCount() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the server has had the given number of requests (at most 10 s), and the replies to it are due. */
    public static void awaitRequests(MockWebServer server, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.getRequestCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the app started last, as the system would; null when none was started. */
    public static Activity launchNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Routes the app's http:// requests through the given server, as a proxy. */
    public static void proxyTo(MockWebServer server) {
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Lets the background tasks that a test left running end (shut its servers down first), then forgets the proxy and the databases. */
    public static void reset() {
        settle(15000);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (InfoDbHelper.infoInstance != null) InfoDbHelper.infoInstance.close();
        if (UserDbHelper.userInstance != null) UserDbHelper.userInstance.close();
    }

    /** Writes an info.db with InfoDbHelper's master and detail tables: regions "1i" with terminals "1i01", "1i02". */
    public static void writeInfoDb(File file, int regions) {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE master ( code TEXT, name TEXT, PRIMARY KEY(code))");
        db.execSQL("CREATE TABLE detail ( terminalCode TEXT, nameKor TEXT, nameEng TEXT, latX NUMERIC, longY NUMERIC,"
                + " addressType TEXT, address TEXT, terminalType TEXT, PRIMARY KEY(terminalCode))");
        for (int i = 1; i <= regions; i++) {
            db.execSQL("INSERT INTO master VALUES (?, ?)", new Object[] {"1" + i, "지역" + i});
            db.execSQL("INSERT INTO detail (terminalCode, nameKor) VALUES (?, ?)", new Object[] {"1" + i + "02", "나터미널" + i});
            db.execSQL("INSERT INTO detail (terminalCode, nameKor) VALUES (?, ?)", new Object[] {"1" + i + "01", "가터미널" + i});
        }
        db.setVersion(1);
        db.close();
    }

    public static byte[] zip(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); FileInputStream in = new FileInputStream(file)) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            in.transferTo(zip);
        }
        return out.toByteArray();
    }
}
