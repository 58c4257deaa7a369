package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.network;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorException;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds a new OkHttpClient for each request and returns the response body as a String. Any
 * non-2xx status becomes an ErrorException.
 */
public class HttpRequestUtil {
	public static String TAG = HttpRequestUtil.class.getSimpleName();
	
	/**
	 * OkHttpClient 로 요청을 실행하는 부분.
	 * 
	 * 인수［Constructors］
	 * ---------------------------------------------------------
	 * 1. OkHttpClient client; 
	 * 2. String sURL 
	 * 3. String sParam
	 * 4. String sReferer 
	 * 5. HashMap<String, String> hmHeader
	 * 6. String sEncode
	 */
	private static String executeRequest(OkHttpClient client, String requestUrl, String requestParam, String sReferer, HashMap<String, String> requestHashMap, String requestEncode) throws Exception {
		// An empty or null requestParam sends GET; otherwise the parameters are sent as a POST
		// form.
		Request.Builder requestBuilder = new Request.Builder();
		// noStore keeps the response out of any HTTP cache, so every call reaches the server.
		requestBuilder.cacheControl(new CacheControl.Builder().noStore().build());	
		
		requestBuilder.url(requestUrl);
		
		if (TextUtils.isEmpty(requestParam)) {
			Logger.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 70) |" + " = " + "GET방식 "+ "\n");
			requestBuilder.get();
		} else {
			Logger.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 75) |" + " = " + "POST 방식 "+ "\n");
			
			FormBody.Builder aFormBodyBuilder = new FormBody.Builder();   
			
			// "key=value&key=value" 형식의 파라메터를 폼 데이터로 만든다.
			String[] token = requestParam.split("&");
			for(String str : token) {
				// Splitting at the first '=' keeps any later '=' in the value: "a=b=c" sends key
				// "a" with "b=c", and "a" sends "a" with "". FormBody encodes keys and values
				// itself, so callers pass them unencoded.
				String[] value = str.split("=", 2);
				aFormBodyBuilder.add(value[0], value.length == 2 ? value[1] : "");
			}

			RequestBody formBody = aFormBodyBuilder.build();
			requestBuilder.post(formBody);
		}

				
		if (!TextUtils.isEmpty(sReferer)) {
			// header replaces any earlier Referer. The addHeader calls below append, so a Referer
			// entry in the map is sent as a second value.
			requestBuilder.header("Referer", sReferer);
		}
		
		if (requestHashMap != null) {
			for (Map.Entry<String, String> entry : requestHashMap.entrySet()) {
				requestBuilder.addHeader(entry.getKey(), entry.getValue());
			}
		}
		//(1) 설정한 내용들을 가지고 Request를 생성.
		// Create the Request object.
		Request request = requestBuilder.build();
		
		//(2) 가져온 데이터를 처리한다.
		// Execute the request. Closing the response also closes its body and any reader over it.
		try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
			
			int iResponseCode = response.code();
	         
			// 500 and 503 are reported with their own status code as the message. Every other
			// non-2xx status becomes "1003".
			if (response.isSuccessful() == false) {
				/**
				 * 3xx쪽은 따로 대응하지 않음.
				 */
				switch (iResponseCode) {
				case 500:	// 서버문제
				case 503:	// 서비스 불가
					throw new ErrorException(String.valueOf(iResponseCode));

				default:	// 그외의 오류
					throw new ErrorException("1003");
				}
			}
			/**
			 * ※ 인코딩이 지정되지 않았을 때는 응답을 문자열로 한 번에 읽는다.
			 */

			if (requestEncode == null || "".equals(requestEncode.trim())) {
				// string() decodes with the Content-Type charset, or UTF-8 when none is given.
				return response.body().string();
			}

			/**
			 * 인코딩이 지정되었을 때는 스트림을 지정한 인코딩으로 줄 단위로 읽어서 이어 붙인다.
			 */
			InputStream inputStream = response.body().byteStream();

			// requestEncode is a charset name; an unknown name throws
			// UnsupportedEncodingException.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, requestEncode));
			// Lines are joined with no separator, so line breaks are dropped. An empty body makes
			// readLine return null, so this branch returns null, while the branch above returns
			// "".
			String line = bufferedReader.readLine();
			String result = line;
			 
			while((line = bufferedReader.readLine()) != null){
				result += line;
			}
			return result;
		} catch (Exception e) {
			Logger.info(TAG, "2018-06-11_오후 4:29_168=" + "알수없는 오류 발생");	
			throw e;
		} catch (OutOfMemoryError e) {
			Logger.info(TAG, "2018-06-11_오후 4:29_171=" + "OutOfMemoryError 오류 발생");
			throw new Exception("OutOfMemoryError Message : " + e.getMessage());
		}
		
	}
	
	
	/**
	 * 받은 빌더를 그대로 돌려준다.
	 * @param builder
	 * @return
	 */
	public static OkHttpClient.Builder configureClient(final OkHttpClient.Builder builder) {
		Logger.info(TAG, "CommonHTMLParser.java | configureClient (line 150)|" + " = " + "인증서 통과");

		return builder;
	}
	
	
	
	/**
	 * HTTP Method[GET, POST]은 내부적으로 판단한다.
	 * 
	 * 인수［Constructors］
	 * ---------------------------------------------------------
	 * 1. String sURL 
	 * 2. String sParam
	 * 3. String sReferer 
	 * 4. HashMap<String, String> hmHeader
	 * 5. String sEncode
	 */
	public static String getOkHttpClient(int iConnectTimeOut, String sURL, String sParam, String sReferer, HashMap<String, String> requestHashMap, String requestEncode) throws Exception {
		Logger.info(TAG, "**********" + "\n"
				 		 + "1.sURL : " + sURL + "\n"
						 + "2.sParam : " + sParam + "\n"
						 + "3.sReferer : " + sReferer + "\n"
				 		 + "**********");
		
		// The timeout is in seconds; 0 or less becomes 5 s, i.e. 5000 ms. Values above 2147483
		// seconds overflow the int multiplication.
		if (iConnectTimeOut < 1) {
			// 1보다 작으면 기본값 5초.
			iConnectTimeOut = 5;
		}
		
		int iTimeOut = iConnectTimeOut * 1000;

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Level.NONE makes the interceptor log nothing.
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient().newBuilder().addInterceptor(logging);
		
		OkHttpClient client = okhttpClientBuilder
				.connectTimeout(iTimeOut, TimeUnit.MILLISECONDS)
				.writeTimeout(iTimeOut, TimeUnit.MILLISECONDS)
				.readTimeout(iTimeOut, TimeUnit.MILLISECONDS)
				.build();
		
		return executeRequest(client, sURL, sParam, sReferer, requestHashMap, requestEncode);
	}
	
	/**
	 * Same as the other overload, except iReadTimeOut applies to both write and read. Each value
	 * below 1 becomes 5 s on its own.
	 */
	public static String getOkHttpClient(int iConnectTimeOut, int iReadTimeOut, String sURL, String sParam, String sReferer, HashMap<String, String> requestHashMap, String requestEncode) throws Exception {
		Logger.info(TAG, "**********" + "\n"
				+ "1.sURL : " + sURL + "\n"
				+ "2.sParam : " + sParam + "\n"
				+ "3.sReferer : " + sReferer + "\n"
				+ "**********");

		if (iConnectTimeOut < 1) {
			// 1보다 작으면 기본값 5초.
			iConnectTimeOut = 5;
		}

		if (iReadTimeOut < 1) {
			iReadTimeOut = 5;
		}

		int iConnectTimeOutInt = iConnectTimeOut * 1000;
		int iReadTimeOutInt = iReadTimeOut * 1000;

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient().newBuilder().addInterceptor(logging);

		OkHttpClient client = okhttpClientBuilder
				.connectTimeout(iConnectTimeOutInt, TimeUnit.MILLISECONDS)
				.writeTimeout(iReadTimeOutInt, TimeUnit.MILLISECONDS)
				.readTimeout(iReadTimeOutInt, TimeUnit.MILLISECONDS)
				.build();

		return executeRequest(client, sURL, sParam, sReferer, requestHashMap, requestEncode);
	}

}
