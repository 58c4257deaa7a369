package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

/**
 * 앱 설정값.
 * 시간표 DB 다운로드 주소와, InitActivity 가 정하는 zip/DB 파일 경로를 가진다.
 */
public class ExpressBusConfig {
	// 시간표 DB(info.zip) 다운로드 주소
	public static String DB_URL = "http://db1.expressbus.example/info.zip";
	public static String DB_URL_BACKUP = "http://db2.expressbus.example/info.zip";
	// true 면 DB_URL 을, false 면 DB_URL_BACKUP 을 먼저 사용한다.
	public static boolean IS_REMOTE_CONFIG_SITE = true;
	// 서버 DB 파일 시간(0 이면 모름)
	public static long iServerFileTime = 0;

	public static String ZIP_FILE_PATH = "";
	public static String ZIP_FILE_PATH_NAME = "";
	public static String DB_FILE_PATH = "";
	public static String DB_FILE_PATH_NAME = "";
}
