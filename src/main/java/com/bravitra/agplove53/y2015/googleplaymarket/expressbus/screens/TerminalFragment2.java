/*
 * Builds a screen for looking up express bus routes from a chosen departure to a chosen
 * destination. The first spinner lists entries from the local database, and picking one fills the
 * departure detail spinner from the same database. Picking a departure runs SpinnerTask, which
 * loads the destination list from TerminalRepository into the destination spinner. Choosing a
 * destination with a non-empty code, tapping search or swiping to refresh runs RealTimeTask, which
 * queries TerminalRepository and hands the rows to TerminalAdapter. At most one task of each kind
 * is tracked: a new request cancels the previous one, and onPause cancels both and records which
 * one to restart in onResume.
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

import lib.task.async.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own swipe-refresh and click listener, and both of those paths end in
 * callRealTimeTask.
 */
public class TerminalFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static String TAG = TerminalFragment2.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this fragment. It is created in onCreateView
     * and reused with new text in callRealTimeTask rather than building a new Toast for each
     * warning.
     */
    public static Toast mToast = null;
    /**
     * Set in onAttach and cleared in onDetach, so the task callbacks check isAdded before they use
     * it.
     */
    Context context;
    SwipeRefreshLayout refreshLayout;
    TerminalAdapter resultAdapter;

    Spinner firstSpinner;
    Spinner firstDetailSpinner;
    Spinner secondSpinner;
    Spinner secondDetailSpinner;
    AppCompatButton searchButton;
    ProgressBar loadingBar;
    ProgressBar loadingSpinner;
    TextView messageView;
    TextView firstLabel;
    TextView secondLabel;

    ArrayAdapter<CodeName> firstAdapter;
    ArrayAdapter<CodeName> firstDetailAdapter;
    /**
     * Replaced by SpinnerTask.onPostExecute each time a destination list arrives.
     */
    ArrayAdapter<CodeName> secondAdapter;

    /**
     * Each field holds the most recently started task, or null once cancelTasks has run.
     */
    SpinnerTask spinnerTask;
    RealTimeTask realTimeTask;
    /**
     * Set in onPause and read and cleared in onResume.
     */
    boolean bResumeSpinnerTask;
    boolean bResumeRealTimeTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created up front with empty text, so callRealTimeTask normally only has to swap the
        // text.
        mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        View view = inflater.inflate(R.layout.fragment_terminal, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        resultAdapter = new TerminalAdapter(context, new ArrayList<Object>());
        resultAdapter.setHasStableIds(true);
        recyclerView.setAdapter(resultAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_item_decoration), 1, 2));

        // If this list is empty the first spinner has no selection, and callRealTimeTask then
        // returns without doing anything.
        ArrayList<CodeName> master = InfoDbHelper.getInstance(context).getMaster();

        firstSpinner = (Spinner) view.findViewById(R.id.spFirst);
        firstAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, master);
        firstAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        firstSpinner.setAdapter(firstAdapter);
        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code of the chosen entry keys the detail lookup, and a fresh adapter
                // replaces the previous detail list entirely.
                String code = ((CodeName) parent.getItemAtPosition(position)).getCode();
                ArrayList<CodeName> detail =InfoDbHelper.getInstance(context).getDetail(code);
                firstDetailAdapter = new ArrayAdapter<CodeName>(context, R.layout.custom_spinner_item, detail);
                firstDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
                // This listener uses firstDetailSpinner, which is assigned further down. It
                // depends on selection callbacks arriving after the view is built.
                firstDetailSpinner.setAdapter(firstDetailAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        firstDetailSpinner = (Spinner) view.findViewById(R.id.spFirstDetail);
        // Starts empty until the first spinner's selection fills it.
        firstDetailAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, new ArrayList<>());
        firstDetailAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        firstDetailSpinner.setAdapter(firstDetailAdapter);
        firstDetailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every departure choice fetches the destination list again, even when the same
                // entry is picked.
                callSpinnerTask();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        secondDetailSpinner = (Spinner) view.findViewById(R.id.spSecondDetail);
        // Starts empty until SpinnerTask delivers a destination list.
        secondAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, new ArrayList<>());
        secondAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
        secondDetailSpinner.setAdapter(secondAdapter);
        secondDetailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries with an empty code do not start a search. callRealTimeTask repeats this
                // check for the search button and swipe paths.
                if (!TextUtils.isEmpty(((CodeName)parent.getItemAtPosition(position)).getCode())) {
                    callRealTimeTask();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        messageView = (TextView) view.findViewById(R.id.tvMessage);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.pbLoadingSpinner);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);

        searchButton = (AppCompatButton) view.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);

        firstLabel = (TextView) view.findViewById(R.id.tvFirst);
        secondLabel = (TextView) view.findViewById(R.id.tvSecond);

        firstLabel.setText("출발지 :");
        secondLabel.setText("도착지 :");

        secondSpinner = (Spinner) view.findViewById(R.id.spSecond);
        // The plain second spinner is hidden, so the destination is chosen only through
        // secondDetailSpinner.
        secondSpinner.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new destination list starts its own search, so only one of the two is called.
        if (bResumeSpinnerTask) {
            callSpinnerTask();
        } else if (bResumeRealTimeTask) {
            callRealTimeTask();
        }
        bResumeSpinnerTask = bResumeRealTimeTask = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelled on pause as well as on destroy, so no result is delivered to a screen that is
        // not in the foreground. A task that had not finished is started again in onResume.
        bResumeSpinnerTask = spinnerTask != null && !spinnerTask.isFinished();
        bResumeRealTimeTask = realTimeTask != null && !realTimeTask.isFinished();
        cancelTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelTasks();
    }

    /**
     * Runs from both onPause and onDestroy. After a pause the references are already null, so the
     * second call does nothing. Nulling them also keeps the isFinished checks in onPause from
     * seeing a task that was already cancelled.
     */
    void cancelTasks() {
        if (realTimeTask != null) {
            realTimeTask.cancel(true);
            realTimeTask = null;
        }
        if (spinnerTask != null) {
            spinnerTask.cancel(true);
            spinnerTask = null;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe goes through the same checks as the search button. If those checks fail,
        // callRealTimeTask turns the refresh indicator off itself.
        callRealTimeTask();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            callRealTimeTask();
        }
    }

    public void callSpinnerTask() {
        // Cancelling first means only the newest departure's destination list is applied to the
        // destination spinner.
        if (spinnerTask != null) {
            spinnerTask.cancel(true);
            spinnerTask = null;
        }
        spinnerTask = new SpinnerTask();
        spinnerTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor());
    }

    public void callRealTimeTask() {

        // With no departure area selected, for example when the master list is empty, there is
        // nothing to search and no message is shown.
        if (firstSpinner.getSelectedItem() == null) {
            return;
        }

        // The destination spinner has no entries, either because SpinnerTask has not finished or
        // because it returned an empty list. The user is sent back to the departure picker.
        if (secondDetailSpinner.getSelectedItem() == null) {
            if (mToast == null) {
                mToast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.msg_toTerminal_null), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(context.getString(R.string.msg_toTerminal_null));
            }
            mToast.show();
            // No task will run to end a swipe-started refresh, so the indicator is stopped here.
            refreshLayout.setRefreshing(false);
            firstDetailSpinner.requestFocus();
            firstDetailSpinner.performClick();
            return;
        }

        // An entry with an empty code cannot be searched, so the user is sent back to the
        // destination picker instead.
        if (TextUtils.isEmpty(((CodeName) secondDetailSpinner.getSelectedItem()).getCode())) {
            if (mToast == null) {
                mToast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.msg_toTerminal), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(context.getString(R.string.msg_toTerminal));
            }
            mToast.show();
            refreshLayout.setRefreshing(false);
            secondDetailSpinner.requestFocus();
            secondDetailSpinner.performClick();
            return;
        }

        // Replacing the running search keeps only the latest selection's result on screen.
        if (realTimeTask != null) {
            realTimeTask.cancel(true);
            realTimeTask = null;
        }
        realTimeTask = new RealTimeTask();
		realTimeTask.executeOnExecutor(BackgroundTask.getThreadPoolExecutor());
    }

    // Progress codes: "1" = loading started, "2" = loading finished, "3" = show message
    private class RealTimeTask extends BackgroundTask<String, String, List<Object>> {
        // The spinner selections are read on the UI thread, when the search is requested.
        final CodeName destination = (CodeName) secondDetailSpinner.getSelectedItem();
        final CodeName departure = (CodeName) firstDetailSpinner.getSelectedItem();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sends code 2 first, which hides the loading bar and clears any message left over
            // from an earlier search.
            publishProgress("2");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected List<Object> doInBackground(String... params) {
            // Code 1 shows the loading bar, the refresh indicator and the searching text.
            publishProgress("1");

            List<Object> tempList;

            try{
                // Arguments are the destination code, the destination text (its toString, which is
                // also what ArrayAdapter displays), an empty string and the departure code.
                tempList = TerminalRepository.selectToTerminalCommon(
                        destination.getCode()
                        , destination.toString()
                        , ""
                        , departure.getCode());

                publishProgress("2");

                // Code 2 has just hidden the message view, so this code 3 makes the no-arrival
                // text visible again.
                if (tempList.size() == 0) {
                    publishProgress("3", context.getString(R.string.msg_station_route_no_arrval));
                }

                try {
                    // With 4 rows, for example, the snackbar reads "4 " plus msg_route_arrive, a
                    // line break, then msg_time_guide. A failure here is caught separately, so the
                    // list is still returned.
                    CommonUtil.showSnackbar((Activity) context, tempList.size() + " " + context.getString(R.string.msg_route_arrive) + "\n" + context.getString(R.string.msg_time_guide), true, 3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }catch (Exception e){
                // On any failure the loading state is cleared first and an empty list is returned
                // in place of results.
                publishProgress("2");
                tempList = new ArrayList<>();
                e.printStackTrace();

                String message = getString(R.string.msg_data_delayed) + "\n" + getString(R.string.msg_data_try_again_later);

                // Only ErrorException messages are mapped through ErrorMessages. Every other
                // exception keeps the generic delayed-data text.
                if (e instanceof ErrorException) {
                    message = ErrorMessages.getErrorMessage(e.getMessage());
                }

                try{
                    CommonUtil.showSnackbar((Activity) context, message, true, 3);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                // The same message is also shown in the message view through code 3, with the text
                // carried in the second progress value.
                publishProgress("3", message);
            }

            return tempList;
        }

        @Override
        protected void onPostExecute(final List<Object> passedList) {
            super.onPostExecute(passedList);

            // Skips the update once the fragment is detached, because context may already be null.
            if (!isAdded()) return;
            // After a failure this is the empty list, so earlier results are passed over as well.
            resultAdapter.updateArrayList(passedList);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            if (isAdded()) {
                // Code 3 reads progress[1], so it must always be published with a message as the
                // second value.
                switch (progress[0]) {
                    case "1":
                        loadingBar.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(true);
                        messageView.setText(R.string.msg_searching);
                        messageView.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        loadingBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        messageView.setText("");
                        messageView.setVisibility(View.GONE);
                        break;
                    case "3":
                        messageView.setText(progress[1]);
                        messageView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Loads the destination list for the current departure selection, reading both selected codes
     * when doInBackground runs. It reports only codes 1 and 2, and its errors appear in a snackbar
     * rather than the message view.
     */
    private class SpinnerTask extends BackgroundTask<String, String, ArrayList<CodeName>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Code 2 hides the small loading spinner in case an earlier run left it visible.
            publishProgress("2");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected ArrayList<CodeName> doInBackground(String... params) {
            publishProgress("1");

            ArrayList<CodeName> tempList;

            try {
                // The codes come from the first spinner and the departure detail spinner, in that
                // order.
                tempList = TerminalRepository.spinnerCommon(((CodeName) firstSpinner.getSelectedItem()).getCode(),
                        ((CodeName) firstDetailSpinner.getSelectedItem()).getCode());
                publishProgress("2");
            } catch (Exception e) {
                publishProgress("2");
                // After a failure the destination spinner ends up empty, so a later search falls
                // into the msg_toTerminal_null branch of callRealTimeTask.
                tempList = new ArrayList<>();
                e.printStackTrace();

                // The generic text here starts with msg_error, where RealTimeTask uses
                // msg_data_delayed.
                String message = getString(R.string.msg_error) + "\n" + getString(R.string.msg_data_try_again_later);

                if (e instanceof ErrorException) {
                    message = ErrorMessages.getErrorMessage(e.getMessage());
                }

                try {
                    CommonUtil.showSnackbar((Activity) context, message, true, 3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return tempList;
        }

        @Override
        protected void onPostExecute(final ArrayList<CodeName> passedList) {
            super.onPostExecute(passedList);

            // Skips the update once the fragment is detached, because context may already be null.
            if (!isAdded()) return;

            // The new adapter also replaces the secondAdapter field, so the field always matches
            // the list currently shown.
            secondAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, passedList);
            secondAdapter.setDropDownViewResource(R.layout.custom_spinner_dialog);
            secondDetailSpinner.setAdapter(secondAdapter);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            if (isAdded()) {
                switch (progress[0]) {
                    case "1":
                        // Empties the destination spinner while loading, so entries from the
                        // previous departure cannot be chosen during the fetch.
                        secondDetailSpinner.setAdapter(new ArrayAdapter(context, R.layout.custom_spinner_item, new ArrayList<>()));
                        loadingSpinner.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        loadingSpinner.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
