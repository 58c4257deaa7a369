/*
 * Runs doInBackground on an executor and delivers one of onPostExecute or onCancelled to the main
 * thread through a Handler. Cancellation is a flag, checked before the work starts, at delivery
 * and in publishProgress. The FutureTask's done hook covers tasks cancelled before they ran.
 */
package lib.task.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 백그라운드 작업.
 * doInBackground 는 executor 에서, 나머지 콜백은 메인 스레드에서 실행된다.
 * 취소되면 onPostExecute 대신 onCancelled 가 불린다.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	/**
	 * ThreadPoolExecutor adds threads past the 4 core threads only when the 128-slot queue is
	 * full. It rejects a task once 16 threads are busy and 128 tasks wait.
	 */
	private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 16, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean resultPosted = new AtomicBoolean();
	private boolean finished;
	private FutureTask<Void> future;

	public static ThreadPoolExecutor getThreadPoolExecutor() {
		return THREAD_POOL_EXECUTOR;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	// onPreExecute 는 호출한 스레드에서 바로 실행된다.
	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		onPreExecute();
		future = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					if (!isCancelled()) {
						result = doInBackground(params);
					}
				} finally {
					postResult(result);
				}
			}
		}, null) {
			@Override
			protected void done() {
				// 실행 전에 취소된 작업도 onCancelled 를 받는다.
				if (isCancelled()) {
					postResult(null);
				}
			}
		};
		executor.execute(future);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	// onPostExecute 또는 onCancelled 가 끝나면 true 가 된다.
	public final boolean isFinished() {
		return finished;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		if (isCancelled()) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	private void postResult(final Result result) {
		// getAndSet lets only the first caller post, so the callbacks run once even when run and
		// done both report.
		if (resultPosted.getAndSet(true)) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This is checked on the main thread, so a cancel that lands after doInBackground
				// returned still ends in onCancelled, and the result is dropped.
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
				finished = true;
			}
		});
	}
}
