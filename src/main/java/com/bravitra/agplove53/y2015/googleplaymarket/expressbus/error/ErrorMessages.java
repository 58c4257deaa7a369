/*
 * Maps a string error code to the Korean text shown to the user, with one generic fallback text
 * for any code it does not list.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error;

/**
 * 에러 메시지
 * 에러 코드에 해당하는 메시지를 돌려준다.
 */
public class ErrorMessages {
    public static String getErrorMessage(String code) {
      // Matching is exact string equality, so "08" or " 8" fall through to the fallback, and a
      // null code makes the switch throw NullPointerException.
      switch (code) {
          case "0":
              return "정상적으로 처리되었습니다.";
          case "1":
              return "시스템 에러가 발생하였습니다.";
          case "2":
              return "필수 요청 Parameter가 존재하지 않습니다.";
          case "3":
              return "필수 요청 Parameter가 잘못되었습니다.";
          case "4":
              return "결과가 존재하지 않습니다.";
          case "5":
              return "필수 요청 Parameter(인증키)가 존재하지 않습니다.";
          case "6":
              return "등록되지 않은 키 입니다.";
          case "7":
              return "사용할 수 없는(등록은 되었으나, 일시적으로 사용중지된) 키입니다.";
          case "8":
              return "요청 제한을 초과하였습니다.";
          case "20":
              return "잘못된 위치로 요청하였습니다. 위경도 좌표값이 정확한지 확인하십시오.";
          case "21":
              return "노선번호는 1자리 이상 입력하세요.";
          case "22":
              return "정류소 명/번호는 1자리 이상 입력하세요.";
          case "23":
              return "버스 도착 정보가 존재하지 않습니다.";
          case "31":
              return "존재하지 않는 출발 정류소 아이디(ID)/번호 입니다.";
          case "32":
              return "존재하지 않는 도착 정류소 아이디(ID)/번호 입니다.";
          case "99":
              return "API서비스 준비중입니다.";
          // 500 and 503 append their own code to the shared retry-later text, while 1003 returns
          // that text alone.
          case "500":
              return "일시적으로 데이터 처리가 지연되고 있습니다.\n잠시후 다시 시도하시기 바랍니다.\n[ 에러 코드 : 500, Internal Server Error ]";
          case "503":
              return "일시적으로 데이터 처리가 지연되고 있습니다.\n잠시후 다시 시도하시기 바랍니다.\n[ 에러 코드 : 503, Service Unavailable ]";
          case "1003":
              return "일시적으로 데이터 처리가 지연되고 있습니다.\n잠시후 다시 시도하시기 바랍니다.";
      }

      // Returned for every unlisted code, for example "9" or "404".
      return "요청한 정보를 가져오지 못했습니다.";
    }
}
