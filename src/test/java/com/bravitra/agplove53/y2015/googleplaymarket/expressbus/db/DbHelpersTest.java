/*
 * Checks the two SQLite helpers against databases built inside the test: InfoDbHelper lists
 * regions and terminals from info.db, and UserDbHelper stores notices and hands back the unread
 * ones. TestSupport.reset runs after every test.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.Notice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {
    Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void infoDbListsRegionsAndTerminalsByPrefix() {
        // a file without the tables lists nothing
        context.getDatabasePath("info.db").getParentFile().mkdirs();
        SQLiteDatabase empty = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("info.db"), null);
        empty.setVersion(1);
        empty.close();
        // An info.db that opens but has no tables must give empty lists rather than an exception.
        assertEquals(0, InfoDbHelper.getInstance(context).getMaster().size());
        assertEquals(0, InfoDbHelper.getInstance(context).getDetail("1").size());
        // The helper is closed before writeInfoDb rewrites the file; the queries below then see
        // the new tables.
        InfoDbHelper.getInstance(context).close();

        TestSupport.writeInfoDb(context.getDatabasePath("info.db"), 2);
        InfoDbHelper info = InfoDbHelper.getInstance(context);
        List<CodeName> regions = info.getMaster();
        assertEquals("11", regions.get(0).getCode());
        assertEquals("지역2", regions.get(1).getName());

        // getDetail matches terminal codes by prefix: "1" finds four and "12" only two. Names come
        // as a leading space, the bracketed code, then the name.
        List<CodeName> terminals = info.getDetail("1");
        assertEquals(4, terminals.size());
        assertEquals(" [ 1101 ] 가터미널1", terminals.get(0).getName());
        assertEquals("1201", terminals.get(1).getCode());
        assertEquals(2, info.getDetail("12").size());
        // Text that is not SQL must not throw, or the test fails.
        info.queryExcute("not sql at all");
    }

    @Test
    public void unreadNoticesNewestFirstAndReadOnesLeave() {
        UserDbHelper users = UserDbHelper.getInstance(context);
        for (int i = 1; i <= 4; i++) users.insertNotice("공지" + i, "본문" + i, "");
        // Four notices are inserted but only three come back, newest first, while selectNoticeList
        // below counts five rows.
        List<Notice> unread = users.selectNotice();
        assertEquals(3, unread.size());
        assertEquals("공지4", unread.get(0).getTitle());
        assertEquals("N", unread.get(0).getReadYn());
        assertEquals(5, users.selectNoticeList().size());

        // Marking the newest one read moves 공지3 to the front and leaves 공지1 third.
        users.updateNotice(unread.get(0).getId(), "");
        assertEquals("공지3", users.selectNotice().get(0).getTitle());
        assertEquals("공지1", users.selectNotice().get(2).getTitle());
        users.queryExcute("delete from nowhere");
    }
}
