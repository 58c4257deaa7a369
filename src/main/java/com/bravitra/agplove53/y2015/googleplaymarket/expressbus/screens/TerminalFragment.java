/*
 * Route search screen: destination (first) and departure (second) spinners are filled from a local
 * database, and a background SearchTask fetches matching routes into a RecyclerView. A search
 * starts from the button, from pull-to-refresh, or from picking a departure terminal. Each time,
 * callRealTimeTask checks the departure choice, cancels any running task and starts a new one on a
 * thread pool. The task drives the UI through progress codes: "1" means searching, "2" means
 * finished, and "3" plus a message means error. Its list goes to resultAdapter. suppressSearch
 * stops the departure detail spinner's refill from searching by itself, and tasks are cancelled on
 * pause and destroy.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.adapter.TerminalAdapter;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db.InfoDbHelper;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorException;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.error.ErrorMessages;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.network.TerminalRepository;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.CommonUtil;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import lib.task.async.BackgroundTask;

/**
 * 터미널 검색 화면
 */
public class TerminalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Class simple name; not read anywhere in this class.
     */
    public static String TAG = TerminalFragment.class.getSimpleName();
    /**
     * Static, so one Toast is shared by every instance. onCreateView rebuilds it with the
     * application context.
     */
    public static Toast mToast = null;

    /**
     * Set in onAttach and cleared in onDetach. View setup, the spinner listeners and SearchTask
     * all read it.
     */
    Context context;
    SwipeRefreshLayout refreshLayout;
    AppCompatButton searchButton;

    /**
     * The two detail adapters are replaced with new ones whenever their region spinner changes, so
     * these fields always point at the current list.
     */
    ArrayAdapter<CodeName> firstAdapter;
    ArrayAdapter<CodeName> firstDetailAdapter;
    ArrayAdapter<CodeName> secondAdapter;
    ArrayAdapter<CodeName> secondDetailAdapter;

    Spinner firstSpinner;
    Spinner firstDetailSpinner; // 첫번째 선택시에 두번째 상세보기가 나온다.
    Spinner secondSpinner;
    Spinner secondDetailSpinner; // 첫번째 선택시에 두번째 상세보기가 나온다.

    ProgressBar loadingBar; // 검색 중 일경우 프로그레스 바
    ProgressBar loadingSpinner; // 검색 중 일경우 스피너

    TextView messageView; // 에러 메세지
    TextView firstLabel;
    TextView secondLabel;

    /**
     * Only one search runs at a time. callRealTimeTask and cancelTask cancel this task and null it
     * out before any replacement.
     */
    TerminalFragment.SearchTask currentTask; // 선택 중복 방지를 위해서 현재 태스크를 가지고 있는다.
    /**
     * Starts empty. onPostExecute swaps in each search result.
     */
    TerminalAdapter resultAdapter; // 검색 결과 어댑터

    // 출발지 Spinner 선택으로 상세 Spinner 가 바뀔 때 검색 되는것을 방지
    boolean suppressSearch = false;


    /**
     * Background route search. It reads the spinner selections when it runs, not when it is
     * created, and reports UI state back through publishProgress codes.
     */
    private class SearchTask extends BackgroundTask<String, String, List<Object>> {
        // 사전작업
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Publishes "2" first, which hides any loading state or message left by an earlier
            // search before "1" shows the searching state.
            publishProgress("2");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        // 터미널 노선 검색
        @Override
        protected List<Object> doInBackground(String... s) {
            publishProgress("1");

            List<Object> results;
            try {
                // Arguments are the destination detail code, that item's toString(), an empty
                // string, and the departure detail code (or "" when nothing is selected). A null
                // destination detail makes getCode throw, and the outer catch handles that as a
                // generic failure.
                results = TerminalRepository.selectToTerminalCommon(((CodeName)firstDetailSpinner.getSelectedItem()).getCode(),
                        firstDetailSpinner.getSelectedItem().toString(),
                        "",
                        (secondDetailSpinner.getSelectedItem() != null) ? ((CodeName)secondDetailSpinner.getSelectedItem()).getCode() : "");
                publishProgress("2");

                // An empty result still reaches the snackbar below, showing a count of 0. The "3"
                // message is published after "2", so it stays visible.
                if(results.size() == 0) {
                    publishProgress("3", context.getString(R.string.msg_station_route_no_arrval));
                }

                // Example: 5 routes produce "5 " + msg_route_arrive + a newline + msg_time_guide.
                // A failure here is caught on its own, so the results are still returned.
                try {
                    String msg = results.size() + " " + context.getString(R.string.msg_route_arrive)
                            + "\n"
                            + context.getString(R.string.msg_time_guide);
                    CommonUtil.showSnackbar((Activity) context, msg, true, 3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // On any failure the loading UI is hidden and an empty list is returned, so
                // onPostExecute clears the previous results.
                publishProgress("2");
                results = new ArrayList<>();

                e.printStackTrace();
                // 메시지 출력
                String msg = getString(R.string.msg_data_delayed)
                        + "\n"
                        + getString(R.string.msg_data_try_again_later);

                // The exception's message is used as the code: ErrorException("23") shows
                // ErrorMessages' text for 23, and an unknown code gets its fallback. Other
                // exceptions keep the delayed/try-again text.
                if (e instanceof ErrorException) {
                    msg = ErrorMessages.getErrorMessage(e.getMessage());
                }

                try {
                    CommonUtil.showSnackbar((Activity) context, msg, true, 3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Sent after "2" because "2" blanks and hides messageView. Reversing the order
                // would erase the error text.
                publishProgress("3", msg);
            }

            return results;
        }

        // UI 처리 작업
        @Override
        protected void onPostExecute(List<Object> results) {
            // Runs once the search ends. The isAdded check keeps a late result from touching the
            // adapter after the fragment has been removed.
            super.onPostExecute(results);

            // 화면 분리 처리
            if(TerminalFragment.this.isAdded() == false) return;

            // UI 처리
            resultAdapter.updateArrayList(results);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            // 화면 분리 처리
            if(TerminalFragment.this.isAdded() == false) return;

            // progress[1] is read only for "3", the one code published with a message. Any other
            // code is ignored.
            switch (progress[0]) {
                // 검색 시작시 UI 처리
                case "1":
                    loadingBar.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                    messageView.setText(R.string.msg_searching);
                    messageView.setVisibility(View.VISIBLE);
                    break;

                // 검색 완료시 UI 처리
                case "2":
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    messageView.setText("");
                    messageView.setVisibility(View.GONE);
                    break;

                // 에러 처리시 MassageView 에러 메시지 처리
                case "3":
                    messageView.setText(progress[1]);
                    messageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // 현재 남아 있는 TASK 을 CANCEL 한다.
    void cancelTask() {
        // Safe to call repeatedly: a null task is skipped, and the field is cleared so the next
        // callRealTimeTask starts fresh.
        if(this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
    }

    /**
     * Does nothing without a destination region. With no departure detail, or one whose code is
     * empty, it shows a toast and opens the matching departure spinner instead of searching.
     */
    public void callRealTimeTask() {
        // 도착지 체크
        if(this.firstSpinner.getSelectedItem() == null) {
            return;
        }
        // 출발지가 없으면 포커스 이동
        if(secondDetailSpinner.getSelectedItem() == null) {
            // Reuses the shared Toast and only changes its text, instead of creating a new one on
            // every tap.
            if(mToast == null) {
                mToast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.msg_startTerminal), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(context.getString(R.string.msg_startTerminal));
            }

            mToast.show();
            // Pull-to-refresh may already have turned the indicator on, and with no task started
            // nothing else would turn it off.
            refreshLayout.setRefreshing(false);
            secondSpinner.requestFocus();
            // performClick opens the spinner's dropdown so the user can pick a departure region
            // straight away.
            secondSpinner.performClick();
            return;
        }
        else if(TextUtils.isEmpty(((CodeName)secondDetailSpinner.getSelectedItem()).getCode())) {
            // A selected detail item with an empty code also counts as having no departure. Focus
            // goes to the detail spinner rather than the region spinner.
            if(mToast == null) {
                mToast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.msg_startTerminal), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(context.getString(R.string.msg_startTerminal));
            }
            mToast.show();
            refreshLayout.setRefreshing(false);
            secondDetailSpinner.requestFocus();
            secondDetailSpinner.performClick();
            return;
        }

        // 기존 Task 가 실행되었다면 캔슬한다.
        if(currentTask != null) {
            // Cancels the previous search before replacing it, so an older task cannot run
            // alongside the new one.
            currentTask.cancel(true);
            currentTask = null;
        }

        // A new task object is needed for every search; it runs on the pool returned by
        // BackgroundTask.getThreadPoolExecutor().
        currentTask = new TerminalFragment.SearchTask();
        // Thread Pool 에서 실행
        currentTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor());
    }

    @Override
    public void onAttach(Context activity) {
        // Stores the host context before onCreateView, which uses it for the toast, adapters and
        // database.
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onClick(View view) {
        // Only the search button is registered with this listener.
        switch (view.getId()) {
            case R.id.btnSearch :
                callRealTimeTask();
                break;
        }
    }

    /**
     * The spinner listeners below read fields that are assigned further down in this method, so
     * all of those fields must be set before any selection event is delivered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This replaces any toast left from an earlier instance with one bound to the application
        // context.
        mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        View rootView = inflater.inflate(R.layout.fragment_terminal, container, false);

        // 도착 정보 새로고침
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Colours cycled by the pull-to-refresh indicator.
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        // A pull calls onRefresh, which runs the same path as the search button.
        refreshLayout.setOnRefreshListener(this);

        // 정류장 도착 정보 구성
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);

        // 레이아웃매니저 설정 위에서 설정한 변수를 레이아웃매니저에 아규먼트로 넣어준다.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list so the screen shows nothing until a search completes.
        resultAdapter = new TerminalAdapter(context, new ArrayList<Object>());
        resultAdapter.setHasStableIds(true);
        recyclerView.setAdapter(resultAdapter);

        // 기본 리스트 구분선 설정
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(
                context, R.drawable.recyclerview_divider_item_decoration),
                1, 2));

        // 정류장 선택
        InfoDbHelper db = InfoDbHelper.getInstance(context);
        // The destination list has no placeholder entry, so a real region is selected from the
        // start and its details are loaded immediately.
        ArrayList<CodeName> firstList = db.getMaster();

        // 첫번째 도착지 Spinner [ 시/도 선택 ]
        firstSpinner = (Spinner) rootView.findViewById(R.id.spFirst);
        firstAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, firstList);
        firstAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        firstSpinner.setAdapter(firstAdapter);
        firstSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Each region pick loads that region's detail list and installs a new
                        // adapter, replacing the previous destination details.
                        String selected = ((CodeName) adapterView.getItemAtPosition(position)).getCode();

                        ArrayList<CodeName> temp = InfoDbHelper.getInstance(context).getDetail(selected);
                        firstDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, temp);
                        firstDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
                        firstDetailSpinner.setAdapter(firstDetailAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        // 도착지 상세 Spinner
        firstDetailSpinner = (Spinner) rootView.findViewById(R.id.spFirstDetail);
        // Stays empty until the region listener above fills it.
        firstDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, new ArrayList<CodeName>());
        firstDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        firstDetailSpinner.setAdapter(firstDetailAdapter);
        // Changing the destination detail does not start a search; the new choice is only read by
        // the next search.
        firstDetailSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );


        // 출발지 목록 선택
        ArrayList<CodeName> secondList = InfoDbHelper.getInstance(context).getMaster();
        // The placeholder with an empty code sits at index 0, so the departure starts unselected
        // and callRealTimeTask refuses to search until a real region is chosen.
        secondList.add(0, new CodeName("", "선택"));

        // 출발지(두번째) Spinner
        secondSpinner = (Spinner) rootView.findViewById(R.id.spSecond);
        secondAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, secondList);
        secondAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        secondSpinner.setAdapter(secondAdapter);
        secondSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Set before the detail adapter is replaced, so the selection event caused
                        // by the new adapter does not start a search.
                        suppressSearch = true;
                        String selected = ((CodeName) adapterView.getItemAtPosition(position)).getCode();

                        // The placeholder gives an empty, hidden detail spinner whose selection is
                        // null, which callRealTimeTask treats as no departure.
                        if(TextUtils.isEmpty(selected)) {
                            secondDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, new ArrayList<CodeName>());
                            secondDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
                            secondDetailSpinner.setAdapter(secondDetailAdapter);
                            secondDetailSpinner.setVisibility(View.GONE);
                        }
                        else {
                            // A real region shows its detail list, and the first item is
                            // pre-selected without searching because suppressSearch is set.
                            ArrayList<CodeName> temp = InfoDbHelper.getInstance(context).getDetail(selected);
                            secondDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, temp);
                            secondDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
                            secondDetailSpinner.setAdapter(secondDetailAdapter);
                            secondDetailSpinner.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        // 두번째 상세 Spinner
        secondDetailSpinner = (Spinner) rootView.findViewById(R.id.spSecondDetail);
        // Empty until a departure region is chosen.
        secondDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, new ArrayList<CodeName>());
        secondDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        secondDetailSpinner.setAdapter(secondDetailAdapter);
        secondDetailSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Consumes the flag on the first selection event after a region change;
                        // only later detail picks start a search.
                        if(suppressSearch) {
                            suppressSearch = false;
                        } else {
                            callRealTimeTask();
                        }
                }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        // 메시지 표시
        messageView = (TextView) rootView.findViewById(R.id.tvMessage);

        // 로딩 아이콘 처리
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.pbLoadingSpinner);
        // loadingBar is shown and hidden by SearchTask's progress codes "1" and "2".
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        // 검색 버튼
        searchButton = (AppCompatButton) rootView.findViewById(R.id.btnSearch);
        // Routes the button to onClick, which calls callRealTimeTask.
        searchButton.setOnClickListener(this);

        // 라벨
        firstLabel = (TextView) rootView.findViewById(R.id.tvFirst);
        secondLabel = (TextView) rootView.findViewById(R.id.tvSecond);
        // Labels are set in code: "도착지" marks the first (destination) row and "출발지" the second
        // (departure) row.
        firstLabel.setText("도착지 :");
        secondLabel.setText("출발지 :");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any search still running when the fragment is destroyed.
        cancelTask();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here; onPause and onDestroy have already cancelled the task earlier in the
        // lifecycle.
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the search. onResume does not restart it, so the user must
        // search again.
        cancelTask();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh repeats the search with the current selections.
        callRealTimeTask();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
