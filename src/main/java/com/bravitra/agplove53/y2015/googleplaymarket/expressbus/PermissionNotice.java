/*
 * Shows the permission notice and closes itself with a fade on confirm. When it was opened with
 * CALL_TYPE "INIT", it first starts InitActivity again so the start-up check continues.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 앱이 사용하는 권한(인터넷, 알림)을 안내하는 화면.
 */
public class PermissionNotice extends AppCompatActivity implements View.OnClickListener {
	public static String TAG = PermissionNotice.class.getSimpleName();

	String callType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_notice);

		callType = getIntent().getStringExtra("CALL_TYPE");
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) {
			// 최초 실행에서 왔으면 InitActivity 로 돌아가 DB 를 확인한다.
			if ("INIT".equals(callType)) {
				startActivity(new Intent(this, InitActivity.class));
			}
			finish();
			overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
		}
	}
}
