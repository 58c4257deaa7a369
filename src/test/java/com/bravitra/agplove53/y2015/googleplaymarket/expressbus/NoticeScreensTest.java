/*
 * Checks the notice list and the notice popup. The list loads on its own thread and shows one
 * expandable group per notice, with a child holding the content and link. It shows a message when
 * there are no notices, and its back button returns to MainActivity. The popup shows the link and
 * the joined date and time, and closes on its button.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private NoticeList openList() throws Exception {
        NoticeList list = Robolectric.buildActivity(NoticeList.class).setup().get();
        ((Thread) list.loadThread).join();
        TestSupport.settle(200);
        return list;
    }

    @Test
    public void noticeListShowsEveryNoticeNewestFirstAndGoesBack() throws Exception {
        UserDbHelper.getInstance(RuntimeEnvironment.getApplication()).insertNotice("새 노선", "부산-대전 신설", "http://notice.example/2");
        NoticeList list = openList();
        ExpandableListView listView = list.findViewById(R.id.recyclerView);
        // Two groups after one insert, with "2." on the newest, show that the user database
        // already holds one notice and that the list puts the newest first.
        assertEquals(2, listView.getExpandableListAdapter().getGroupCount());
        View group = listView.getExpandableListAdapter().getGroupView(0, false, null, listView);
        assertEquals("새 노선", ((TextView) group.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("2.", ((TextView) group.findViewById(R.id.tvId)).getText().toString());
        View child = listView.getExpandableListAdapter().getChildView(0, 0, true, null, listView);
        assertEquals("부산-대전 신설", ((TextView) child.findViewById(R.id.tvContent)).getText().toString());
        // The link row puts a label before the address; trim removes any spaces around the text.
        assertEquals("링크 연결 : http://notice.example/2", ((TextView) child.findViewById(R.id.tvUrl)).getText().toString().trim());

        list.findViewById(R.id.btnBefore).performClick();
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // assertEquals on the whole flag set means no other flag may be added to this intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void emptyNoticeListSaysSo() throws Exception {
        // Raw SQL empties the Notice table, including rows already present, so the list has
        // nothing to show.
        UserDbHelper.getInstance(RuntimeEnvironment.getApplication()).queryExcute("delete from Notice");
        NoticeList list = openList();
        assertEquals(list.getString(R.string.msg_no_notice), ((TextView) list.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void noticePopupShowsLinkAndDateAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notice.class)
                .putExtra("TITLE", "제목").putExtra("CONTENT", "본문").putExtra("URL", "http://notice.example/3")
                .putExtra("REG_SELECT_DATE", "2026-12-16").putExtra("REG_SSELECT_TIME", "09:05");
        Notice notice = Robolectric.buildActivity(Notice.class, intent).setup().get();
        assertEquals("http://notice.example/3", ((TextView) notice.findViewById(R.id.tvUrl)).getText().toString());
        // The date and time extras are shown joined by one space.
        assertEquals("2026-12-16 09:05", ((TextView) notice.findViewById(R.id.tvDate)).getText().toString());
        notice.findViewById(R.id.btnClose).performClick();
        assertTrue(notice.isFinishing());
    }
}
