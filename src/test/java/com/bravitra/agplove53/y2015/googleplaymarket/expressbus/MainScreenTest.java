/*
 * Opens MainActivity on a database with two regions and one unread notice. It then checks the two
 * tabs, the notice popup and its Read button, the notice-list button and the two-step back exit.
 * tearDown waits for the background store check and closes the database helpers so the next test
 * starts fresh.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void mainScreenShowsTabsNoticesAndExitsOnTwoBacks() throws Exception {
        TestSupport.writeInfoDb(RuntimeEnvironment.getApplication().getDatabasePath("info.db"), 2);
        UserDbHelper users = UserDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Inserted unread, so the notice query in onCreate returns it and a popup is started.
        users.insertNotice("운행 안내", "설 연휴 증차", "http://notice.example/1");
        // the store check runs in the background; with the store page out of reach it tells nothing
        new PreferenceHelper(RuntimeEnvironment.getApplication()).saveBoolean("APP_UPDATE", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the background store check and the main-thread work run before the screen is read.
        TestSupport.settle(500);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("노선", tabs.getTabAt(0).getText().toString());
        assertEquals("즐겨찾기", tabs.getTabAt(1).getText().toString());

        // the unread notice pops up; Read marks it read
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(Notice.class.getName(), popup.getComponent().getClassName());
        assertEquals("운행 안내", popup.getStringExtra("TITLE"));
        Notice notice = Robolectric.buildActivity(Notice.class, popup).setup().get();
        notice.findViewById(R.id.btnRead).performClick();
        ((Thread) notice.readThread).join();
        TestSupport.settle(200);
        assertTrue(notice.isFinishing());
        // With its only unread notice marked read, the query that drove the popup now returns
        // nothing.
        assertTrue(users.selectNotice().isEmpty());

        main.findViewById(R.id.btnNotice).performClick();
        assertEquals(NoticeList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // The first back press only warns with a toast.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
