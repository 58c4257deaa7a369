/*
 * Loads notices from the local database and shows them in an expandable list. onCreate wires the
 * views and an adapter over two lists, then starts a LoadNoticeThread. That thread shows the
 * progress bar through the main-looper handler, reads selectNoticeList into the shared
 * loadedNotices field, and sends message 10 on success or 1000 on any exception. UpdateHandler,
 * running on the main thread, hides the progress bar and then either appends the loaded notices
 * and rebuilds the adapter, or clears both lists and shows the error text. Pausing or destroying
 * the activity interrupts a running load thread, and the back button returns to MainActivity.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.adapter.NoticeExpandableAdapter;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.Notice;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

import java.util.ArrayList;

public class NoticeList extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = NoticeList.class.getSimpleName();
    /**
     * The field is static, so it is shared by all instances of this activity. It is created in
     * onCreate and later reused through setText instead of making a new toast each time.
     */
    public static Toast mToast = null;

    RelativeLayout titleLayout;
    TextView titleView;
    AppCompatImageButton backButton;
    AppCompatImageButton toolbarButton;

    ProgressBar loadingBar;
    TextView messageView;
    private ExpandableListView listView;
    /**
     * Both lists receive every loaded notice and are handed together to each
     * NoticeExpandableAdapter built here.
     */
    private ArrayList<Notice> items = null;
    private ArrayList<Notice> adapterItems = null;
    NoticeExpandableAdapter adapter;

    LoadNoticeThread loadThread;
    /**
     * Replaced by the load thread before it sends message 10, and read by the handler only when
     * handling that message.
     */
    ArrayList<Notice> loadedNotices = new ArrayList<Notice>();
    String pendingText = "";
    Handler handler = new Handler(Looper.getMainLooper(), new UpdateHandler());

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 50 dp at density 2.0
     * gives 100.5, which becomes 100.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * A load that is still running is interrupted before a new thread replaces the reference.
     */
    public void callNoticeThread() {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        loadThread = new LoadNoticeThread();
        loadThread.setDaemon(true);
        loadThread.start();
    }

    /**
     * Returns the usable window width in pixels. On API R and later it takes the window bounds
     * minus the left and right system-bar insets, for example 1080 minus 0 and 0 gives 1080. Older
     * versions use the default display's widthPixels, and 720 is returned if either path throws.
     */
    int getScreenWidth(){
        int bounds = 720;
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Logger.info(TAG, "NoticeList_오후 7:10_147_getScreenWidth=aaa");
                WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                bounds = windowMetrics.getBounds().width() - insets.left - insets.right;
            }else{
                Logger.info(TAG, "NoticeList_오후 7:10_152_getScreenWidth=bbb");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                bounds = displayMetrics.widthPixels;
            }
        }catch(Exception e){
            e.printStackTrace();
            bounds = 720;
        }
        return bounds;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void onClick(View v) {
        Resources r = v.getResources();
        String name = r.getResourceName(v.getId());
        Logger.info(TAG, "" + name);

        switch (v.getId()) {
            case R.id.btnBefore:
                Intent backIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the
                // front, finishing the activities above it, instead of stacking a new copy.
                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backIntent);
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
        titleView = (TextView) findViewById(R.id.actvTitle);

        int width = getScreenWidth();

        listView = (ExpandableListView) findViewById(R.id.recyclerView);

        // Places the group indicator near the right edge, from width minus 50 dp to width minus 10
        // dp. At width 1080 and density 3 this spans 930 to 1050.
        listView.setIndicatorBounds(width - GetPixelFromDips(50), width - GetPixelFromDips(10));
        items = new ArrayList<>();
        adapterItems = new ArrayList<>();
        adapter = new NoticeExpandableAdapter(this, items, adapterItems);
        messageView = (TextView) findViewById(R.id.tvMessage);
        // Shown whenever the adapter has no rows, so the same view carries the no-notice and error
        // texts set by the handler.
        listView.setEmptyView(messageView);
        listView.setAdapter(adapter);

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);

        backButton = (AppCompatImageButton) findViewById(R.id.btnBefore);


        backButton.setOnClickListener(this);


        // Notices are loaded once per creation of the activity.
        callNoticeThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a load that is still running when the activity goes away.
        if (loadThread != null && loadThread.isAlive()) {
            pendingText = "";
            loadThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same interrupt happens on pause, so leaving the screen stops a running load.
        if (loadThread != null && loadThread.isAlive()) {

            pendingText = "";
            loadThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    class UpdateHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress bar is hidden for every message, whether it reports success or error.
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 1000:
                    Logger.info(TAG, "Exception error ");
                    if (loadThread != null && loadThread.isAlive()) {
                        loadThread.interrupt();
                    }
                    // Both lists are emptied and a fresh adapter is set, so the list shows no rows
                    // and the empty view displays the error text.
                    items.clear();
                    adapterItems.clear();
                    listView.setAdapter(new NoticeExpandableAdapter(NoticeList.this, items, adapterItems));

                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    messageView.setText(R.string.msg_error);
                    break;
                case 10:
                    Logger.info(TAG, "_noticeList " + loadedNotices.size());
                    // Loaded notices are appended to both lists without clearing them first, then
                    // a new adapter is set so the list redraws.
                    for (Notice item : loadedNotices) {
                        Logger.info(TAG, item.toString());
                        items.add(item);
                        adapterItems.add(item);
                    }
                    listView.setAdapter(new NoticeExpandableAdapter(NoticeList.this, items, adapterItems));
                    // With zero results, the empty view and a toast both show the no-notice
                    // message.
                    if (loadedNotices.size() <= 0) {
                        messageView.setText(R.string.msg_no_notice);
                        if (mToast == null) {
                            mToast = Toast.makeText(getApplicationContext(), R.string.msg_no_notice, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_no_notice);
                        }
                        mToast.show();
                    }
                    break;
            }

            return true;
        }
    }


    private class LoadNoticeThread extends Thread {
        @Override
        public void run() {
            // The progress bar is shown through the main-looper handler because views may only be
            // touched on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            });

            try {

                // The shared field is reassigned before message 10 is sent, so the handler reads
                // the new list.
                loadedNotices = UserDbHelper.getInstance(NoticeList.this).selectNoticeList();
                handler.sendEmptyMessage(10);

            } catch (Exception e) {
                Logger.info(TAG, "noticeThread Exception");
                // Any exception from the database read leads to code 1000 and the error branch of
                // the handler.
                handler.sendEmptyMessage(1000);
                e.printStackTrace();
            }
        }
    }

}
