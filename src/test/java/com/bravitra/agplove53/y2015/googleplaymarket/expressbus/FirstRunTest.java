/*
 * Checks the first start on fresh preferences: InitActivity opens PermissionNotice with CALL_TYPE
 * "INIT" and finishes. Confirming there starts InitActivity again and closes the notice.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstRunShowsPermissionNoticeAndConfirmReturnsToInit() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(PermissionNotice.class.getName(), next.getComponent().getClassName());
        assertEquals("INIT", next.getStringExtra("CALL_TYPE"));
        assertTrue(init.isFinishing());

        // getNextStartedActivity only returns the recorded intent, so the notice is built from
        // that same intent to keep its CALL_TYPE.
        PermissionNotice notice = Robolectric.buildActivity(PermissionNotice.class, next).setup().get();
        notice.findViewById(R.id.btnConfirm).performClick();
        assertEquals(InitActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }
}
