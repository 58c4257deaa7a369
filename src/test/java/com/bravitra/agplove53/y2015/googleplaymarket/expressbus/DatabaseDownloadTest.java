/*
 * Drives InitActivity's database check under Robolectric, with MockWebServer acting as the HTTP
 * proxy, so requests to ExpressBusConfig's addresses get the queued responses in order. Each test
 * either serves a zip of an info.db built by TestSupport or writes a file directly into the app's
 * database path. It then reads the dialog message InitActivity shows, or follows the activities it
 * starts. tearDown shuts the server down first so that downloads still running fail fast, and
 * TestSupport.reset then waits for them and closes the databases.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import static com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport.launchNext;
import static com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloadTest {
    MockWebServer server = new MockWebServer();
    File dbFile;

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.proxyTo(server);
        // Set before InitActivity opens so these tests reach the database dialogs; FirstRunTest,
        // which leaves it unset, lands on PermissionNotice instead.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).saveBoolean("B_PERMISSION_NOTICE", false);
        // The path where the app looks for its local info.db; tests that skip the download write
        // here directly.
        dbFile = RuntimeEnvironment.getApplication().getDatabasePath("info.db");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.reset();
    }

    private AlertDialog openInit() {
        Robolectric.buildActivity(InitActivity.class).setup();
        settle(300);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static byte[] zippedInfoDb() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "info.db");
        // Built in the cache dir rather than at dbFile, so the local database stays absent and
        // InitActivity takes the download path.
        TestSupport.writeInfoDb(source, 3);
        return TestSupport.zip(source);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadUnzipsAndOpensMainWithTheRegions() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(zippedInfoDb())));

        AlertDialog missing = openInit();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_alert_db_first), message(missing));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5000);
        // Through a proxy the request line carries the full address, which shows that the first
        // try goes to DB_URL.
        assertEquals("GET " + ExpressBusConfig.DB_URL + " HTTP/1.1", server.takeRequest().getRequestLine());
        assertTrue(new PreferenceHelper(RuntimeEnvironment.getApplication()).getLong("iLocalFileTime") > 0);

        // After unzipping, InitActivity starts itself again; the restarted one finds a valid
        // database, starts MainActivity and finishes.
        InitActivity restarted = (InitActivity) launchNext();
        settle(1000);
        MainActivity main = (MainActivity) launchNext();
        Spinner regions = main.findViewById(R.id.spFirst);
        assertEquals(3, regions.getAdapter().getCount());
        assertEquals("지역1", regions.getAdapter().getItem(0).toString());
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void leavingDuringTheDownloadStartsItAgainOnReturn() throws Exception {
        Buffer zipped = new Buffer().write(zippedInfoDb());
        // The first body trickles at 64 bytes per 100 ms, so the download is still running when
        // the activity is paused and resumed. The second reply serves the whole zip at once.
        server.enqueue(new MockResponse().setBody(zipped.clone()).throttleBody(64, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(zipped));

        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        settle(300);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitRequests(server, 1);
        init.pause().resume();
        settle(10000);
        // Two requests show that resuming dropped the partial download and fetched the file again.
        assertEquals(2, server.getRequestCount());
        assertTrue(launchNext() instanceof InitActivity); // unzipped, then restarted
    }

    @Test
    public void aBrokenArchiveShowsTheUnzipFailDialog() throws Exception {
        byte[] zipped = zippedInfoDb();
        // Serving only the first half of the archive, for example 500 of 1000 bytes, gives a zip
        // that cannot be unpacked, so the unzip-fail dialog appears.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Arrays.copyOf(zipped, zipped.length / 2))));
        openInit().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_alert_unzip_fail),
                message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }

    @Test
    public void httpErrorShowsTheFailDialogAndOtherSiteTriesTheBackup() throws Exception {
        // The 500 answers the first try at DB_URL; the 404 answers the retry that the other-site
        // button sends to DB_URL_BACKUP.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(404));
        openInit().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5000);

        AlertDialog fail = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(message(fail), message(fail).startsWith(RuntimeEnvironment.getApplication().getString(R.string.msg_alert_db_download_fail)));
        // The message ends with the status code and reason phrase of the failed reply.
        assertTrue(message(fail), message(fail).endsWith("Message : 500, Server Error"));
        assertEquals("다시 시도", fail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("종료", fail.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("다른 사이트", fail.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        fail.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(5000);
        // takeRequest returns requests in arrival order: first the failed DB_URL try, then the
        // backup.
        assertTrue(server.takeRequest().getRequestLine().contains(ExpressBusConfig.DB_URL));
        assertTrue(server.takeRequest().getRequestLine().contains(ExpressBusConfig.DB_URL_BACKUP));
    }

    @Test
    public void tooFewRegionsShowTheMissingDialog() {
        // A database with one region gets the same dialog as a missing one, while the three
        // regions served by the download pass.
        TestSupport.writeInfoDb(dbFile, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_alert_db_first), message(openInit()));
    }

    @Test
    public void aFileThatIsNoDatabaseShowsTheRecoveryDialog() throws Exception {
        dbFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dbFile)) {
            // Plain text in place of SQLite data leads to the recovery dialog rather than the
            // first-download one.
            out.write("no database here, just text that is long enough".getBytes());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_alert_db_recovery), message(openInit()));
    }
}
