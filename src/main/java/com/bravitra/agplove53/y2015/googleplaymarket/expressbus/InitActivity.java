/*
 * Startup screen that decides whether the local info database is usable before the main screen
 * opens. On the first run it only marks a preference and hands off to PermissionNotice. On later
 * runs checkDatabase fills the shared file paths in ExpressBusConfig and opens info.db read-only,
 * then either moves to MainActivity or shows a dialog offering a download. A download runs
 * DownloadTask, which writes the zip to the external files directory, stores a local file time and
 * chains into UnzipTask. UnzipTask closes the database helpers, extracts into the database
 * directory and, on success, relaunches this activity so the check runs again. onPause cancels any
 * running task and remembers it, and onResume starts it again from the beginning.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.InfoDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.CommonUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.PreferenceHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import lib.task.async.BackgroundTask;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class InitActivity extends AppCompatActivity {
	/**
	 * Log tag shared with both static nested tasks, which have no activity field of their own
	 * until onPreExecute runs.
	 */
	public static String TAG = InitActivity.class.getSimpleName();

	/**
	 * At most one task of each kind is kept; startDownload and callUnZipTask cancel the previous
	 * one before replacing it, and cancelTasks nulls both.
	 */
	DownloadTask downloadTask;
	UnzipTask unzipTask;
	// The task that onPause cancels before it finishes is started again in onResume.
	boolean bDownloadFirstSite = true;
	/**
	 * Set only in onPause, read and cleared in onResume; the two flags are independent, so each
	 * task is restored on its own.
	 */
	boolean bResumeDownload;
	boolean bResumeUnzip;

	/**
	 * Static so UnzipTask, a static class, can reuse one toast; it is created here with empty
	 * text, and its text is replaced before every show.
	 */
	public static Toast mToast = null;
	private FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_init);
		hideStatusBar();

		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		try {
			// Firebase setup sits inside the try so a failure there only prints a stack trace and
			// startup continues; the messaging token is fetched asynchronously and only logged.
			analytics = FirebaseAnalytics.getInstance(InitActivity.this);
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override public void onComplete(@NonNull Task<String> task) {
					if (! task.isSuccessful()) {
						Logger.info(TAG, "InitActivity_오후 3:35_91_onComplete FCM registration token failed=" + task.getException());
						return;
					}
					// Get new FCM registration token
					String token = task.getResult();
					Logger.info(TAG, "FCM getToken 4:20_83_onSuccess= " + token);
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Stays empty if the package lookup throws, so the version label is then blank rather than
		// failing.
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {}

		((TextView) findViewById(R.id.tvVersion)).setText(version);

		((TextView) findViewById(R.id.tvMessage)).setText("");

		PreferenceHelper pref = new PreferenceHelper(this);
		// The default of true makes the first launch take this branch; the flag is saved as false
		// before leaving, so every later launch goes to checkDatabase instead.
		if (pref.getBoolean("B_PERMISSION_NOTICE", true) == true) {
			Logger.info(TAG,
					"InitActivity.java | onCreate (line 129) | = 최초 1회만 수행되도록 한다. 퍼미션 공지사항으로 이동하도록 한다.");
			pref.saveBoolean("B_PERMISSION_NOTICE", false);
			Intent intent = new Intent(InitActivity.this, PermissionNotice.class);
			intent.putExtra("CALL_TYPE", "INIT");
			startActivity(intent);
			// finish comes before overridePendingTransition so the fade pair applies to this
			// activity closing as the notice screen opens.
			finish();
			overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
		} else {
			Logger.info(TAG, "InitActivity.java | onCreate (line 136) | = 2회부터는 퍼미션공지사항이 필요없다.");
			checkDatabase();
		}
		// Runs on both branches, including the one that has already called finish.
		onInitFinished();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both tasks so neither keeps calling back into a destroyed activity.
		cancelTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The snapshot has to be taken before cancelTasks, because cancelTasks nulls both
		// references and both flags would then always read false.
		bResumeDownload = downloadTask != null && !downloadTask.isFinished();
		bResumeUnzip = unzipTask != null && !unzipTask.isFinished();
		cancelTasks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resumed download starts over from byte zero, since DownloadTask deletes and recreates
		// the zip file; the same holds for a resumed unzip, which builds a new ZipExtractor.
		if (bResumeDownload)
			startDownload(bDownloadFirstSite);
		if (bResumeUnzip)
			callUnZipTask();
		// Cleared so a later resume without a new pause does not start the tasks a second time.
		bResumeDownload = bResumeUnzip = false;
	}

	// 버스 시간 정보.db.zip 압축 풀기
	private static class UnzipTask extends BackgroundTask<Void, Integer, Boolean> {
		private WeakReference<InitActivity> activityRef;
		private InitActivity activity;

		Dialog progressDialog;
		RelativeLayout progressLayout;
		ProgressBar progressBar;
		TextView titleView;
		TextView percentView;
		TextView currentView;
		TextView totalView;

		/**
		 * Created lazily in doInBackground and dropped in onCancelled; progress code 9 reads its
		 * Info to move the bar.
		 */
		ZipExtractor unzipper;

		UnzipTask(InitActivity activity) {
			activityRef = new WeakReference<InitActivity>(activity);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The dialog is not cancelable, so this and onPostExecute are the only places it is
			// closed.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (unzipper != null) {
				Logger.info(TAG, "123456오전오전 8:28_1702_stopTask=");
				unzipper = null;
			}
		}

		@Override
		protected void onPreExecute() {
			activity = activityRef.get();
			// Returns early when the activity is gone or closing, which leaves the database
			// helpers open.
			if (activity == null || activity.isFinishing()) return;

			// 압축을 풀기 전에 DB를 닫는다.
			InfoDbHelper.getInstance(activity).close();
			UserDbHelper.getInstance(activity).close();
		}

		@Override
		protected Boolean doInBackground(Void... unUsed) {
			// Code 1 makes onProgressUpdate build and show the progress dialog before extraction
			// starts.
			publishProgress(1);// ProgressBar 초기화
			Logger.info(TAG, "doInBackground");
			try {
				if (unzipper == null) {
					// Extracts from the zip file set in checkDatabase into the database directory,
					// so info.db lands at DB_FILE_PATH_NAME.
					unzipper = new ZipExtractor(ExpressBusConfig.ZIP_FILE_PATH_NAME, ExpressBusConfig.DB_FILE_PATH);
				}
				unzipper.unZipStart();// 압축 풀기 시작
				// 작업 대기
				while (unzipper.isUnzipWork() == false) {
					if (isCancelled())
						return false;
					SystemClock.sleep(1);// 1/1000초씩 대기
					publishProgress(9);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Completing the loop is not enough: an extraction that ends but reports failure still
			// returns false.
			return !unzipper.isUnzipFailed();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// Re-checks the weak reference, because the activity can be closed while extraction
			// runs.
			if (activityRef.get() == null || activityRef.get().isFinishing())
				return;

			if (progressDialog != null && progressDialog.isShowing()) {
				Logger.info(TAG, "오전 8:31_559=");
				progressDialog.dismiss();
			}

			String toast_message;
			// On success restartInit relaunches this activity, so checkDatabase opens the newly
			// extracted file.
			if (success) {
				toast_message = activity.getString(R.string.msg_alert_unzip_ok);
				// 압축풀기 성공하면 자동 재시작.
				activity.restartInit();
			} else {
				toast_message = activity.getString(R.string.msg_alert_unzip_fail);
				activity.showUnzipFailDialog();
			}

			// mToast is normally set in onCreate; this branch covers the static field being null
			// when the result arrives.
			if (mToast == null) {
				mToast = Toast.makeText(activity.getApplicationContext(), toast_message, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(toast_message);
			}
			mToast.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (activity.isFinishing()) {
				Logger.info(TAG, "2018-07-03_오후 1:25_315=화면 닫혀 있음.");
				return;
			}

			switch (values[0]) {
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View progressView = activity.getLayoutInflater().inflate(R.layout.progressbar_style_horizontal, null);
					titleView = (TextView) progressView.findViewById(R.id.tvTitle);
					progressLayout = (RelativeLayout) progressView.findViewById(R.id.RLMain);
					progressBar = (ProgressBar) progressView.findViewById(R.id.progressbar);
					percentView = (TextView) progressView.findViewById(R.id.tvPercent);
					currentView = (TextView) progressView.findViewById(R.id.tvCurrent);
					totalView = (TextView) progressView.findViewById(R.id.tvTotal);

					titleView.setText(activity.getString(R.string.msg_alert_unziping));
					progressBar.setIndeterminate(false);
					// Unzip progress is shown in percent, so the maximum and the total label are
					// both fixed at 100.
					progressBar.setMax(100);
					totalView.setText("100");

					// Tints the bar red; before Lollipop the drawable is mutated first so the
					// color filter does not change other bars that share the same drawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
						progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));
					} else {
						final Drawable drawable = progressBar.getProgressDrawable().mutate();
						drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.RED, BlendModeCompat.SRC_IN));
						progressBar.setProgressDrawable(drawable);
						progressBar.setIndeterminateDrawable(drawable);
					}
					builder.setView(progressView);
					builder.setCancelable(false);
					progressDialog = builder.create();
					progressDialog.show();
					break;
				case 9:
					// The percent goes straight into the bar, whose maximum was set to 100 under
					// code 1.
					int fileSizePersent = unzipper.Info.getFileSizePersent();
					progressBar.setProgress(fileSizePersent);
					currentView.setText(String.valueOf(fileSizePersent) + " / ");
					percentView.setText(String.valueOf(fileSizePersent) + " %");
					break;
				default:
					break;
			}
		}
	}

	// 버스 시간 정보.db.zip 파일 다운로드
	public static class DownloadTask extends BackgroundTask<String, Integer, Boolean> {
		private WeakReference<InitActivity> activityRef;
		InitActivity activity;

		/**
		 * Reset in onPreExecute and set by each failure path; showDownloadFailDialog appends it to
		 * the failure message.
		 */
		String errorMessage = "";

		Dialog progressDialog;
		RelativeLayout progressLayout;
		ProgressBar progressBar;
		TextView titleView;
		TextView percentView;
		TextView currentView;
		TextView totalView;


		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.info(TAG, "오전 9:41_436_onCancelled=");
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		DownloadTask(InitActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			errorMessage = "";
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			publishProgress(1);// ProgressBar 초기화
			InputStream is = null;
			FileOutputStream output = null;
			Response response = null;
			try {
				URL url = new URL(sUrl[0]);
				HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
				//HEADERS,BODY,NONE,BASIC
				logging.setLevel(HttpLoggingInterceptor.Level.NONE);
				// Connect and write time out after 3 s and reads after 20 s; the logging
				// interceptor is attached with level NONE, so it logs nothing.
				OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(logging)
						.connectTimeout(3000, TimeUnit.MILLISECONDS).writeTimeout(3000, TimeUnit.MILLISECONDS)
						.readTimeout(20000, TimeUnit.MILLISECONDS).build();
				Request.Builder requestBuilder = new Request.Builder();
				// noStore keeps the zip out of any HTTP cache, so every attempt fetches a fresh
				// copy.
				requestBuilder.cacheControl(new CacheControl.Builder().noStore().build());
				requestBuilder.url(url);
				// The call runs synchronously through the Firebase Performance wrapper; the
				// finally block closes the response on every path.
				response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()));
				int httpCode = response.code();
				// Any non-2xx status ends the task with the code and reason phrase, for example
				// "Message : 404, Not Found".
				if (! response.isSuccessful()) {
					errorMessage = "Message : " + httpCode + ", " + response.message();
					Logger.info(TAG, "" + errorMessage);
					return false;
				}
				long total;
				// OkHttp reports -1 when the length is unknown, so a response without a declared
				// length fails here along with an empty one.
				total = response.body().contentLength();// 파일크기

				if (total <= 0) {
					errorMessage = "Message : File size zero";
					return false;
				}
				File _dir = new File(ExpressBusConfig.ZIP_FILE_PATH);
				if (!_dir.isDirectory()) {
					// mkdir creates only the last directory level and its result is not checked; a
					// failure shows up later as an exception when the file is created.
					_dir.mkdir();
				}
				final File zipFile = new File(ExpressBusConfig.ZIP_FILE_PATH_NAME);
				if (zipFile.exists()) {
					// Any previous zip is removed so a partial earlier download cannot mix with
					// the new bytes.
					zipFile.delete();
				}
				zipFile.createNewFile(); // 새로 빈 파일 생성.
				// download the file
				output = new FileOutputStream(zipFile);

				long count = 0;
				int read = 0;
				byte[] data = new byte[4096];
				// Code 2 makes total the bar maximum; for example 5,000,000 bytes sets max
				// 5,000,000 and the total label "5000000".
				publishProgress(2, (int) total);// Percent 계산하기위해 최대값. 지정.
				publishProgress(9, 0);// 초기화.
				is = response.body().byteStream();
				while ((read = is.read(data)) != -1) {
					output.write(data, 0, read);
					count += read;
					// 다운로드 진행률 표시.
					publishProgress(9, (int) count);
				}
				// 파일크기와 일치하는지 확인한다.
				if (count != total) {
					errorMessage = "Message : File size difference";
					return false;
				}
				publishProgress(9, (int) total);// 100% 표시.
				return true;
			} catch (Exception e) {
				Logger.info(TAG, "2018-06-10_오전 10:43_396= DB 다운로드 Exception 발생");
				e.printStackTrace();
				errorMessage = "Message : " + e.getMessage();
			} catch (OutOfMemoryError oe) {
				Logger.info(TAG, "2018-06-12_오후 4:58_413 OutOfMemoryError=" + oe.getMessage());
				oe.printStackTrace();
				errorMessage = "Message : " + oe.getMessage();
			} finally {
				try {
					Logger.info(TAG, "finally");
					if (output != null) {
						output.flush();
						output.close();
					}
					if (is != null)
						is.close();
					if (response != null)
						response.close();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			Logger.info(TAG, "오전 9:30_387_onPostExecute=");
			if (activityRef.get() == null || activityRef.get().isFinishing())
				return;

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (success) {
				// The fixed timestamp literal is converted the same way as server times; a server
				// time equal to it, or zero, counts as unset.
				long toUnixTime = CommonUtil.toUnixTime(String.valueOf(20180101120000L), "yyyyMMddHHmmss");
				long iServerFileTime = ExpressBusConfig.iServerFileTime;
				// 서버 파일 시간이 유효하면 그 값을, 아니면 현재 시간을 로컬 파일 시간으로 저장한다.
				if (iServerFileTime != 0 && iServerFileTime != toUnixTime) {
					new PreferenceHelper(activity).saveLong("iLocalFileTime", ExpressBusConfig.iServerFileTime);
				} else {
					new PreferenceHelper(activity).saveLong("iLocalFileTime", System.currentTimeMillis());
				}
				// A successful download leads straight into extraction; the file time is stored
				// before the unzip starts.
				activity.callUnZipTask();
			} else {
				activity.showDownloadFailDialog(errorMessage);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (activity.isFinishing()) {
				Logger.info(TAG, "2018-07-03_오후 1:25_315=화면 닫혀 있음.");
				return;
			}
			AlertDialog.Builder builder;
			View progressView;
			switch (values[0]) {
				case 1:
					builder = new AlertDialog.Builder(activity);
					progressView = activity.getLayoutInflater().inflate(R.layout.progressbar_style_horizontal, null);
					titleView = (TextView) progressView.findViewById(R.id.tvTitle);
					progressLayout = (RelativeLayout) progressView.findViewById(R.id.RLMain);
					progressBar = (ProgressBar) progressView.findViewById(R.id.progressbar);
					percentView = (TextView) progressView.findViewById(R.id.tvPercent);
					currentView = (TextView) progressView.findViewById(R.id.tvCurrent);
					totalView = (TextView) progressView.findViewById(R.id.tvTotal);

					titleView.setText(activity.getString(R.string.msg_progress_download));
					progressBar.setIndeterminate(false);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
						progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));
					} else {
						final Drawable drawable = progressBar.getProgressDrawable().mutate();
						drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.RED, BlendModeCompat.SRC_IN));
						progressBar.setProgressDrawable(drawable);
						progressBar.setIndeterminateDrawable(drawable);
					}
					builder.setView(progressView);
					builder.setCancelable(false);
					// The dialog's only button cancels the task, drops the reference and shows the
					// failure dialog with whatever errorMessage holds, which may still be empty.
					builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (activity.downloadTask != null) {
								activity.downloadTask.cancel(true);
								activity.downloadTask = null;
							}
							activity.showDownloadFailDialog(errorMessage);
						}
					});
					progressDialog = builder.create();
					progressDialog.show();
					break;
				case 2:
					progressBar.setMax(values[1]);
					totalView.setText(String.valueOf(values[1]));
					currentView.setText("0" + " / ");
					percentView.setText("0" + " %");
					break;
				case 9:
					progressBar.setProgress(values[1]);
					currentView.setText(values[1] + " / ");
					// The percent is truncated toward zero: 4,999,999 of 5,000,000 shows 99 %, and
					// only the final code 9 with total shows 100 %.
					percentView.setText(String.valueOf((int) ((double) (values[1]) / progressBar.getMax() * 100)) + " %");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Fills the four static paths that DownloadTask and UnzipTask read, so it has to run before
	 * either task starts; every dialog that offers a download is reached from here.
	 */
	private void checkDatabase() {
		Cursor csr = null;
		ExpressBusConfig.ZIP_FILE_PATH = getExternalFilesDir(null) + "";
		ExpressBusConfig.ZIP_FILE_PATH_NAME = ExpressBusConfig.ZIP_FILE_PATH + "/info.zip";
		ExpressBusConfig.DB_FILE_PATH = getDatabasePath("info.db").getParent();
		ExpressBusConfig.DB_FILE_PATH_NAME = ExpressBusConfig.DB_FILE_PATH + "/info.db";

		File db_file = new File(ExpressBusConfig.DB_FILE_PATH_NAME);

		if (db_file.exists()) {
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(ExpressBusConfig.DB_FILE_PATH_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// The query skips the first row, so master needs at least two rows to count as
				// present; with exactly one row the count is 0 and the missing dialog is shown.
				csr = db.rawQuery("SELECT * FROM master LIMIT 1, 10", null);
				if (db.isOpen() && csr.getCount() >= 0) {
					if (csr.getCount() == 0) {
						showDbMissingDialog();
					} else {
						// 첫 화면으로 이동.
						goToMain();
					}
				} else {
					showDbRecoveryDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showDbRecoveryDialog();
			} finally {
				// Cursor and database are closed in the finally block whichever dialog or screen
				// was chosen, so the file is not held open afterwards.
				if (csr != null)
					csr.close();
				if (db != null)
					db.close();
			}
		} else {
			showDbMissingDialog();
		}
	}

	/**
	 * Inserts a fixed notice row through UserDbHelper; any error is only printed.
	 */
	private void insertTestNotice() {
		try {
			UserDbHelper getDbHelper = UserDbHelper.getInstance(this);
			getDbHelper.insertNotice("test제목", "test본문", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /////////////////////////////////////////////////////////// Dialogs
	private void showDbRecoveryDialog() {
		// Offered when the file exists but cannot be read; the user can download from the first
		// site or go on to the main screen with the current file.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_alert_db_recovery);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startDownload(true);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				goToMain();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDbMissingDialog() {
		// Offered when the file is absent or its master table has too few rows; the choices are
		// the same as in the recovery dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_db);
		builder.setMessage(R.string.msg_alert_db_first);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startDownload(true);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				goToMain();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// Looked up after show(), when the dialog's content view exists, to shrink the message
		// text to 14 dp.
		TextView tvMessage = (TextView) alert.findViewById(android.R.id.message);
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.f);
	}

	/**
	 * Retry uses the first site, the neutral button tries the other site and exit closes the
	 * activity.
	 */
	void showDownloadFailDialog(String errorMessage) {
		final InitActivity self = InitActivity.this;
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setMessage(getString(R.string.msg_alert_db_download_fail)
				+ "\n" + getString(R.string.msg_alert_db_download_fail_add)
				+ "\n\n" + errorMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.msg_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startDownload(true);
			}
		});
		builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.setNeutralButton(R.string.msg_shortcut, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				InitActivity.this.startDownload(false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showUnzipFailDialog() {
		// Skipped while the activity is finishing, so no dialog is attached to a closing window.
		if (this.isFinishing())
			return;
		final InitActivity self = InitActivity.this;
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setMessage(R.string.msg_alert_unzip_fail);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.msg_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startDownload(true);
			}
		});
		builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// //////////////////////////////////// Task launching

	private void startDownload(boolean bFirstSite) {
		Logger.info(TAG, "bFirstSite=" + bFirstSite);
		bDownloadFirstSite = bFirstSite;
		// bFirstSite 파라미터에 따라서 실제 url은 어느 것으로 할건지 결정하자.
		String url = "";
		if(bFirstSite){
			url = (ExpressBusConfig.IS_REMOTE_CONFIG_SITE) ? ExpressBusConfig.DB_URL : ExpressBusConfig.DB_URL_BACKUP;
		}else {
			url = (ExpressBusConfig.IS_REMOTE_CONFIG_SITE) ? ExpressBusConfig.DB_URL_BACKUP : ExpressBusConfig.DB_URL;
		}

		// cancel any pending tasks
		if(downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		downloadTask = new DownloadTask(this);
		// Runs on the library's thread pool executor with the chosen URL as its only argument.
		downloadTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor(), new String[] { url });
	}

	/**
	 * Public entry used when DownloadTask succeeds and in onResume; any earlier unzip task is
	 * cancelled before a new one starts.
	 */
	public void callUnZipTask() {
		// cancel any pending tasks
		if (unzipTask != null) {
			unzipTask.cancel(true);
			unzipTask = null;
		}
		unzipTask = new UnzipTask(this);
		unzipTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor(), new Void[0]);
	}

	/**
	 * Starts a fresh copy of this activity and finishes the current one, so the whole startup
	 * check, including the paths, runs again.
	 */
	protected void restartInit() {
		startActivity(new Intent(this, InitActivity.class));
		finish();
		overridePendingTransition(R.anim.f_1_fade_in,R.anim.f_2_fade_out);
	}

	// Android 11 (API_30 : Build.VERSION_CODES.R) 부터는 ui flag 를 사용하지 않는다.
	void hideStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowInsetsController ic = getWindow().getInsetsController();
			if (ic != null) {
				ic.hide(WindowInsets.Type.statusBars());

			}
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// 첫화면으로 이동한다.
	protected void goToMain() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InitActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
			}
		}, 300);
	}

	/**
	 * Empty hook called at the end of onCreate.
	 */
	private void onInitFinished() {
	}

	/**
	 * Cancels and nulls both tasks; onPause must read their state before calling this.
	 */
	void cancelTasks() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (unzipTask != null) {
			unzipTask.cancel(true);
			unzipTask = null;
		}
	}


}
