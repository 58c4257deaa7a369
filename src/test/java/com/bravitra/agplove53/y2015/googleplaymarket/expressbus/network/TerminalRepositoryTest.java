/*
 * Checks TerminalRepository, HttpRequestUtil, ErrorMessages and TerminalAdapter against a
 * MockWebServer that TestSupport.proxyTo puts in front of requests. Because of that, absolute site
 * URLs still reach the local server and show up in full in the request lines. The repository is
 * fed the three response shapes it reads: JSON arrivals and an HTML page of select lists from the
 * homepage, and XML from the open API. Failing statuses and bad result codes are checked for their
 * mapping to ErrorException messages, including one retry before giving up.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.TestSupport;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.adapter.TerminalAdapter;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.BusStop;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorException;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorMessages;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalRepositoryTest {
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.proxyTo(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.reset();
    }

    @Test
    public void homepageArrivalsGetTheLinePrefixOnlyForSixCharacterCodes() throws Exception {
        // Only the first row has a six-character linCod, so only it gets "[ 110 ] ", built from
        // its first three characters, before the departure name. The five-character "22031" leaves
        // "부산사상" bare.
        server.enqueue(new MockResponse().setBody("[{\"linCod\":\"110210\",\"frTerNam\":\"서울경부\",\"timTim\":\"09:00\",\"corPnm\":null},"
                + "{\"linCod\":\"22031\",\"frTerNam\":\"부산사상\"}]"));
        // The body and toTerNam below show where the arguments go. The second becomes sTerminal,
        // the third is copied into each row as the destination name, the fourth becomes
        // sCorporation and the fifth becomes frTerCod.
        ArrayList<Object> rows = TerminalRepository.selectToTerminal(3, "2101", "[ 2101 ] 부산", "", "1101");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST http://exp.t-money.co.kr/bis/uat/uia/getTerminalArrivalInfoListJson.do HTTP/1.1", request.getRequestLine());
        assertEquals("sTerminal=2101&sCorporation=&frTerCod=1101", request.getBody().readUtf8());
        BusStop first = (BusStop) rows.get(0);
        assertEquals("[ 110 ] 서울경부", first.getFrTerNam());
        // A JSON null company becomes an empty string.
        assertEquals("", first.getCorPnm());
        assertEquals("[ 2101 ] 부산", first.getToTerNam());
        assertEquals("부산사상", ((BusStop) rows.get(1)).getFrTerNam());
    }

    @Test
    public void repositoryRetriesOnceThenGivesUp() throws Exception {
        // The first request fails with 500 and the repository tries once more, so exactly two
        // requests reach the server.
        server.enqueue(new MockResponse().setResponseCode(500));
        // Options are read from the third select list, and labels such as "[3101]" are rewritten
        // as "[ 3101 ] " with spaces.
        server.enqueue(new MockResponse().setBody("<html><select></select><select></select><select>"
                + "<option value=\"2101\">[2101] 부산</option><option value=\"3101\">[3101] 대전복합</option></select></html>"));
        List<CodeName> terminals = TerminalRepository.spinnerHomepage(3, "11", "1101");
        assertEquals(2, server.getRequestCount());
        assertEquals("GET http://exp.t-money.co.kr/bis/uat/uia/getTerminalArrivalInfoListC.do?locCod=11&frTerCod=1101 HTTP/1.1",
                server.takeRequest().getRequestLine());
        assertEquals("3101", terminals.get(1).getCode());
        assertEquals("[ 3101 ] 대전복합", terminals.get(1).getName());

        // Two failures in a row use up the retry, and the status code becomes the exception
        // message. The request count rises from two to four.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(503));
        try {
            TerminalRepository.selectToTerminal(3, "2101", "부산", "", "1101");
            fail();
        } catch (ErrorException e) {
            assertEquals("503", e.getMessage());
        }
        assertEquals(4, server.getRequestCount());

        // the open API's commons turn any failure, a header resultCode other than 00 too, into 1003
        server.enqueue(new MockResponse().setBody("<response><header><resultCode>10</resultCode></header></response>"));
        // A second copy is queued so that a repeated attempt also sees the failing code.
        server.enqueue(new MockResponse().setBody("<response><header><resultCode>10</resultCode></header></response>"));
        try {
            TerminalRepository.spinnerCommon("11", "");
            fail();
        } catch (ErrorException e) {
            assertEquals("1003", e.getMessage());
        }
    }

    @Test
    public void openApiListsReadIndentedXml() throws Exception {
        String header = "<response><header><resultCode>00</resultCode></header><body><items>";
        // A newline and indent between every pair of tags checks that reading the XML skips
        // whitespace-only text.
        server.enqueue(new MockResponse().setBody((header + "<item><arrTmnCd>2101</arrTmnCd><arrTmnNm>부산</arrTmnNm></item>"
                + "</items></body></response>").replace("><", ">\n  <")));
        List<CodeName> terminals = TerminalRepository.spinnerCommon("11", "1101");
        // The single item lands at index 1, so index 0 holds an entry that spinnerCommon adds
        // itself.
        assertEquals("2101", terminals.get(1).getCode());
        assertEquals("[ 2101 ] 부산", terminals.get(1).getName());

        server.enqueue(new MockResponse().setBody((header + "<item><depTmnNm>서울경부</depTmnNm><depTm>09:00</depTm><corpNm>중앙고속</corpNm>"
                + "</item></items></body></response>").replace("><", ">\n  <")));
        // The departure name takes its code from the last argument, 1101, because the item carries
        // only the name.
        BusStop bus = (BusStop) TerminalRepository.selectToTerminalCommon("2101", "[ 2101 ] 부산", "", "1101").get(0);
        assertEquals("[ 1101 ] 서울경부", bus.getFrTerNam());
        assertEquals("09:00", bus.getTimTim());
        assertEquals("중앙고속", bus.getCorPnm());
    }

    @Test
    public void httpRequestsCarryParametersHeadersAndCharsetAndMapErrors() throws Exception {
        server.enqueue(new MockResponse().setBody("plain"));
        // A first argument of 0 sends a GET, and an empty parameter string with a null referer,
        // null headers and a null charset is accepted.
        assertEquals("plain", HttpRequestUtil.getOkHttpClient(0, "http://site.example/a", "", null, null, null));
        assertEquals("GET", server.takeRequest().getMethod());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-App", "bus");
        server.enqueue(new MockResponse().setBody(new Buffer().writeString("첫줄\n둘째줄", java.nio.charset.Charset.forName("EUC-KR"))));
        // This overload posts. The body is decoded as EUC-KR and its lines are joined with no
        // separator, so "첫줄\n둘째줄" comes back as one line.
        assertEquals("첫줄둘째줄", HttpRequestUtil.getOkHttpClient(1, 1, "http://site.example/b", "a=1&b=x=y&c", "http://ref.example/", headers, "EUC-KR"));
        RecordedRequest post = server.takeRequest();
        // Parameters are split on '&' and then at the first '='. So "b=x=y" sends the value "x=y"
        // encoded as x%3Dy, and "c", which has no '=', is sent with an empty value.
        assertEquals("a=1&b=x%3Dy&c=", post.getBody().readUtf8());
        assertEquals("http://ref.example/", post.getHeader("Referer"));
        assertEquals("bus", post.getHeader("X-App"));

        // 500 and 503 keep their status code as the message, while 404 becomes the general 1003.
        for (int status : new int[] {500, 503, 404}) {
            server.enqueue(new MockResponse().setResponseCode(status));
            try {
                HttpRequestUtil.getOkHttpClient(1, "http://site.example/c", null, null, null, null);
                fail();
            } catch (ErrorException e) {
                assertEquals(status == 404 ? "1003" : String.valueOf(status), e.getMessage());
            }
        }
        // 503 has its own text ending in the code and its reason, while 404 falls back to a
        // general message.
        assertEquals("일시적으로 데이터 처리가 지연되고 있습니다.\n잠시후 다시 시도하시기 바랍니다.\n[ 에러 코드 : 503, Service Unavailable ]",
                ErrorMessages.getErrorMessage("503"));
        assertEquals("요청한 정보를 가져오지 못했습니다.", ErrorMessages.getErrorMessage("404"));
    }

    @Test
    public void adapterWrapsResultsInHeaderAndFooter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalAdapter adapter = new TerminalAdapter(activity, new ArrayList<Object>());
        List<Object> found = new ArrayList<>();
        found.add(new BusStop());
        found.add(new BusStop());
        adapter.updateArrayList(found);
        // Two results become four rows: a header of type 0 first, items of type 1, and a footer of
        // type 2 last.
        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(3));
        adapter.updateArrayList(new ArrayList<Object>());
        assertEquals(0, adapter.getItemCount());
        // A view type outside 0 to 2 gives no holder.
        assertNull(adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), 7));
    }
}
