/*
 * Shows the signed-in user's leave summary for the current year and their leave history, and lets
 * them open a detail popup or apply for leave. onCreate binds the views and calls loadData, which
 * posts the user and company ids through ApiManager under the name "allEmployeesLeaves". The reply
 * comes back to fetchDataCallback, because this activity is the ApiCallBack. That method fills the
 * counters, turns each record into a LeaveHistoryBean with reformatted dates and a capitalised
 * status, and sets a fresh LeavesAdapter. Row taps index into leaveHistoryBeans, the list that the
 * most recent reply built, so list positions and adapter positions must stay aligned.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.adapter.LeavesAdapter;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.model.LeaveHistoryBean;
import com.app.sas_demo.util.ApplyLeaveDialog;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.GloabalView;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the ApiCallBack, fetchDataCallback receives the responses of every request started with
 * apiCallBack, and it filters them by api name.
 */
public class ActivityLeaves extends AppCompatActivity implements ApiCallBack {
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    CheckInternetConnection checkInternetConnection;
    CustomToast customToast;
    OpenActivity openActivity;
    HideShowKeypad hideShowKeypad;
    CustomSnakeBar customSnakeBar;
    /**
     * Holds this activity so that ApiManager can deliver its results back to fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    /**
     * Replaced on every row tap, and the close icon dismisses whichever dialog this field holds at
     * that moment.
     */
    Dialog dialogDetails;

    ListView lvLeaves;
    TextView tvTotalLeaves,tvNoLeaves, tvApprovedLeaves,tvAppliedLeaves;
    TextView tvLeavesYear,tvRetry;
    Button btnApplyLeave;
    /**
     * Stays null until a reply containing "data" arrives, and is rebuilt from scratch on each such
     * reply.
     */
    ArrayList<LeaveHistoryBean> leaveHistoryBeens;

    LinearLayout layData , layNoInternet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaves);
        // The action bar is hidden because the top bar comes from the layout's topBarView, which
        // GloabalView sets up.
        getSupportActionBar().hide();
        activity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar =CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = this;
        View topBarView = findViewById(R.id.topBarView);
        GloabalView globalView = new GloabalView(activity,topBarView, GloabalView.SelectedTopBarView.ABOUT);

        lvLeaves = (ListView) findViewById(R.id.lvLeaves);
        tvNoLeaves = (TextView) findViewById(R.id.tvNoLeaves);
        tvLeavesYear = (TextView)findViewById(R.id.tvLeavesYear);
        tvAppliedLeaves = (TextView)findViewById(R.id.tvAppliedLeaves);
        tvTotalLeaves = (TextView)findViewById(R.id.tvTotalLeaves);
        tvApprovedLeaves = (TextView)findViewById(R.id.tvApprovedLeaves);
        btnApplyLeave = (Button) findViewById(R.id.btnApplyLeave);
        lvLeaves.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes leaveHistoryBeens directly, which works because the adapter
                // was built from this same list.
                initDetailsDialog(leaveHistoryBeens.get(position));
            }
        });
        // The request is sent before connectivity is checked, so it goes out even when
        // toggleLayout then shows the offline panel.
        loadData();

        btnApplyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyLeaveDialog applyLeaveDialog = new ApplyLeaveDialog(ActivityLeaves.this);
                applyLeaveDialog.initLeaveDialog();
            }
        });


        layData = findViewById(R.id.layData);
        layNoInternet = findViewById(R.id.layNoInternet);
        tvRetry = findViewById(R.id.tvRetry);
        // Must run after the three lookups above, since toggleLayout dereferences layData and
        // layNoInternet.
        toggleLayout();
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry re-checks connectivity and then sends a new request, whether or not
                // the device is online.
                toggleLayout();
                loadData();
            }
        });
    }

    /**
     * Shows exactly one of the two panels, chosen by the connectivity check at the moment of the
     * call.
     */
    void toggleLayout(){
        if(checkInternetConnection.isConnectedToInternet()) {
            layData.setVisibility(View.VISIBLE);
            layNoInternet.setVisibility(View.GONE);
        }else{
            layData.setVisibility(View.GONE);
            layNoInternet.setVisibility(View.VISIBLE);
        }
    }

    void loadData(){
        RequestParams requestParams = new RequestParams();
        // The user is read from SharedPrefsHelper once for each parameter, and both ids are sent
        // as form fields of the post.
        requestParams.put("user_id",sharedPrefsHelper.getUser()._id);
        requestParams.put("company_id",sharedPrefsHelper.getUser().company_id);

        ApiManager allEmployeesLeaves = new ApiManager("allEmployeesLeaves","post",requestParams,apiCallBack,activity);
        allEmployeesLeaves.loadURL();
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        // Only this api name is handled, and replies for any other name are ignored.
        if(apiName.equals("allEmployeesLeaves")){
            try {
                JSONObject jsonObject = new JSONObject(response);
                    // Each getInt throws if its key is missing or not numeric. Since all four are
                    // read before any text is set, one bad key leaves every counter unchanged and
                    // shows the error snackbar. This includes leaves_left, which is never
                    // displayed.
                    int appliedLeaves = jsonObject.getInt("total_applied_leaves");
                    int approvedLeaves = jsonObject.getInt("approved_leaves");
                    int leavesLeft = jsonObject.getInt("leaves_left");
                    int tatalLeaves = jsonObject.getInt("total_leaves");
                    // Shows the four-digit year of the device clock, not a year taken from the
                    // response.
                    tvLeavesYear.setText(new SimpleDateFormat("yyyy").format(new Date()));
                    tvAppliedLeaves.setText(appliedLeaves+"");
                    tvTotalLeaves.setText(tatalLeaves+"");
                    tvApprovedLeaves.setText(approvedLeaves+"");
                    // Without a "data" key, the server's "msg" is shown instead of a list. With an
                    // empty array, tvNoLeaves becomes visible with whatever text it already holds.
                    if(jsonObject.has("data")){
                        tvNoLeaves.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A new list is built for every reply, and the adapter set below is built
                        // on it, so the old rows are dropped.
                        leaveHistoryBeens = new ArrayList<>();
                        if(jsonArray.length()==0){
                            tvNoLeaves.setVisibility(View.VISIBLE);
                        }else{
                            tvNoLeaves.setVisibility(View.GONE);
                        }
                        for(int i=0 ; i<jsonArray.length() ;i++){
                            // Every field is required, because getString throws on a missing key.
                            // That aborts the whole loop, so the previous adapter and list stay in
                            // place.
                            String _id = jsonArray.getJSONObject(i).getString("_id");
                            String employee_id = jsonArray.getJSONObject(i).getString("employee_id");
                            String leave_reason = jsonArray.getJSONObject(i).getString("leave_reason");
                            String date_from = jsonArray.getJSONObject(i).getString("date_from");
                            String date_to = jsonArray.getJSONObject(i).getString("date_to");
                            String total_days = jsonArray.getJSONObject(i).getString("total_days");
                            String reason_id = jsonArray.getJSONObject(i).getString("reason_id");
                            String status = jsonArray.getJSONObject(i).getString("status");
                            String created_on = jsonArray.getJSONObject(i).getString("created_on");
                            String reason = jsonArray.getJSONObject(i).getString("reason");
                            // Uppercases the first letter, turning "pending" into "Pending". An
                            // empty status throws, the exception is caught, and the value is kept
                            // as received.
                            try{
                            status = status.substring(0, 1).toUpperCase() + status.substring(1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                // Reformats yyyy-MM-dd into dd/MM/yyyy. If parsing fails, the
                                // exception is caught and the server's string is kept unchanged.
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                date_from = format.format(format1.parse(date_from));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                // Applies the same conversion and fallback to the end date.
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                date_to = format.format(format1.parse(date_to));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The arguments are positional, so their order must match the bean
                            // constructor exactly.
                            LeaveHistoryBean leaveHistoryBean = new LeaveHistoryBean(_id,employee_id,leave_reason,date_from,date_to,total_days,reason_id,status,created_on,reason);
                            leaveHistoryBeens.add(leaveHistoryBean);
                        }
                        // A new adapter is created for every reply rather than updating the
                        // existing one.
                        LeavesAdapter leavesAdapter = new LeavesAdapter(activity,leaveHistoryBeens);
                        lvLeaves.setAdapter(leavesAdapter);
                    }else{
                        tvNoLeaves.setVisibility(View.VISIBLE);
                        // If "msg" is also missing, getString throws and the catch below shows the
                        // snackbar.
                        tvNoLeaves.setText(jsonObject.getString("msg"));
                    }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shown for any parse failure, including a response that is not JSON at all.
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Builds a new popup for each tap from the bean's already formatted fields, styled by its
     * status.
     */
    public void initDetailsDialog(LeaveHistoryBean leaveHistoryBean) {
        TextView tvLeaveDays, tvLeaveStatus, tvLeaveFrom, tvLeaveTo, tvLeaveReason;
        ImageView ivClose;
        dialogDetails = new Dialog(activity);
        dialogDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetails.setContentView(R.layout.dialog_leave_detail);
        // Touches outside the popup are ignored, so it closes through the close icon or the back
        // key.
        dialogDetails.setCanceledOnTouchOutside(false);
        tvLeaveDays = (TextView) dialogDetails.findViewById(R.id.tvLeaveDays);
        tvLeaveStatus = (TextView) dialogDetails.findViewById(R.id.tvLeaveStatus);
        tvLeaveFrom = (TextView) dialogDetails.findViewById(R.id.tvLeaveFrom);
        tvLeaveTo = (TextView) dialogDetails.findViewById(R.id.tvLeaveTo);
        tvLeaveReason = (TextView) dialogDetails.findViewById(R.id.tvLeaveReason);

        FrameLayout mainFrame = (FrameLayout) dialogDetails.findViewById(R.id.mainFrame);
        ivClose = (ImageView) dialogDetails.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDetails.dismiss();
            }
        });
        // total_days is shown exactly as the server sent it, so no pluralisation or number
        // formatting is applied.
        tvLeaveDays.setText("Leave for " + leaveHistoryBean.total_days +" days");
        tvLeaveStatus.setText("Status: "+leaveHistoryBean.status);
        tvLeaveFrom.setText(leaveHistoryBean.date_from);
        tvLeaveTo.setText(leaveHistoryBean.date_to);
        tvLeaveReason.setText(leaveHistoryBean.leave_reason);
        // The comparisons ignore case, so the capitalised "Pending" still matches. Any status
        // other than pending or approved falls through to the reject styling.
        if(leaveHistoryBean.status.equalsIgnoreCase("pending")){
            mainFrame.setBackgroundResource(R.mipmap.pending_popup);
            ivClose.setImageResource(R.mipmap.pending_cancel);
        }else if(leaveHistoryBean.status.equalsIgnoreCase("approved")) {
            mainFrame.setBackgroundResource(R.mipmap.approved_popup);
            ivClose.setImageResource(R.mipmap.approved_cancel);
        }else{
            mainFrame.setBackgroundResource(R.mipmap.reject_popup);
            ivClose.setImageResource(R.mipmap.reject_cancel);
        }
        // The transparent window lets the mipmap background of mainFrame set the popup's visible
        // shape instead of the default dialog frame.
        dialogDetails.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDetails.show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to ActivityHome through OpenActivity, with the flag true, instead of
        // the default finish.
        openActivity.open(ActivityHome.class, true);
    }
}
