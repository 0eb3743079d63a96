/*
 * Shows a leave summary and a list of leave entries inside the host ActivityHome, using the user
 * and helper objects that activity owns. initComponents first renders any response cached under
 * all_employee_leaves_data, then, when online, calls loadData, which posts user_id and company_id
 * to allEmployeesLeaves through ApiManager. The answer arrives in fetchDataCallback, which stops
 * the swipe spinner and hands the body to parseAndShowData, the same parser used for the cached
 * copy. A response is written back to the cache only after it parses fully, and both the
 * no-internet panel and pull-to-refresh call loadData again.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.sas_demo.R;
import com.app.sas_demo.adapter.LeavesAdapterNew;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.model.LeaveHistoryBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallBack so that ApiManager can hand responses back to fetchDataCallback on this
 * fragment.
 */
public class FragmentLeaves extends Fragment implements ApiCallBack {

    Activity activity;
    CustomToast customToast;
    SharedPrefsHelper sharedPrefsHelper;
    CustomSnakeBar customSnakeBar;
    AppCompatActivity appCompatActivity;
    OpenActivity openActivity;
    UserBean userBean;
    ListView lvLeaves;
    CheckInternetConnection checkInternetConnection;
    /**
     * Replaced with a fresh list on every parse, so entries from an earlier response never pile
     * up.
     */
    ArrayList<LeaveHistoryBean> leaveHistoryBeens;
    TextView tvNoLeaves, tvLeavesYear, tvAppliedLeaves, tvTotalLeaves, tvApprovedLeaves;
    LinearLayout layNoInternet;
    SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The host must be ActivityHome: each cast below throws ClassCastException under any other
        // activity.
        activity = getActivity();
        appCompatActivity = ((ActivityHome) activity).appCompatActivity;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customToast = ((ActivityHome) activity).customToast;
        openActivity = ((ActivityHome) activity).openActivity;
        customSnakeBar = ((ActivityHome) activity).customSnakeBar;
        checkInternetConnection = ((ActivityHome) activity).checkInternetConnection;
        userBean = ((ActivityHome) activity).userBean;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_leaves, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initComponents(View view) {
        lvLeaves = (ListView) view.findViewById(R.id.lvLeaves);
        tvNoLeaves = (TextView) view.findViewById(R.id.tvNoLeaves);
        tvLeavesYear = (TextView) view.findViewById(R.id.tvLeavesYear);
        tvAppliedLeaves = (TextView) view.findViewById(R.id.tvAppliedLeaves);
        tvTotalLeaves = (TextView) view.findViewById(R.id.tvTotalLeaves);
        tvApprovedLeaves = (TextView) view.findViewById(R.id.tvApprovedLeaves);
        layNoInternet = (LinearLayout) view.findViewById(R.id.layNoInternet);

        // Show cached data first, then refresh from the server when online
        String previousData = sharedPrefsHelper.get("all_employee_leaves_data", "");
        // With a cached copy on screen, the panel is hidden even when offline, and loadData only
        // refreshes what is already shown.
        if (!previousData.isEmpty()) {
            parseAndShowData(previousData);
            if (checkInternetConnection.isConnectedToInternet()) loadData();
            layNoInternet.setVisibility(View.GONE);
        } else {
            // With no cached copy and no connection, the no-internet panel is the only content
            // shown.
            if (checkInternetConnection.isConnectedToInternet()) {
                loadData();
                layNoInternet.setVisibility(View.GONE);
            } else {
                layNoInternet.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the panel acts as a retry: it checks connectivity again and hides itself only
        // when a request is actually sent.
        layNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection.isConnectedToInternet()) {
                    loadData();
                    layNoInternet.setVisibility(View.GONE);
                } else {
                    layNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });


        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Four colors that the refresh spinner cycles through, in this order.
        int color1 = Color.parseColor("#3cba54");
        int color2 = Color.parseColor("#f4c20d");
        int color3 = Color.parseColor("#db3236");
        int color4 = Color.parseColor("#4885ed");
        int[] colors = new int[]{color1, color2, color3, color4};

        mySwipeRefreshLayout.setColorSchemeColors(colors);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("--", "onRefresh called from SwipeRefreshLayout");
                        // When offline, the spinner is stopped here; otherwise it keeps spinning
                        // until fetchDataCallback stops it.
                        if (!checkInternetConnection.isConnectedToInternet()) {
                            mySwipeRefreshLayout.setRefreshing(false);
                        }
                        loadData();
                    }
                }
        );

    }

    /**
     * Posts the host userBean's _id and company_id to allEmployeesLeaves with this fragment as the
     * callback, so the result comes back through fetchDataCallback.
     */
    void loadData() {
        RequestParams params = new RequestParams();
        params.put("user_id", userBean._id);
        params.put("company_id", userBean.company_id);
        // shouldShowPD is a static field on ApiManager, so this assignment applies to the class as
        // a whole and not only to the request built below.
        ApiManager.shouldShowPD = false;
        new ApiManager("allEmployeesLeaves", "post", params, this, activity).loadURL();
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        // Only the allEmployeesLeaves response is handled here; any other apiName is ignored.
        if (apiName.equals("allEmployeesLeaves")) {
            mySwipeRefreshLayout.setRefreshing(false);
            parseAndShowData(response);
        }
    }

    /**
     * Parses either a fresh server body or the cached copy, so both go through the same rules. The
     * counters are read with getInt, so a missing or non-numeric key throws JSONException, which
     * skips the list, the cache write and everything after, and shows the error snackbar instead.
     */
    public void parseAndShowData(String response) {
        try {


            JSONObject json = new JSONObject(response);

            int total_applied_leaves = json.getInt("total_applied_leaves");
            int approved_leaves = json.getInt("approved_leaves");
            // The value is discarded, but getInt still requires leaves_left to be present as a
            // number, or the whole parse stops.
            json.getInt("leaves_left");
            int total_leaves = json.getInt("total_leaves");

            // The year label comes from the device clock, not from the response.
            String currentDate = new SimpleDateFormat("yyyy").format(new Date());

            tvLeavesYear.setText("Year : " + currentDate);
            tvAppliedLeaves.setText(total_applied_leaves + "");
            tvTotalLeaves.setText(total_leaves + "");
            tvApprovedLeaves.setText(approved_leaves + "");

            // The presence of data selects the list path; without it the message path runs, and
            // that path requires a msg string.
            if (json.has("data")) {
                tvNoLeaves.setVisibility(View.GONE);

                JSONArray data = json.getJSONArray("data");

                String _id = "", employee_id = "", leave_reason = "", date_from = "", date_to = "",
                        total_days = "", status = "", created_on = "", reason_id = "", reason_name = "";
                leaveHistoryBeens = new ArrayList<>();

                // An empty data array still goes through the loop and adapter below, so the list
                // is reset to zero rows while the no-leaves text shows.
                if (data.length() == 0) {
                    tvNoLeaves.setVisibility(View.VISIBLE);
                } else {
                    tvNoLeaves.setVisibility(View.GONE);
                }

                for (int i = 0; i < data.length(); i++) {
                    // Every field is required: getString throws on a missing key, stopping the
                    // parse and leaving the previous cache untouched. reason_name is read from the
                    // key reason, which is separate from leave_reason.
                    _id = data.getJSONObject(i).getString("_id");
                    employee_id = data.getJSONObject(i).getString("employee_id");
                    leave_reason = data.getJSONObject(i).getString("leave_reason");
                    date_from = data.getJSONObject(i).getString("date_from");
                    date_to = data.getJSONObject(i).getString("date_to");
                    total_days = data.getJSONObject(i).getString("total_days");
                    reason_id = data.getJSONObject(i).getString("reason_id");
                    status = data.getJSONObject(i).getString("status");
                    created_on = data.getJSONObject(i).getString("created_on");
                    reason_name = data.getJSONObject(i).getString("reason");

                    // Upper-cases the first letter, so pending becomes Pending; an empty status
                    // throws inside substring, is caught, and the raw value is kept.
                    try {
                        String statusNew = status;
                        statusNew = statusNew.substring(0, 1).toUpperCase() + statusNew.substring(1);
                        status = statusNew;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rewrites yyyy-MM-dd as dd/MM/yyyy, swapping the day and the year; if parsing
                    // fails, the original string is kept. date_to goes through the same steps
                    // below.
                    try {
                        String input_date = date_from;
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt1 = format1.parse(input_date);
                        DateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
                        String finalDay = format2.format(dt1);
                        date_from = finalDay;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String input_date = date_to;
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt1 = format1.parse(input_date);
                        DateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
                        String finalDay = format2.format(dt1);
                        date_to = finalDay;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Argument order must match the LeaveHistoryBean constructor: reason_id comes
                    // before status here.
                    LeaveHistoryBean leaveHistoryBean = new LeaveHistoryBean(_id, employee_id, leave_reason, date_from, date_to,
                            total_days, reason_id, status, created_on, reason_name);
                    leaveHistoryBeens.add(leaveHistoryBean);
                }

                // A new adapter is built on each parse and replaces whatever the list showed
                // before.
                LeavesAdapterNew leavesAdapter = new LeavesAdapterNew(activity, leaveHistoryBeens);
                lvLeaves.setAdapter(leavesAdapter);
            } else {
                tvNoLeaves.setVisibility(View.VISIBLE);
                String msg = json.getString("msg");
                tvNoLeaves.setText(msg);

            }

            // Reached only when every read above succeeded, so a malformed response never replaces
            // a good cached copy.
            sharedPrefsHelper.save("all_employee_leaves_data", response);

        } catch (JSONException e) {
            // Any JSONException, whether it comes from the cache or from the server, ends here.
            e.printStackTrace();
            customSnakeBar.showToast("Internal server error. JSON Exception");
        }
    }

}
