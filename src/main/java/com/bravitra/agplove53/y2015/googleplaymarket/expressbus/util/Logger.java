/*
 * Wraps android.util.Log with level-named static methods that append the calling class, source
 * line and method to each message. Every method checks the static enabled flag first: when it is
 * false nothing is written and 0 is returned, otherwise the value from Log is passed back.
 * logDetail builds that suffix by reading a fixed frame of the current thread's stack trace.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.util.Log;

/**
 * 로그 출력 담당</br>
 * <p>
 * 로그를 출력하기 위해 호출되는 모드든 메서드에 호출 클래스명, 라인번호, 실행 메소드 명을
 * 자동 추출하여 자동으로 출력되게 한다.</br>
 */
public final class Logger {

	@SuppressWarnings("unused")
	public static int d(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.d(TAG, msg + logDetail());
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int e(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.e(TAG, msg + logDetail());
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int i(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.i(TAG, msg + logDetail());
		}

		return print;
	}

	@SuppressWarnings("unused")
	public static int info(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.i(TAG, msg + logDetail());
		}
		return print;
	}

	public static String logDetail() {
		String detail = "";

		if (enabled) {
			try {
				// The fixed index 4 assumes logDetail is reached through exactly one Logger
				// method; calling it directly, or through an extra wrapper, shifts which frame is
				// reported.
				StackTraceElement[] ste = Thread.currentThread().getStackTrace();
				String className = ste[4].getClassName();
				String innerClassName = "";
				// Example: "a.b.MainActivity$1" becomes "MainActivity$1", and the $ split below
				// yields class "MainActivity" and inner prefix "1.".
				className = className.substring(className.lastIndexOf(".") + 1, className.length());

				if (className
						.contains("$")) {
					innerClassName = className.substring(className.indexOf("$") + 1) + ".";
					className = className.substring(0, className.indexOf("$"));
				}

				String methodName = ste[4].getMethodName();

				// Produces a suffix such as " (MainActivity.java:42) 1.onClick".
				detail = " (" + className + ".java:" + ste[4].getLineNumber() + ") " + innerClassName + methodName;

			} catch (Exception e) {
				// Any failure, such as a stack shorter than five frames, leaves the suffix empty,
				// so the message itself is still logged.
				e.printStackTrace();
			}
		}

		return detail;
	}

	// 로그 사용가능 여부
	private static boolean enabled;

	@SuppressWarnings("unused")
	public static int v(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.v(TAG, msg + logDetail());
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int w(String TAG, String msg) {
		int print = 0;
		if (enabled) {
			print = Log.w(TAG, msg + logDetail());
		}
		return print;
	}

	/**
	 * The Throwable overloads hand tr to Log, which appends its stack trace after the message.
	 */
	@SuppressWarnings("unused")
	public static int d(String TAG, String msg, Throwable tr) {
		int print = 0;
		if (enabled) {
			print = Log.d(TAG, msg + logDetail(), tr);
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int e(String TAG, String msg, Throwable tr) {
		int print = 0;
		if (enabled) {
			print = Log.e(TAG, msg + logDetail(), tr);
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int i(String TAG, String msg, Throwable tr) {
		int print = 0;
		if (enabled) {
			print = Log.i(TAG, msg + logDetail(), tr);
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int v(String TAG, String msg, Throwable tr) {
		int print = 0;
		if (enabled) {
			print = Log.v(TAG, msg + logDetail(), tr);
		}
		return print;
	}

	@SuppressWarnings("unused")
	public static int w(String TAG, String msg, Throwable tr) {
		int print = 0;
		if (enabled) {
			print = Log.w(TAG, msg + logDetail(), tr);
		}

		return print;
	}
}
