/*
 * Builds the first screen: a ViewPager of tabs from TabPagerAdapter linked to a TabLayout, a
 * button to the notice list, one popup per unread notice from UserDbHelper, and an optional
 * store-version check. The check runs only when the APP_UPDATE preference is true. It runs on the
 * shared BackgroundTask pool and reports back on the main thread, where a newer version shows a
 * toast. onDestroy cancels the check so that a result arriving after the screen is gone is
 * dropped.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.pager.TabPagerAdapter;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.BackPressExit;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.CommonUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.MarketVersionChecker;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;

import lib.task.async.BackgroundTask;

/**
 * 첫 화면: 노선/즐겨찾기 탭, 공지사항 버튼, 새 공지 팝업, 앱 업데이트 확인.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	public static String TAG = MainActivity.class.getSimpleName();

	BackPressExit backPressExit;
	UpdateCheckTask updateCheckTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
		((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

		findViewById(R.id.btnNotice).setOnClickListener(this);
		backPressExit = new BackPressExit(this);

		showNewNotices();

		// 푸시 메시지(UY/UN)로 정해진 값이 true 일 때만 마켓 버전을 확인한다.
		if (new PreferenceHelper(this).getBoolean("APP_UPDATE", false)) {
			updateCheckTask = new UpdateCheckTask();
			updateCheckTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor());
		}
	}

	// 읽지 않은 새 공지사항을 팝업으로 보여준다.
	void showNewNotices() {
		try {
			// The data class is written out in full because the simple name Notice in this package
			// means the popup activity. One Notice activity is started per unread notice. Any
			// exception inside the loop stops the remaining popups and is only printed.
			for (com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.Notice notice : UserDbHelper.getInstance(this).selectNotice()) {
				Intent intent = new Intent(this, Notice.class);
				intent.putExtra("", notice.getId());
				intent.putExtra("TITLE", notice.getTitle());
				intent.putExtra("CONTENT", notice.getContent());
				intent.putExtra("URL", notice.getUrl());
				intent.putExtra("REG_SELECT_DATE", notice.getRegSelectDate());
				intent.putExtra("REG_SSELECT_TIME", notice.getRegSelectTime());
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNotice) {
			startActivity(new Intent(this, NoticeList.class));
		}
	}

	@Override
	public void onBackPressed() {
		// BackPressExit decides when to finish: the first press shows a toast and the second
		// finishes, as MainScreenTest checks.
		backPressExit.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel, BackgroundTask calls onCancelled instead of onPostExecute, so no toast can
		// appear for a destroyed screen. The null check covers APP_UPDATE being false, where no
		// task was made.
		if (updateCheckTask != null) {
			updateCheckTask.cancel(true);
			updateCheckTask = null;
		}
	}

	private class UpdateCheckTask extends BackgroundTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return MarketVersionChecker.getMarketVersion(MainActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean newer) {
			// isFinishing keeps the toast from showing while the activity is already closing.
			if (newer && !isFinishing()) {
				CommonUtil.showToast(MainActivity.this, getString(R.string.msg_app_update));
			}
		}
	}
}
