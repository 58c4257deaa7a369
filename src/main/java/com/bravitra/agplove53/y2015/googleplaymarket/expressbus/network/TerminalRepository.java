/*
 * Fetches express-bus arrival lists and arrival-terminal pick lists from two remote sources and
 * turns each record into BusStop or CodeName objects. One source is a site serving JSON and HTML;
 * the other is a public data API serving XML. Every fetch goes through the inherited
 * getOkHttpClient inside the same retry loop: one retry after a half-second pause, and a second
 * failure is thrown to the caller. The XML methods walk the response with a pull parser, collect
 * text by the current tag name and emit one object at each closing item tag. The two *Common
 * methods fix the timeout at 5 seconds, call the XML methods and report any failure as
 * ErrorException("1003").
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.network;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorException;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.BusStop;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends HttpRequestUtil so the static getOkHttpClient can be called unqualified; no instance
 * state is involved.
 */
public class TerminalRepository extends HttpRequestUtil {
	/**
	 * Hides the parent's TAG so log lines from these methods carry this class's name.
	 */
	public static String TAG = TerminalRepository.class.getSimpleName();
	
	/**
	 * 고속버스 홈페이지에서 도착 정보 목록(JSON)을 가져온다.
	 * 
	 * @param iConnectTimeOut
	 * @param str출발터미널코드명
	 * @param str목적지터미널코드명
	 * @param str운송사코드
	 * @param str출발노선코드
	 * @return
	 */
	public static ArrayList<Object> selectToTerminal(int iConnectTimeOut,
			 String str출발터미널코드명,
			 String str목적지터미널코드명,
			 String str운송사코드,
			 String str출발노선코드) throws Exception{
		String strURI = "http://exp.t-money.co.kr/bis/uat/uia/getTerminalArrivalInfoListJson.do";

		String param = "";
		// Because this string is non-empty, getOkHttpClient sends it as a POST form, splitting on
		// '&' and then on the first '='. Values are concatenated as given, so a code containing
		// '&' or '=' is split there too.
		param = "sTerminal=" + str출발터미널코드명;
		param += "&sCorporation=" + str운송사코드;
		param += "&frTerCod=" + str출발노선코드;

		ArrayList<Object> listData = new ArrayList<Object>();

		JSONArray jsonArray = null;

		/**
		 * 오류가 나면 한 번 더 요청하고, 2회째도 실패하면 예외를 던진다.
		 */
		boolean bRetry = false;
		// iCnt counts attempts from 1 against a maximum of 2. On the first failure 2 > 1 holds, so
		// iCnt becomes 2, the thread sleeps 500 ms and the loop runs again. On a second failure 2
		// > 2 is false and the exception is rethrown, so at most two requests are made.
		int iCnt = 1;
		final int iErrorMaxCnt = 2;
		try {
			do {
				try {
					String responseStr = getOkHttpClient(iConnectTimeOut, strURI, param, null, null, null);
					// A body that is not a JSON array throws here, inside the retry block, so it
					// is retried like a network error.
					jsonArray = new JSONArray(responseStr);

					bRetry = false;
				} catch (Exception e) {
					if (iErrorMaxCnt  > iCnt) {
						// 1회만 다시하자.
						iCnt++;
						SystemClock.sleep(1000 / 2);

						bRetry = true;
					} else {
						throw e;
					}
				}

				Logger.info(TAG, bRetry + "  iCnt   " + iCnt);
			} while (bRetry);


		// jsonArray is non-null here, since bRetry becomes false only after a successful parse and
		// any other path throws. Errors raised inside this loop are not retried.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jobject = jsonArray.getJSONObject(i);				

			/*
			 * 값이 null인 항목은 ""로 처리한다.
			 */
			//---------------------------        
			String corCod = jobject.isNull("corCod") ? "" : jobject.getString("corCod");			//# ▬ 회사 코드
			// isNull is true both for a missing key and for JSON null, so either case yields ""
			// rather than an exception. The run time is read from the "timTim" key.
			String linCod = jobject.isNull("linCod") ? "" : jobject.getString("linCod");			//# ▬ 노선 코드
			String frTerNam = jobject.isNull("frTerNam") ? "" : jobject.getString("frTerNam");		//# ▬ 출발지 이름
			String frTerEnm = jobject.isNull("frTerEnm") ? "" : jobject.getString("frTerEnm");
			String avgRunTim = jobject.isNull("timTim") ? "" : jobject.getString("timTim");
			String cno = jobject.isNull("cno") ? "" : jobject.getString("cno");

			String corPnm = jobject.isNull("corPnm") ? "" : jobject.getString("corPnm");
			String corEnm = jobject.isNull("corEnm") ? "" : jobject.getString("corEnm");
			String rwnHhTim = jobject.isNull("rwnHhTim") ? "" : jobject.getString("rwnHhTim");
			String rwnTim = jobject.isNull("rwnTim") ? "" : jobject.getString("rwnTim");
			String drsCod = jobject.isNull("drsCod") ? "" : jobject.getString("drsCod");
			String stgNam = jobject.isNull("stgNam") ? "" : jobject.getString("stgNam");
			String elgNam = jobject.isNull("elgNam") ? "" : jobject.getString("elgNam");
			String seqFlg = jobject.isNull("seqFlg") ? "" : jobject.getString("seqFlg");
			String rwnHhTim1 = jobject.isNull("rwnHhTim1") ? "" : jobject.getString("rwnHhTim1");
			String busCodNam = jobject.isNull("busCodNam") ? "" : jobject.getString("busCodNam");
			//---------------------------	
			/**
			 * 노선 코드가 6자리면 앞 3자리를 "[ xxx ] " 형식으로 출발지 이름 앞에 붙인다.
			 */
			String linCod_ = "";
						try {
				// Example: linCod "123456" gives the prefix "[ 123 ] ", so frTerNam becomes "[ 123
				// ] " plus the name. Codes of any other length, including empty, add no prefix.
				if (!TextUtils.isEmpty(linCod) && linCod.length() == 6) {
					linCod_ = "[ " + linCod.substring(0, 3) + " ] ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			BusStop 항목 = new BusStop();

			항목.setCorCod(corCod);
			항목.setLinCod(linCod);
			//
			항목.setFrTerNam(linCod_ + frTerNam);		//# ▬ 이름─출발지.
			항목.setFrTerEnm(linCod_ + frTerEnm);
			항목.setTimTim(avgRunTim);
			항목.setCno(cno);				
			//
			항목.setCorPnm(corPnm);				
			항목.setCorEnm(corEnm);
			항목.setRwnHhTim(rwnHhTim);
			항목.setRwnTim(rwnTim);
			항목.setDrsCod(drsCod);				
			항목.setStgNam(stgNam);
			항목.setElgNam(elgNam);				
			//
			항목.setSeqFlg(seqFlg);				
			항목.setRwnHhTim1(rwnHhTim1);
			항목.setBusCodNam(busCodNam);
			// Every row carries the caller's destination code name exactly as passed, not a value
			// from the response.
			항목.setToTerNam(str목적지터미널코드명);	//# ▬ 목적지 추가 저장


			listData.add(항목);
		}
			
		} catch (Exception e) {
			throw e;
		}
		

		return listData;
	}
	
	/**
	 * 공공데이터 API(XML)에서 도착 예정 정보를 가져온다.
	 * 
	 * @param iConnectTimeOut
	 * @param str출발터미널코드명
	 * @param str목적지터미널코드명
	 * @param str운송사코드
	 * @param str출발노선코드
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Object> selectToTerminalApi(int iConnectTimeOut,
			 String str출발터미널코드명,            
			 String str목적지터미널코드명,
			 String str운송사코드,
			 String str출발노선코드) throws Exception{

		// str출발노선코드 is sent as depTmnCd and str출발터미널코드명 as arrTmnCd.
		String strURI = "http://openapi.tago.go.kr/openapi/service/ExpBusArrInfoService/getExpBusArrPrdtInfo" + 
		"?serviceKey=" + "YOUR_SERVICE_KEY" + 
		"&depTmnCd=" + str출발노선코드 +
		"&arrTmnCd=" + str출발터미널코드명;
		String strURI_200 = strURI + "&numOfRows=500";

		ArrayList<Object> listData = new ArrayList<Object>();
		try {
			XmlPullParser parser = null;
			/**
			 * 오류가 나면 한 번 더 요청한다.
			 * 2회까지 진행 후 실패하면 예외처리
			 */
			boolean bRetry = false;
			int iCnt = 1;
			final int iErrorMaxCnt = 2;
			do {
				try {
					String responseStr = getOkHttpClient(iConnectTimeOut, strURI_200, null, null, null, null);
					// Only parser creation and setInput sit inside the retry. Malformed XML
					// surfaces later from parser.next(), outside the loop, and is not retried.
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					parser = factory.newPullParser();
					parser.setInput(new StringReader(responseStr));
					bRetry = false;
				} catch (Exception e) {
					if (iErrorMaxCnt  > iCnt) {
						// 1회만 다시하자.
						iCnt++;
						SystemClock.sleep(1000 / 2);

						bRetry = true;
					} else {
						throw e;
					}
				}

				Logger.info(TAG, bRetry + "  iCnt   " + iCnt);
			} while (bRetry);

			int eventType = parser.getEventType();
			String currentTagName = "";
			String s출발터미널명 = "";
			String sTimTim = "";
			String 회사이름 = "";	//# ▬ 회사이름
			String str예약시간 = "";
			String str잔여시간 = "";
			String 요금 = "";
			String 운행여부 = "";

			// header 또는 item 태그 안에 있을 때만 값을 읽는다.
			boolean bIsSaleItem = false;
			// Text is matched against currentTagName, which is the last start or end tag seen. The
			// flag turns on at header or item and off only when an item ends, so the header's
			// resultCode is checked before any item is read.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					currentTagName = parser.getName();
					if (currentTagName.equals("header")) {
						bIsSaleItem = true;
					}
					if (currentTagName.equals("item")){
						bIsSaleItem = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Whitespace between tags, as in indented XML, is not a value.
					if (bIsSaleItem && !parser.isWhitespace()) {
						switch (currentTagName) {
						case "depTmnNm":
							s출발터미널명 = parser.getText();									
							break;
						case "resultCode":
							String resultCode = parser.getText();
							Logger.info(TAG, "resultCode " + resultCode);
							// Any resultCode other than "00" throws a plain Exception from inside
							// the parse loop. It is not retried and reaches the caller.
							if ("00".equals(resultCode)) {
								// 00 이면 성공입니다. 
							} else {
								throw new Exception();
							}
							break;
						case "arrTmnNm":
							parser.getText();
							break;
						case "depTm":
							sTimTim = parser.getText();
							break;
						case "corpNm":
							회사이름 = parser.getText();
							break;
						case "arrPrdtTm":
							str예약시간 = parser.getText();	
							break;
						case "rmnTm":
							str잔여시간 = parser.getText();	
							break;
						case "curLocNm":
							// The curLocNm text is kept in 요금 and later written to both StgNam and
							// ElgNam; busGrdNm goes to BusCodNam.
							요금 = parser.getText();	
							break;
						case "busGrdNm":
							운행여부 = parser.getText();	
							break;
						default:
							break;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					currentTagName = parser.getName();
					if (currentTagName.equals("item")){
						// item이 끝나면 모은 값으로 항목을 추가한다.
						BusStop 항목 = new BusStop();
						항목.setCorCod("");
						항목.setLinCod("");
						//
						항목.setFrTerNam("[ " + str출발노선코드 + " ] " + s출발터미널명);
						항목.setFrTerEnm("[ " + str출발노선코드 + " ] " + s출발터미널명);
						항목.setTimTim(sTimTim);
						항목.setCno("");
						//
						항목.setCorPnm(회사이름);			//# ▬ 회사이름
						항목.setCorEnm(회사이름);
						항목.setRwnHhTim(str예약시간);
						항목.setRwnTim(str잔여시간);
						항목.setDrsCod("");
						항목.setStgNam(요금);
						항목.setElgNam(요금);
						//
						항목.setSeqFlg("");
						항목.setRwnHhTim1(str예약시간);
						항목.setBusCodNam(운행여부);
						항목.setToTerNam(str목적지터미널코드명);	//# ▬ 목적지 추가 저장

						listData.add(항목);

						// Resetting after each item means a tag missing from the next item leaves
						// "" in that field instead of the previous item's value.
						s출발터미널명 = "";
						sTimTim = "";
						회사이름 = "";
						str예약시간 = "";
						str잔여시간 = "";
						요금 = "";
						운행여부 = "";
						bIsSaleItem = false;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			throw e;
		}

		return listData;
	}
	
	/**
	 * 공통적으로 호출할 수 있게 만들기 위해서 추가한다.
	 * @param str출발터미널코드명
	 * @param str목적지터미널코드명
	 * @param str운송사코드
	 * @param str출발노선코드
	 * @return
	 * @throws Exception
	 */
	public static List<Object> selectToTerminalCommon(String str출발터미널코드명, String str목적지터미널코드명, String str운송사코드, String str출발노선코드) throws Exception {
		List<Object> listData = null;
		
		try {
			// Always uses a 5-second timeout, which getOkHttpClient applies to connect, read and
			// write.
			listData = TerminalRepository.selectToTerminalApi(5, str출발터미널코드명, str목적지터미널코드명, str운송사코드, str출발노선코드);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the 500 or 503 codes raised by the HTTP layer and a
			// non-"00" resultCode, is reported as "1003". The original exception is only printed.
			throw new ErrorException("1003");
		}													
		
		return listData;
	}
	
	
	
	/**
	 * 고속버스 홈페이지의 선택 목록에서 도착 터미널 목록을 가져온다.
	 */
	public static ArrayList<CodeName> spinnerHomepage(int iConnectTimeOut, String str출발터미널코드명, String str도착터미널코드명) throws Exception {
		String strURI = "http://exp.t-money.co.kr/bis/uat/uia/getTerminalArrivalInfoListC.do";

		// The string starts with '?' and is appended to the URL, so the sParam argument is null
		// and the request goes out as a GET.
		String param = "?locCod=" + str출발터미널코드명;
		param += "&frTerCod=" + str도착터미널코드명;

		ArrayList<CodeName> listData = new ArrayList<CodeName>();	

		/**
		 * 오류가 나면 한 번 더 요청한다.
		 * 2회까지 진행 후 실패하면 예외처리
		 */
		boolean bRetry = false;
		int iCnt = 1;
		final int iErrorMaxCnt = 2;
		
		try {
		Elements muItems = new Elements();
		do {
			try {
				String responseStr =  getOkHttpClient(iConnectTimeOut, strURI + param, null, null, null, null);
				final Document document = Jsoup.parse(responseStr);
				// 세 번째 select 태그의 option 목록을 사용한다.
				final Element muCategory = document.select("select").get(2);
				muItems = muCategory.select("option");

				bRetry = false;
			} catch (Exception e) {
				if (iErrorMaxCnt  > iCnt) {
					// 1회만 다시하자.
					iCnt++;
					SystemClock.sleep(1000 / 2);

					bRetry = true;
				} else {
					throw e;
				}
			}

			Logger.info(TAG, bRetry + "  iCnt   " + iCnt);
		} while (bRetry);

		for (int i = 0; i < muItems.size(); i++) {
			final Element mElement = muItems.get(i);

			String str도착터미널표시코드명 = mElement.attr("value");

			// Example: value "010" with text "[ 010 ] 광주" becomes " 010  광주" once the brackets go.
			// Removing "010" and trimming then leaves "광주", and the label is "[ 010 ] 광주". Every
			// occurrence of the code in the text is removed, including any inside the name.
			String text = mElement.text().replace("[", "").replace("]", "");						//# ▬ _x 광주 _x _x → _x 광주
			String 도착터미널표시명 = text.replace( str도착터미널표시코드명 , "").trim(); 				//# ▬ 광주

			CodeName 항목 = new CodeName(str도착터미널표시코드명, "[ " + str도착터미널표시코드명 + " ] " + 도착터미널표시명);

			listData.add(항목);

		}

		} catch (Exception e) {
			throw e;
		}

		return listData;
	}

	
	/**
	 * 공공데이터 API(XML)에서 출발 터미널 기준 도착 터미널 목록을 가져온다.
	 * @param iConnectTimeOut
	 * @param str출발노선코드
	 * @param str도착터미널코드
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<CodeName> spinnerApi(int iConnectTimeOut, String str출발노선코드, String str도착터미널코드) throws Exception {
		// str도착터미널코드 is sent as depTmnCd; str출발노선코드 is not part of the URL.
		String strURI = "http://openapi.tago.go.kr/openapi/service/ExpBusArrInfoService/getArrTmnFromDepTmn?serviceKey=YOUR_SERVICE_KEY&numOfRows=200&depTmnCd=" + str도착터미널코드;

		ArrayList<CodeName> listData = new ArrayList<CodeName>();
		// Index 0 always holds a placeholder with an empty code, so the list is never empty and
		// terminals from the response start at index 1.
		listData.add(new CodeName("", "[  ] 터미널 선택"));
		try {
			XmlPullParser parser = null;
			/**
			 * 오류가 나면 한 번 더 요청한다.
			 */
			boolean bRetry = false;
			int iCnt = 1;
			final int iErrorMaxCnt = 2;
			do {
				try {
					String responseStr = getOkHttpClient(iConnectTimeOut, strURI, null, null, null, null);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					parser = factory.newPullParser();
					parser.setInput(new StringReader(responseStr));
					bRetry = false;
				} catch (Exception e) {
					if (iErrorMaxCnt  > iCnt) {
						// 1회만 다시하자.
						iCnt++;
						SystemClock.sleep(1000 / 2);

						bRetry = true;
					} else {
						throw e;
					}
				}

				Logger.info(TAG, bRetry + "  iCnt   " + iCnt);
			} while (bRetry);

			int eventType = parser.getEventType();
			String currentTagName = "";
			String 터미널코드명 = "";
			String 터미널표시명 = "";
			// header 또는 item 태그 안에 있을 때만 값을 읽는다.
			boolean bIsSaleItem = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.TEXT:
					// Whitespace between tags, as in indented XML, is not a value.
					if (bIsSaleItem && !parser.isWhitespace()) {
						switch (currentTagName) {
						case "arrTmnCd":
							터미널코드명 = parser.getText();
							break;
						case "arrTmnNm":
							터미널표시명 = parser.getText();									
							break;
						case "resultCode":
							String resultCode = parser.getText();
							if ("00".equals(resultCode)) {
								// 00 이면 성공입니다. 
							} else {
								throw new Exception();
							}
							break;
						}
					}

					break;
				case XmlPullParser.START_TAG:
					currentTagName = parser.getName();
					if (currentTagName.equals("header")) {
						bIsSaleItem = true;
					}
					if (currentTagName.equals("item")){
						bIsSaleItem = true;
					}
					break;
				case XmlPullParser.END_TAG:
					currentTagName = parser.getName();
					if (currentTagName.equals("item")){
						// item이 끝나면 모은 값으로 항목을 추가한다.
						CodeName 항목 = new CodeName(터미널코드명, "[ " + 터미널코드명 + " ] " + 터미널표시명);

						// Code and name are reset after each item, so an item lacking arrTmnCd or
						// arrTmnNm gets "" in place of the previous item's value.
						listData.add(항목);

						터미널코드명 = "";
						터미널표시명 = "";
						bIsSaleItem = false;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			throw e;
		}
		return listData;
	}
	
	
	
	public static ArrayList<CodeName> spinnerCommon(String str출발터미널코드명, String str출발노선코드) throws Exception {
		ArrayList<CodeName> listData = null;

		try {
			// str출발터미널코드명 fills spinnerApi's str출발노선코드 slot, and str출발노선코드 fills str도착터미널코드, which
			// becomes depTmnCd.
			listData = TerminalRepository.spinnerApi(5, str출발터미널코드명, str출발노선코드);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is reported as "1003", the same mapping selectToTerminalCommon uses.
			throw new ErrorException("1003");
		}

		return listData;
	}

}
