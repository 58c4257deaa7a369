/*
 * Shows one notice in a fixed-size window filled from intent extras, and marks the notice as read
 * when the read button is tapped. Tapping read starts a background daemon thread that calls the
 * database helper's updateNotice with the stored notice id. That thread then sends message 10 to a
 * main-looper handler, which finishes the activity with a slide transition. The close button
 * finishes the activity directly with the same transition.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.UserDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.CommonUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

public class Notice extends AppCompatActivity implements View.OnClickListener{
    public static String TAG = Notice.class.getSimpleName();
    int noticeId;
    Button readButton;
    Button closeButton;

    ReadNoticeThread readThread;
    /**
     * Bound to the main looper, so finish and the transition run on the UI thread even though the
     * message comes from the worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new CloseHandler());

    /**
     * At most one update thread runs at a time, so repeated taps while it is alive do nothing.
     */
    public void callreadNoticeThread(){
        // The running update already closes the screen when it ends.
        if(readThread != null && readThread.isAlive()){
            return;
        }

        readThread = new ReadNoticeThread();
        // As a daemon, the thread does not keep the process alive on its own.
        readThread.setDaemon(true);
        readThread.start();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btnRead:
                callreadNoticeThread();
                break;
            case R.id.btnClose:
                finish();
                overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // The window is sized to 310 by 400 dp, converted to pixels by the utility and applied to
        // the whole activity window.
        int iWidth = CommonUtil.getDpToPixel(this, 310);
        int iHeight = CommonUtil.getDpToPixel(this, 400);

        Logger.info(TAG, "iWidth " + iWidth);
        Logger.info(TAG, "iHeight " + iHeight);
        getWindow().setLayout(iWidth, iHeight);
        Intent intent = getIntent();
        noticeId = intent.getIntExtra("", -1);
        String title = intent.getStringExtra("TITLE");
        String content = intent.getStringExtra("CONTENT");
        String url  = intent.getStringExtra("URL");
        String regDate = intent.getStringExtra("REG_SELECT_DATE");
        String regTime = intent.getStringExtra("REG_SSELECT_TIME");

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        TextView tvUrl = (TextView) findViewById(R.id.tvUrl);
        TextView tvDate = (TextView) findViewById(R.id.tvDate);

        tvTitle.setText(title);
        tvContent.setText(content);
        Logger.info(TAG, "url " + url);

        // A null or empty URL hides the link row. Otherwise an anchor uses the URL as both target
        // and text, for example x becomes <a href="x">x</a>, and LinkMovementMethod makes it
        // tappable.
        if(TextUtils.isEmpty(url)){
            tvUrl.setVisibility(View.GONE);
        }else{
            String linkTagStart = "<a href=\"";
            linkTagStart += url + "\">";
            linkTagStart += url + "</a>";
            tvUrl.setText(CommonUtil.fromHtml(linkTagStart));
            tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // If either extra is missing, Java string concatenation shows the text null in its place.
        tvDate.setText(regDate + " " + regTime);



        readButton = (Button)findViewById(R.id.btnRead);
        closeButton = (Button)findViewById(R.id.btnClose);


        readButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    class CloseHandler implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 10 closes the screen. Any other message is still reported as handled by
            // returning true.
            if(msg.what == 10){
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
            }
            return true;
        }
    }

    private class ReadNoticeThread extends Thread{
        @Override
        public void run(){
            try{
                UserDbHelper.getInstance(Notice.this).updateNotice(noticeId, "");

            }catch(Exception e){
                Logger.info(TAG, "readNoticeThread Exception");
                e.printStackTrace();
            }
            // Sent after the try/catch, so the screen closes even when the database update throws.
            handler.sendEmptyMessage(10);
        }
    }
}
