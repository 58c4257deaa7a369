/*
 * Runs MainActivity end to end against a MockWebServer. Its dispatcher answers destination lookups
 * with two terminals and every other request with the current arrival XML or an error status.
 * Fields read by the dispatcher on each request let a test change the answer partway through: the
 * arrival items, the arrival status and a delay on the destination list. setUp writes info.db
 * before the activity starts so its spinners have regions and terminals. Each action is followed
 * by TestSupport.settle before the views are checked, and every request line is recorded so tests
 * can see which codes were sent.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.MainActivity;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
    MockWebServer server = new MockWebServer();
    List<String> requests = new ArrayList<>();
    /**
     * Two departures from the same terminal, half an hour apart, with different companies.
     */
    String arrivals = item("1101", "서울경부", "09:00", "중앙고속") + item("1101", "서울경부", "09:30", "금호고속");
    int arrivalStatus = 200;
    long destinationDelayMs = 0;
    ActivityController<MainActivity> controller;
    MainActivity main;

    /**
     * Builds one arrival item from the given departure name, time and company; destination,
     * arrival time, remaining time, location and grade are fixed.
     */
    static String item(String... v) {
        return "<item><depTmnNm>" + v[1] + "</depTmnNm><arrTmnNm>부산</arrTmnNm><depTm>" + v[2] + "</depTm><corpNm>" + v[3]
                + "</corpNm><arrPrdtTm>13:20</arrPrdtTm><rmnTm>40분</rmnTm><curLocNm>운행중</curLocNm><busGrdNm>우등</busGrdNm></item>";
    }

    /**
     * resultCode 00 is the success code; TerminalRepositoryTest shows any other code ending as
     * error 1003.
     */
    static MockResponse xml(String items) {
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=UTF-8").setBody(
                "<response><header><resultCode>00</resultCode></header><body><items>" + items + "</items></body></response>");
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getRequestLine();
                requests.add(line);
                // Only destination lookups are delayed, so a test can act while that list is still
                // loading.
                if (line.contains("getArrTmnFromDepTmn")) {
                    return xml("<item><arrTmnCd>2101</arrTmnCd><arrTmnNm>부산</arrTmnNm></item>"
                            + "<item><arrTmnCd>3101</arrTmnCd><arrTmnNm>대전복합</arrTmnNm></item>")
                            .setBodyDelay(destinationDelayMs, TimeUnit.MILLISECONDS);
                }
                return arrivalStatus == 200 ? xml(arrivals) : new MockResponse().setResponseCode(arrivalStatus);
            }
        });
        server.start();
        TestSupport.proxyTo(server);
        // Written before the activity is built, so its first load reads this file.
        TestSupport.writeInfoDb(RuntimeEnvironment.getApplication().getDatabasePath("info.db"), 2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.settle(2000);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.reset();
    }

    /**
     * Returns the view of the first attached fragment of the given type, or fails the test if none
     * is attached.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Counts adapter items with the header and footer included, so two arrivals give four rows and
     * no results give zero.
     */
    private static int rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String message(View page) {
        return ((TextView) page.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void routeTabListsDestinationsThenArrivals() {
        View page = page(TerminalFragment2.class);
        Spinner departures = page.findViewById(R.id.spFirstDetail);
        Spinner destinations = page.findViewById(R.id.spSecondDetail);
        assertEquals(" [ 1101 ] 가터미널1", departures.getSelectedItem().toString());
        // A placeholder entry comes first, followed by the two destinations from the server.
        assertEquals(3, destinations.getCount());
        assertEquals("[  ] 터미널 선택", destinations.getItemAtPosition(0).toString());
        assertEquals(0, rows(page));

        // Choosing a destination starts a search by itself, with no button press.
        destinations.setSelection(1, false);
        TestSupport.settle(2000);
        assertTrue(requests.get(requests.size() - 1).contains("depTmnCd=1101&arrTmnCd=2101"));
        assertEquals(4, rows(page)); // header, two arrivals, footer
        ViewGroup content = main.findViewById(android.R.id.content);
        // The snackbar is the last view added to the content frame, and its text states the
        // arrival count.
        TextView snackbar = content.getChildAt(content.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("2 건의 도착 정보가 있습니다.\n시간은 도로 사정에 따라 달라질 수 있습니다.", snackbar.getText().toString());

        arrivals = "";
        page.findViewById(R.id.btnSearch).performClick();
        TestSupport.settle(2000);
        // An empty item list clears the rows and shows the no-arrival message.
        assertEquals(0, rows(page));
        assertEquals(main.getString(R.string.msg_station_route_no_arrval), message(page));

        arrivalStatus = 503;
        page.findViewById(R.id.btnSearch).performClick();
        TestSupport.settle(2000);
        // A 503 from the open API shows the message for 1003, not the one for 503.
        assertEquals(ErrorMessages.getErrorMessage("1003"), message(page));

        destinations.setSelection(0, false);
        TestSupport.settle(500);
        // With the placeholder chosen, the search button shows the msg_toTerminal toast.
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.msg_toTerminal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileDestinationsLoadLoadsThemAgainOnReturn() throws Exception {
        View page = page(TerminalFragment2.class);
        Spinner destinations = page.findViewById(R.id.spSecondDetail);
        destinationDelayMs = 1000;
        ((Spinner) page.findViewById(R.id.spFirstDetail)).setSelection(1, false);
        // Waits until the lookup for the new departure has reached the server, where its answer is
        // held back by the delay.
        TestSupport.awaitRequests(server, 2);
        assertEquals(0, destinations.getCount()); // emptied while loading

        // Pausing and resuming while the list loads makes a third request, and the list fills once
        // that answer arrives.
        controller.pause().resume();
        TestSupport.settle(10000);
        assertEquals(3, requests.size());
        assertEquals(3, destinations.getCount());
    }

    @Test
    public void terminalTabAsksForADepartureThenSearches() {
        View page = page(TerminalFragment.class);
        page.findViewById(R.id.btnSearch).performClick();
        // Searching without a departure only shows a toast, and the terminal spinner stays hidden
        // until a region is picked.
        assertEquals(main.getString(R.string.msg_startTerminal), ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.spSecondDetail).isShown());

        ((Spinner) page.findViewById(R.id.spSecond)).setSelection(2, false);
        TestSupport.settle(500);
        // Picking the region fills and shows the terminal spinner with 1201 selected.
        assertEquals(" [ 1201 ] 가터미널2", ((Spinner) page.findViewById(R.id.spSecondDetail)).getSelectedItem().toString());
        page.findViewById(R.id.btnSearch).performClick();
        TestSupport.settle(2000);
        // This tab sends the chosen terminal as the departure, with 1101 as the destination code.
        assertTrue(requests.get(requests.size() - 1).contains("depTmnCd=1201&arrTmnCd=1101"));
        assertEquals(4, rows(page));
    }
}
