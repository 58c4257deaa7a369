/*
 * Checks the util package on Robolectric's application context. Covered are version comparison
 * against the installed app, CommonUtil's conversions, emptiness rules and snackbar,
 * PreferenceHelper defaults and object files, and ZipExtractor on real archives written in the
 * test. The last test builds a Firebase ComponentRuntime by hand to see how the user agent string
 * joins library versions.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void versionsCompareAgainstTheInstalledOne() {
        // installed versionName is 1.0.0
        assertTrue(VersionComparer.getMarketVersion(context, "1.0.1"));
        // Only a newer plain version gives true; v1.0.0-beta, an older version and null all give
        // false.
        assertFalse(VersionComparer.getMarketVersion(context, "v1.0.0-beta"));
        assertFalse(VersionComparer.getMarketVersion(context, "0.9.9"));
        assertFalse(VersionComparer.getMarketVersion(context, null));
        // the store page is out of reach here
        assertFalse(MarketVersionChecker.getMarketVersion(context));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void commonUtilRules() {
        // hdpi is 1.5 density, so 3 dp is 4.5 px; the result 4 shows the fraction is dropped, not
        // rounded.
        assertEquals(4, CommonUtil.getDpToPixel(context, 3));
        assertTrue(CommonUtil.objectisEmpty(null));
        // A string of only whitespace counts as empty, the same as null.
        assertTrue(CommonUtil.objectisEmpty(" \t"));
        assertFalse(CommonUtil.objectisEmpty("a"));
        // Empty maps, lists and arrays count as empty by their size.
        assertTrue(CommonUtil.objectisEmpty(new HashMap<String, String>()));
        assertTrue(CommonUtil.objectisEmpty(new ArrayList<String>()));
        assertTrue(CommonUtil.objectisEmpty(new String[0]));
        assertFalse(CommonUtil.objectisEmpty(new HashSet<String>()));
        // Text that cannot be parsed gives 0 instead of an exception.
        assertEquals(0, CommonUtil.toUnixTime("not a date", "yyyyMMddHHmmss"));
        // An unusable pattern gives "-1".
        assertEquals("-1", CommonUtil.timeChanger(0, "qqq"));
        assertFalse(CommonUtil.isGooglePlayServicesAvailable(context));

        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonUtil.showSnackbar(activity, "3 건", true, 3);
        // The snackbar is shown through the main looper, so the looper is idled before the text
        // view is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals("3 건", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void preferencesAndObjectFiles() {
        PreferenceHelper prefs = new PreferenceHelper(context);
        // Missing keys give false, 0, 0 and null, by type.
        assertFalse(prefs.getBoolean("missing"));
        assertEquals(0, prefs.getInt("missing"));
        assertEquals(Long.valueOf(0), prefs.getLong("missing"));
        assertNull(prefs.getString("missing"));
        prefs.saveString("name", "서울");
        // clear removes the values saved before it.
        prefs.clear();
        assertNull(prefs.getString("name"));

        PreferenceHelper.writeObjectToFile(context, new ArrayList<>(Arrays.asList("a", "b")), "saved");
        // An object written to a named file reads back equal. After deleteObjectFromFile returns
        // true, reading gives null.
        assertEquals(Arrays.asList("a", "b"), PreferenceHelper.readObjectFromFile(context, "saved"));
        assertTrue(PreferenceHelper.deleteObjectFromFile(context, "saved"));
        assertNull(PreferenceHelper.readObjectFromFile(context, "saved"));
    }

    @Test
    public void zipEntriesAreUnpackedButNoneLeavesTheTarget() throws Exception {
        File dir = new File(context.getCacheDir(), "zip");
        File zip = new File(context.getCacheDir(), "test.zip");
        byte[] data = new byte[1000];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry name points one folder above the target, and the test expects nothing to
            // be written there.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(data);
            ZipEntry stored = new ZipEntry("info.db");
            CRC32 crc = new CRC32();
            crc.update(data);
            // ZipOutputStream requires size and CRC to be set on a STORED entry before its data is
            // written.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(data.length);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(data);
        }
        ZipExtractor extractor = new ZipExtractor(zip.getPath(), dir.getPath());
        extractor.unZipStart();
        // unZipStart returns without waiting for the work, so the test polls isUnzipWork for up to
        // five seconds.
        for (int i = 0; i < 500 && !extractor.isUnzipWork(); i++) Thread.sleep(10);
        assertTrue(extractor.isUnzipWork());
        assertEquals(1000, new File(dir, "info.db").length());
        assertFalse(new File(context.getCacheDir(), "outside.txt").exists());
        // Info ends on info.db at 100 percent.
        assertEquals("info.db", extractor.Info.getName());
        assertEquals(100, extractor.Info.getFileSizePersent());

        // folders are made, listed or not; the total is the unpacked size
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/deeper/more.txt"));
            out.write(data);
        }
        extractor = new ZipExtractor(zip.getPath(), dir.getPath());
        extractor.unZipStart();
        for (int i = 0; i < 500 && !extractor.isUnzipWork(); i++) Thread.sleep(10);
        // Creating the unlisted sub/deeper folder must not mark the run as failed.
        assertFalse(extractor.isUnzipFailed());
        assertEquals(1000, new File(dir, "sub/deeper/more.txt").length());
        assertEquals(100, extractor.Info.getTotalsizePersent());
    }

    @Test
    public void userAgentListsTheContainersLibrariesThenTheGlobalOnes() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(), DefaultUserAgentPublisher.component(),
                LibraryVersionComponent.create("fire-core", "20.0.0"), LibraryVersionComponent.create("fire-fcm", "22.0.0"));
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        // The parts are space-separated name/version pairs, sorted so the check does not depend on
        // their order.
        String[] parts = publisher.getUserAgent().split(" ");
        Arrays.sort(parts);
        assertEquals(Arrays.asList("fire-core/20.0.0", "fire-fcm/22.0.0"), Arrays.asList(parts));
        // A version registered globally after the publisher was made still shows, after the
        // container's own libraries.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("kotlin", "1.7.10");
        // The actual string is passed as the failure message, so a mismatch shows what came back.
        assertTrue(publisher.getUserAgent(), publisher.getUserAgent().matches("fire-\\S+ fire-\\S+ kotlin/1.7.10"));
    }
}
