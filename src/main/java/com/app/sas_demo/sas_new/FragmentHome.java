/*
 * Drives the home screen of an attendance app, which has check-in, check-out, break and leave
 * sections as expandable panels, plus a reduced layout chosen by the isAppOnMinVer preference.
 * onCreateView binds the views, and user actions then lead to CameraTestActivity or ResultActivity
 * after the static com.app.sas_demo.ActivityHome.checkInOrCheckout is set to 1 (check-in), 2
 * (check-out), 3 (start break) or 4 (end break). onResume reads that value back to refresh the
 * break controls or to resync data. State shared across screens lives in SharedPrefsHelper under
 * keys such as isOnBreak, selected_break_type, leaveReasonId and opened_section. Leave reasons are
 * cached locally and refreshed through checkAppVersion, whose reply reaches fetchDataCallback, as
 * does the employeeLeave reply. Between onStart and onStop a background thread ticks once per
 * second to update the host's clock and break timers.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.app.sas_demo.R;
import com.app.sas_demo.ResultActivity;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.model.LeaveSubjectBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.qrscan.CameraTestActivity;
import com.app.sas_demo.sas_new.adapter.RvBreakTypeAdapter;
import com.app.sas_demo.sas_new.adapter.RvLeaveSubjectAdapter;
import com.app.sas_demo.sas_new.model.BreakTypeBean;
import com.app.sas_demo.util.ApplyLeaveDialog;
import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.DatePickerFragment;
import com.app.sas_demo.util.GloabalMethods;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import rjsv.expconslayout.ExpandableConstraintLayout;

/**
 * Must be hosted by ActivityHome, because onCreate, the click handlers and the lifecycle methods
 * all cast the activity to it; any other host makes those casts throw ClassCastException. It
 * implements ApiCallBack so that both ApiManager requests started here report back to
 * fetchDataCallback.
 */
public class FragmentHome extends Fragment implements ApiCallBack {

    /**
     * Set in onCreate from the host activity. The fragment lifecycle runs onCreate before
     * onCreateView, and every binding method below relies on these fields being set already.
     */
    Activity activity;
    AppCompatActivity appCompatActivity;
    SharedPrefsHelper sharedPrefsHelper;
    CustomToast customToast;
    OpenActivity openActivity;
    CheckInternetConnection checkInternetConnection;
    /**
     * Root of the reduced layout, shown in place of svAdvancedVersion when isAppOnMinVer is true;
     * set in initComponents.
     */
    public LinearLayout layMinVersion = null;

    /**
     * exrLayHomeTop is the top area: it collapses whenever a section strip is tapped or a section
     * is restored, and each close button expands it again. The other four panels are the sections,
     * and the strip handlers keep only one of them open.
     */
    ExpandableConstraintLayout expLayCheckin, expLayCheckout, expLayBreak, expLayLeaves, exrLayHomeTop;

    /**
     * Tappable headers for the four sections. The strip of the section just opened is hidden and
     * the rest are shown.
     */
    LinearLayout layCheckinStrip, layCheckoutStrip, layBreakStrip, layLeavesStrip, layBreakTimers;

    RvBreakTypeAdapter rvBreakTypeAdapter;
    /**
     * Fixed list of three break types, rebuilt in initComponents. Index 0 (Lunch) is the fallback
     * wherever selected_break_type is read with a default.
     */
    ArrayList<BreakTypeBean> breakTypeBeans = new ArrayList<>();
    RecyclerView rvBreakTypes, rvLeaveTypes;

    RvLeaveSubjectAdapter rvLeaveSubjectAdapter;
    /**
     * Null until loadLeaveSubjects first runs, which reassigns it together with
     * rvLeaveSubjectAdapter. The click listener indexes this field, so it must hold the list the
     * current adapter shows.
     */
    ArrayList<LeaveSubjectBean> leaveSubjectBeans = null;

    LinearLayout layAttendanceTimersBasicMode, layBreakTimersBasicMode;

    ImageView ivCheckinQR, ivCheckoutQR;
    TextView tvBreakUserName, tvBreakTypeLbl, tvBreakMsg,
            tvBreakUserName2, tvBreakTypeLbl2, tvBreakTypeBM, tvBreakTimerBM,
            tvCheckinUserName, tvCheckoutUserName;
    Button btnStartBreak;

    LinearLayout layCheckinMin, layCheckoutMin, layLeavesMin, layBreakMin, layMarkBreak;

    EditText etBreakMsg, etLeaveReason;

    /**
     * Public static, so it is reachable without a fragment reference; each onCreateView reassigns
     * it to the newly inflated view.
     */
    public static AdCircleProgress pbTodayAttendance;

    /**
     * Static view references: each onCreateView overwrites them with the newest inflated views,
     * and they stay set after that view is gone.
     */
    static TextView tvTodayCheckInTime, tvTodayCheckInTimeAMPM,
            tvTodayCheckInTime2, tvTodayCheckInTimeAMPM2,
            tvTodayCheckInTime3, tvTodayCheckInTimeAMPM3,
            tvTodayCheckInTime4, tvTodayCheckInTimeAMPM4,
            tvTodayCheckOutTime, tvTodayCheckOutTimeAMPM,
            tvTodayCheckOutTime2, tvTodayCheckOutTimeAMPM2,
            tvTodayCheckOutTime3, tvTodayCheckOutTimeAMPM3,
            tvTodayCheckOutTime4, tvTodayCheckOutTimeAMPM4,
            tvCheckoutLabel, tvCheckoutLabel2, tvCheckoutLabel3, tvCheckoutLabel4;
    static LinearLayout layInOutTimes;
    static TextView tvApplbl;
    static TextView tvBreakTime;
    static TextView tvTodayDate, tvTodayDate2, tvTodayDate3, tvTodayDate4,
            tvTodayTime, tvTodayTime2, tvTodayTime3, tvTodayTime4,
            tvTodayTimeAMPM, tvTodayTimeAMPM2, tvTodayTimeAMPM3, tvTodayTimeAMPM4;

    static ImageView ivCheckinIcon, ivCheckinIcon2,
            ivBreakIcon, ivBreakIcon2,
            ivCheckoutIcon, ivCheckoutIcon2,
            ivLeavesIcon, ivLeavesIcon2;

    public ScrollView svAdvancedVersion;

    /**
     * Logged-in user taken from the host. Its name feeds the greetings and its _id is sent with
     * the leave request, so it must be non-null by the time the view is built.
     */
    UserBean userBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Every helper is borrowed from the host ActivityHome rather than created here, so this
        // fragment and the activity use the same toast, opener and connectivity-checker objects.
        activity = getActivity();
        appCompatActivity = ((ActivityHome) activity).appCompatActivity;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customToast = ((ActivityHome) activity).customToast;
        openActivity = ((ActivityHome) activity).openActivity;
        checkInternetConnection = ((ActivityHome) activity).checkInternetConnection;

        userBean = ((ActivityHome) activity).userBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container. The order of the two calls below matters:
        // initComponentLagacy ends with setBreakControls, which uses layAttendanceTimersBasicMode
        // and breakTypeBeans, and both are filled in initComponents.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        initComponents(rootView);

        initComponentLagacy(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the host's initial sync with true. Any exception from the host is printed and
        // swallowed, so the view still shows even if the sync fails.
        try {
            ((ActivityHome) activity).loadAndSyncData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the advanced layout: it picks the reduced or advanced view, restores the open section,
     * wires the strips and close buttons, fills the break types, loads the leave subjects and sets
     * up the inline leave form.
     */
    public void initComponents(View rootView) {

        svAdvancedVersion = (ScrollView) rootView.findViewById(R.id.svAdvancedVersion);
        GloabalMethods.preventScrollViewFromScrollingToEdiText(svAdvancedVersion);

        layMinVersion = (LinearLayout) rootView.findViewById(R.id.layMinVersion);

        // Defaults to false, so when no flag is stored the advanced scroll view is shown and the
        // reduced layout is hidden.
        boolean isAppOnMinVer = sharedPrefsHelper.get("isAppOnMinVer", false);
        System.out.println("-- isAppOnMinVersion in fragment home " + isAppOnMinVer);

        if (isAppOnMinVer) {
            layMinVersion.setVisibility(View.VISIBLE);
            svAdvancedVersion.setVisibility(View.GONE);
        } else {
            layMinVersion.setVisibility(View.GONE);
            svAdvancedVersion.setVisibility(View.VISIBLE);
        }

        exrLayHomeTop = (ExpandableConstraintLayout) rootView.findViewById(R.id.exrLayHomeTop);
        expLayCheckin = (ExpandableConstraintLayout) rootView.findViewById(R.id.expLayCheckin);
        expLayCheckout = (ExpandableConstraintLayout) rootView.findViewById(R.id.expLayCheckout);
        expLayBreak = (ExpandableConstraintLayout) rootView.findViewById(R.id.expLayBreak);
        expLayLeaves = (ExpandableConstraintLayout) rootView.findViewById(R.id.expLayLeaves);

        layCheckinStrip = (LinearLayout) rootView.findViewById(R.id.layCheckinStrip);
        layCheckoutStrip = (LinearLayout) rootView.findViewById(R.id.layCheckoutStrip);
        layBreakStrip = (LinearLayout) rootView.findViewById(R.id.layBreakStrip);
        layLeavesStrip = (LinearLayout) rootView.findViewById(R.id.layLeavesStrip);

        // Restores the section opened last: 1 check-in, 2 break, 3 check-out, 4 leaves. Any other
        // value, including the default 0, collapses all four and leaves the top area as it is. The
        // numbers do not follow the strips' order: break is 2 and check-out is 3. Only the
        // restored section's strip is hidden here; the other strips keep the visibility set in the
        // layout.
        int sectionOpen = sharedPrefsHelper.get("opened_section", 0);
        System.out.println("-- opened section: " + sectionOpen);
        if (sectionOpen == 1) {
            expLayCheckin.expand();
            expLayCheckout.collapse();
            expLayLeaves.collapse();
            expLayBreak.collapse();
            layCheckinStrip.setVisibility(View.GONE);
            exrLayHomeTop.collapse();
        } else if (sectionOpen == 2) {
            expLayBreak.expand();
            expLayCheckin.collapse();
            expLayCheckout.collapse();
            expLayLeaves.collapse();
            layBreakStrip.setVisibility(View.GONE);
            exrLayHomeTop.collapse();
        } else if (sectionOpen == 3) {
            expLayCheckout.expand();
            expLayCheckin.collapse();
            expLayLeaves.collapse();
            expLayBreak.collapse();
            layCheckoutStrip.setVisibility(View.GONE);
            exrLayHomeTop.collapse();
        } else if (sectionOpen == 4) {
            expLayLeaves.expand();
            expLayCheckin.collapse();
            expLayCheckout.collapse();
            expLayBreak.collapse();
            layLeavesStrip.setVisibility(View.GONE);
            exrLayHomeTop.collapse();
        } else {
            expLayCheckin.collapse();
            expLayCheckout.collapse();
            expLayLeaves.collapse();
            expLayBreak.collapse();
        }

        // Each strip handler first collapses the top area and the other three sections, then
        // toggles its own, so only one section can stay open. The check-out, break and leaves
        // handlers repeat this pattern and save 3, 2 and 4.
        layCheckinStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }

                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }

                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }

                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                // toggle the selected section
                expLayCheckin.toggle();

                // The strip visibilities are set the same way whether the toggle opened or closed
                // the section.
                layCheckinStrip.setVisibility(View.GONE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);

                // Stored so that initComponents reopens this section the next time the view is
                // created.
                sharedPrefsHelper.save("opened_section", 1);
            }
        });

        layCheckoutStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }

                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }

                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }

                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                // toggle the selected section
                expLayCheckout.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.GONE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);

                // 3 here, not 2: the stored number is the code that initComponents switches on,
                // not the strip's position on screen.
                sharedPrefsHelper.save("opened_section", 3);
            }
        });

        layBreakStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }

                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }

                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }

                if (expLayLeaves.isExpanded()) {
                    expLayLeaves.collapse();
                }

                // toggle the selected section
                expLayBreak.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.GONE);
                layLeavesStrip.setVisibility(View.VISIBLE);

                // Break is stored as 2, matching the sectionOpen == 2 branch that restores it.
                sharedPrefsHelper.save("opened_section", 2);
            }
        });

        layLeavesStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exrLayHomeTop.isExpanded()) {
                    exrLayHomeTop.collapse();
                }

                if (expLayCheckin.isExpanded()) {
                    expLayCheckin.collapse();
                }

                if (expLayBreak.isExpanded()) {
                    expLayBreak.collapse();
                }

                if (expLayCheckout.isExpanded()) {
                    expLayCheckout.collapse();
                }

                // toggle the selected section
                expLayLeaves.toggle();

                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.GONE);

                sharedPrefsHelper.save("opened_section", 4);
            }
        });

        // Each close button undoes a strip tap: it expands the top area, collapses its section,
        // shows every strip again and stores 0, so no section is restored next time. The close
        // buttons for check-out, break and leaves below do the same.
        View layCloseExpCheckin = rootView.findViewById(R.id.layCloseExpCheckin);
        layCloseExpCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exrLayHomeTop.expand();
                expLayCheckin.collapse();
                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
                sharedPrefsHelper.save("opened_section", 0);
            }
        });

        View layCloseExpCheckout = rootView.findViewById(R.id.layCloseExpCheckout);
        layCloseExpCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exrLayHomeTop.expand();
                expLayCheckout.collapse();
                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
                sharedPrefsHelper.save("opened_section", 0);
            }
        });

        View layCloseExpBreak = rootView.findViewById(R.id.layCloseExpBreak);
        layCloseExpBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exrLayHomeTop.expand();
                expLayBreak.collapse();
                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
                sharedPrefsHelper.save("opened_section", 0);
            }
        });

        View layCloseExpLeaves = rootView.findViewById(R.id.layCloseExpLeaves);
        layCloseExpLeaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exrLayHomeTop.expand();
                expLayLeaves.collapse();
                layCheckinStrip.setVisibility(View.VISIBLE);
                layCheckoutStrip.setVisibility(View.VISIBLE);
                layBreakStrip.setVisibility(View.VISIBLE);
                layLeavesStrip.setVisibility(View.VISIBLE);
                sharedPrefsHelper.save("opened_section", 0);
            }
        });

        // Cleared first because the list is a field that outlives the view. Without this, a
        // recreated view would append a second copy of the three types.
        breakTypeBeans.clear();
        // Lunch starts selected; it is also the only type the break handlers accept without a
        // message.
        breakTypeBeans.add(new BreakTypeBean("Lunch", true));
        breakTypeBeans.add(new BreakTypeBean("Personal", false));
        breakTypeBeans.add(new BreakTypeBean("Emergency", false));

        rvBreakTypes = rootView.findViewById(R.id.rvBreakTypes);
        rvBreakTypes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvBreakTypeAdapter = new RvBreakTypeAdapter(activity, breakTypeBeans);
        rvBreakTypes.setAdapter(rvBreakTypeAdapter);
        // The listener is attached to this adapter instance, so this call must follow the
        // adapter's creation.
        setupRvBreakTypeListener();

        // Stores the first break type ("Lunch") so the saved value matches the isSelected flags
        // set just above. This runs every time the view is created and replaces any earlier
        // choice, except while on break: then the running break's type is kept and selected.
        if (sharedPrefsHelper.get("isOnBreak", false)) {
            // Matching ignores case. If the stored type matches none of the three names, no chip
            // is marked selected.
            for (BreakTypeBean breakTypeBean : breakTypeBeans) {
                breakTypeBean.isSelected = breakTypeBean.breakType.equalsIgnoreCase(sharedPrefsHelper.get("selected_break_type", ""));
            }
        } else {
            sharedPrefsHelper.save("selected_break_type", breakTypeBeans.get(0).breakType);
        }

        rvLeaveTypes = rootView.findViewById(R.id.rvLeaveTypes);
        rvLeaveTypes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // true shows the cached subjects at once and also asks the server for fresh ones when a
        // connection is available.
        loadLeaveSubjects(true);

        final Button btnLeaveFrom = rootView.findViewById(R.id.btnLeaveFrom);
        final Button btnLeaveTo = rootView.findViewById(R.id.btnLeaveTo);
        etLeaveReason = rootView.findViewById(R.id.etLeaveReason);
        Button btnApplyLeave = rootView.findViewById(R.id.btnApplyLeave);


        // Both tags hold today's date as yyyy-MM-dd, which the apply handler parses and sends
        // unchanged. The button text uses dd/MM/yyyy for display only, so anything that changes a
        // date must keep the tag in the yyyy-MM-dd form.
        Date utilCurrentDate = new Date();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(utilCurrentDate);

        btnLeaveFrom.setTag(currentDate); // initial date is todays date
        btnLeaveTo.setTag(currentDate);

        btnLeaveFrom.setText(new SimpleDateFormat("dd/MM/yyyy").format(utilCurrentDate));
        btnLeaveTo.setText(new SimpleDateFormat("dd/MM/yyyy").format(utilCurrentDate));

        btnLeaveFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveFrom); // the picker receives the button the picked date belongs to
                newFragment.show(appCompatActivity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnLeaveTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveTo); // the picker receives the button the picked date belongs to
                newFragment.show(appCompatActivity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnApplyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs in order: the reason text, then the date range, then a chosen
                // leave subject. employeeLeave is posted only when all three pass.
                String leaveReason = etLeaveReason.getText().toString();

                if (leaveReason.isEmpty()) {
                    etLeaveReason.setError("Please enter a leave reason");
                } else {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    String goingLeaveDate = btnLeaveFrom.getTag().toString();
                    String backLeaveDate = btnLeaveTo.getTag().toString();

                    try {

                        // compareTo is negative when the to date is earlier. From day 10 to day 9
                        // of one month gives -1 and shows the error. Equal dates give 0, so a
                        // one-day leave passes.
                        int compare = dateFormat.parse(backLeaveDate).compareTo(dateFormat.parse(goingLeaveDate));

                        System.out.println("-- compare: " + compare);

                        if (compare < 0) {
                            btnLeaveTo.setError("To date cant't be less than from date");
                        } else {
                            // Clears any range error left from an earlier attempt once the range
                            // is valid.
                            btnLeaveTo.setError(null);


                            // loadLeaveSubjects resets this key to empty each time it rebuilds the
                            // list, so the user must tap a subject again after each reload before
                            // applying.
                            String leaveReasonId = sharedPrefsHelper.get("leaveReasonId", "");
                            if (leaveReasonId.isEmpty()) {
                                customToast.showToast("Please select a reason for the leave", Toast.LENGTH_SHORT, 0);
                                return;
                            }

                            RequestParams params = new RequestParams();
                            params.put("reason_id", leaveReasonId);
                            params.put("leave_reason", leaveReason);
                            params.put("user_id", userBean._id);
                            // The tags are sent as they are, in yyyy-MM-dd form.
                            params.put("date_from", btnLeaveFrom.getTag().toString());
                            params.put("date_to", btnLeaveTo.getTag().toString());

                            // The reply returns through fetchDataCallback under the name
                            // employeeLeave.
                            new ApiManager("employeeLeave", "post", params, FragmentHome.this,
                                    activity).loadURL();

                        }

                    } catch (ParseException e) {
                        // A tag that cannot be parsed stops the request here: only the stack trace
                        // is printed, and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }
        });

        layInOutTimes = rootView.findViewById(R.id.layInOutTimes);
        tvApplbl = rootView.findViewById(R.id.tvApplbl);
        tvCheckinUserName = rootView.findViewById(R.id.tvCheckinUserName);
        tvCheckoutUserName = rootView.findViewById(R.id.tvCheckoutUserName);

        // userBean.name is joined in directly; by Java string concatenation a null name shows as
        // the text "null".
        tvApplbl.setText("Hi, " + userBean.name + " please select from the options below the one that best for you");
        tvCheckinUserName.setText("Good Morning " + userBean.name);
        tvCheckoutUserName.setText("Good Evening " + userBean.name);

        layAttendanceTimersBasicMode = rootView.findViewById(R.id.layAttendanceTimersBasicMode);
        layBreakTimersBasicMode = rootView.findViewById(R.id.layBreakTimersBasicMode);

        tvBreakTypeBM = rootView.findViewById(R.id.tvBreakTypeBM);
        tvBreakTimerBM = rootView.findViewById(R.id.tvBreakTimerBM);
    }

    /**
     * Single-choice selection: only the tapped position is marked selected, its breakType is
     * stored as selected_break_type, and the whole list is redrawn. For example, tapping position
     * 2 stores Emergency and clears Lunch and Personal. Without a listener the null check skips
     * setup, so taps would change nothing.
     */
    void setupRvBreakTypeListener() {
        if (rvBreakTypeAdapter != null)
            rvBreakTypeAdapter.setOnItemClickListener(new RvBreakTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    System.out.println("--click pos : " + position);
                    for (int i = 0; i < breakTypeBeans.size(); i++) {
                        if (i == position) {
                            breakTypeBeans.get(i).isSelected = true;
                            sharedPrefsHelper.save("selected_break_type", breakTypeBeans.get(i).breakType);
                        } else
                            breakTypeBeans.get(i).isSelected = false;
                        System.out.println("-- pos: " + position + " isselected: " + breakTypeBeans.get(i).isSelected);
                    }

                    rvBreakTypeAdapter.notifyDataSetChanged();

                }
            });
    }

    /**
     * Same single-choice pattern for leave subjects: the tapped subject's _id is stored under
     * leaveReasonId, which the apply handler requires before posting. Because loadLeaveSubjects
     * builds a new adapter each time, it calls this method again after each rebuild.
     */
    void setupRvLeaveSubjectListener() {
        if (rvLeaveSubjectAdapter != null)
            rvLeaveSubjectAdapter.setOnItemClickListener(new RvLeaveSubjectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    System.out.println("--click pos : " + position);
                    for (int i = 0; i < leaveSubjectBeans.size(); i++) {
                        if (i == position) {
                            leaveSubjectBeans.get(i).isSelected = true;
                            sharedPrefsHelper.save("leaveReasonId", leaveSubjectBeans.get(i)._id);
                        } else
                            leaveSubjectBeans.get(i).isSelected = false;
                        System.out.println("-- pos: " + position + " isselected: " + leaveSubjectBeans.get(i).isSelected);
                    }
                    rvLeaveSubjectAdapter.notifyDataSetChanged();
                }
            });
    }

    /**
     * Binds the clock and attendance views, the QR and reduced-layout handlers and the break
     * views, then applies the current break state through setBreakControls.
     */
    public void initComponentLagacy(View rootView) {

        tvTodayDate = rootView.findViewById(R.id.tvTodayDate);
        tvTodayTime = rootView.findViewById(R.id.tvTodayTime);
        tvTodayTimeAMPM = rootView.findViewById(R.id.tvTodayTimeAMPM);
        tvTodayCheckInTime = rootView.findViewById(R.id.tvTodayCheckInTime);
        tvTodayCheckInTimeAMPM = rootView.findViewById(R.id.tvTodayCheckInTimeAMPM);
        tvTodayCheckOutTime = rootView.findViewById(R.id.tvTodayCheckOutTime);
        tvTodayCheckOutTimeAMPM = rootView.findViewById(R.id.tvTodayCheckOutTimeAMPM);
        tvCheckoutLabel = rootView.findViewById(R.id.tvCheckoutLabel);
        tvTodayDate2 = rootView.findViewById(R.id.tvTodayDate2);
        tvTodayTime2 = rootView.findViewById(R.id.tvTodayTime2);
        tvTodayTimeAMPM2 = rootView.findViewById(R.id.tvTodayTimeAMPM2);
        tvTodayCheckInTime2 = rootView.findViewById(R.id.tvTodayCheckInTime2);
        tvTodayCheckInTimeAMPM2 = rootView.findViewById(R.id.tvTodayCheckInTimeAMPM2);
        tvTodayCheckOutTime2 = rootView.findViewById(R.id.tvTodayCheckOutTime2);
        tvTodayCheckOutTimeAMPM2 = rootView.findViewById(R.id.tvTodayCheckOutTimeAMPM2);
        tvCheckoutLabel2 = rootView.findViewById(R.id.tvCheckoutLabel2);
        tvTodayDate3 = rootView.findViewById(R.id.tvTodayDate3);
        tvTodayTime3 = rootView.findViewById(R.id.tvTodayTime3);
        tvTodayTimeAMPM3 = rootView.findViewById(R.id.tvTodayTimeAMPM3);
        tvTodayCheckInTime3 = rootView.findViewById(R.id.tvTodayCheckInTime3);
        tvTodayCheckInTimeAMPM3 = rootView.findViewById(R.id.tvTodayCheckInTimeAMPM3);
        tvCheckoutLabel3 = rootView.findViewById(R.id.tvCheckoutLabel3);
        tvTodayCheckOutTime3 = rootView.findViewById(R.id.tvTodayCheckOutTime3);
        tvTodayCheckOutTimeAMPM3 = rootView.findViewById(R.id.tvTodayCheckOutTimeAMPM3);

        ivCheckinIcon = rootView.findViewById(R.id.ivCheckinIcon);
        ivBreakIcon = rootView.findViewById(R.id.ivBreakIcon);
        ivCheckoutIcon = rootView.findViewById(R.id.ivCheckoutIcon);
        ivLeavesIcon = rootView.findViewById(R.id.ivLeavesIcon);


        ivCheckinQR = rootView.findViewById(R.id.ivCheckinQR);
        ivCheckoutQR = rootView.findViewById(R.id.ivCheckoutQR);

        btnStartBreak = rootView.findViewById(R.id.btnStartBreak);

        // Check-in by QR is blocked when checkGPS returns false or when a break is running.
        // Otherwise it sets the flag to 1 and opens the camera screen. The check-out QR, reduced
        // check-in and reduced check-out handlers below repeat this logic with 1 or 2.
        ivCheckinQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) // param 2 is theming
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You can't mark check-in/check-out " +
                                    "as you are on break right now. Please end your break and continue.")
                            .setPositiveButton("Got it", null)
                            .create();
                    dialog.show();

                } else {
                    // Set before the camera screen opens, so that onResume sees 1 on return and
                    // resyncs data.
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 1; // check-in
                    ((ActivityHome) activity).openActivity.open(CameraTestActivity.class, false);
                    activity.overridePendingTransition(R.anim.open_next, R.anim.close_next);
                }

            }
        });

        ivCheckoutQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) // param 2 is theming
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You can't mark check-in/check-out as you are on break right now. Please end your break and continue.")
                            .setPositiveButton("Got it", null)
                            .create();
                    dialog.show();
                } else {
                    // 2 marks check-out; onResume treats 1 and 2 the same way.
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 2; // check-out
                    ((ActivityHome) activity).openActivity.open(CameraTestActivity.class, false);
                    activity.overridePendingTransition(R.anim.open_next, R.anim.close_next);
                }

            }
        });

        tvBreakTime = rootView.findViewById(R.id.tvBreakTime);
        tvBreakUserName = rootView.findViewById(R.id.tvBreakUserName);
        tvBreakTypeLbl = rootView.findViewById(R.id.tvBreakTypeLbl);
        tvBreakMsg = rootView.findViewById(R.id.tvBreakMsg);
        tvBreakUserName2 = rootView.findViewById(R.id.tvBreakUserName2);
        tvBreakTypeLbl2 = rootView.findViewById(R.id.tvBreakTypeLbl2);

        etBreakMsg = rootView.findViewById(R.id.etBreakMsg);

        layMarkBreak = rootView.findViewById(R.id.layMarkBreak);
        layBreakTimers = rootView.findViewById(R.id.layBreakTimers);

        // The same button starts or ends a break depending on isOnBreak. Ending skips all
        // validation and goes straight to the confirm dialog.
        btnStartBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                String alertMsg = "Are you sure? Do you want to start break?";
                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    alertMsg = "Are you sure? Do you want to stop the break?";
                } else {
                    // Reads the stored type, with the first list entry as the default. A stored
                    // empty string stops here with a toast.
                    BreakDialog.breakTypeJJ = sharedPrefsHelper.get("selected_break_type", breakTypeBeans.get(0).breakType);
                    if (BreakDialog.breakTypeJJ.isEmpty()) {
                        customToast.showToast("Please select a break type", Toast.LENGTH_SHORT, 0);
                        return;
                    }

                    // if its lunch break no need to enter  any message
                    BreakDialog.breakMessageJJ = etBreakMsg.getText().toString();
                    // Only lunch, in any letter case, may go without a message. Personal or
                    // Emergency with an empty box sets a field error and stops before the dialog.
                    if (!BreakDialog.breakTypeJJ.equalsIgnoreCase("lunch") && BreakDialog.breakMessageJJ.isEmpty()) {
                        etBreakMsg.setError("Please enter a message");
                        return;
                    }

                }

                // The dialog's Done button runs these same checks again before it opens
                // ResultActivity.
                showConfirmDialog("Confirm", alertMsg);
            }
        });


        tvTodayDate4 = rootView.findViewById(R.id.tvTodayDate4);
        tvTodayTime4 = rootView.findViewById(R.id.tvTodayTime4);
        tvTodayTimeAMPM4 = rootView.findViewById(R.id.tvTodayTimeAMPM4);
        tvTodayCheckInTime4 = rootView.findViewById(R.id.tvTodayCheckInTime4);
        tvTodayCheckInTimeAMPM4 = rootView.findViewById(R.id.tvTodayCheckInTimeAMPM4);
        tvCheckoutLabel4 = rootView.findViewById(R.id.tvCheckoutLabel4);
        tvTodayCheckOutTime4 = rootView.findViewById(R.id.tvTodayCheckOutTime4);
        tvTodayCheckOutTimeAMPM4 = rootView.findViewById(R.id.tvTodayCheckOutTimeAMPM4);


        ivCheckinIcon2 = rootView.findViewById(R.id.ivCheckinIcon2);
        ivBreakIcon2 = rootView.findViewById(R.id.ivBreakIcon2);
        ivCheckoutIcon2 = rootView.findViewById(R.id.ivCheckoutIcon2);
        ivLeavesIcon2 = rootView.findViewById(R.id.ivLeavesIcon2);


        layCheckinMin = rootView.findViewById(R.id.layCheckinMin);
        layCheckoutMin = rootView.findViewById(R.id.layCheckoutMin);
        layBreakMin = rootView.findViewById(R.id.layBreakMin);
        layLeavesMin = rootView.findViewById(R.id.layLeavesMin);

        // Static field; each new view replaces the reference to the previous progress view.
        pbTodayAttendance = rootView.findViewById(R.id.pbTodayAttendance);

        layCheckinMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) // param 2 is theming
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You can't mark check-in/check-out " +
                                    "as you are on break right now. Please end your break and continue.")
                            .setPositiveButton("Got it", null)
                            .create();
                    dialog.show();

                } else {
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 1; // check-in
                    ((ActivityHome) activity).openActivity.open(CameraTestActivity.class, false);
                    activity.overridePendingTransition(R.anim.open_next, R.anim.close_next);
                }

            }
        });

        layCheckoutMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) // param 2 is theming
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You can't mark check-in/check-out as you are on break right now. Please end your break and continue.")
                            .setPositiveButton("Got it", null)
                            .create();
                    dialog.show();
                } else {
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 2; // check-out
                    ((ActivityHome) activity).openActivity.open(CameraTestActivity.class, false);
                    activity.overridePendingTransition(R.anim.open_next, R.anim.close_next);
                }

            }
        });

        // Reduced-layout break: when on break it asks to stop through the same confirm dialog.
        // Otherwise the start goes through BreakDialog instead of this screen's type list and
        // message box.
        layBreakMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((ActivityHome) activity).gloabalMethods.checkGPS()) {
                    return;
                }

                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                if (isOnBreak) {
                    showConfirmDialog("Confirm", "Are you sure? Do you want to stop the break?");

                } else {
                    BreakDialog breakDialog = new BreakDialog(activity);
                    breakDialog.initBreakDialogNew();
                }

            }
        });

        layLeavesMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the reduced layout, a leave request goes through ApplyLeaveDialog instead of
                // the inline form wired in initComponents.
                ApplyLeaveDialog applyLeaveDialog = new ApplyLeaveDialog(appCompatActivity);
                applyLeaveDialog.initLeaveDialogNew();
            }
        });

        // Must come last: it uses break views bound above and breakTypeBeans filled in
        // initComponents.
        setBreakControls();

    }

    /**
     * Sets every break-related view to its on-break or off-break state from isOnBreak. It runs
     * when the view is created and from onResume after a break is started or ended.
     */
    public void setBreakControls() {

        boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
        if (isOnBreak) {
            tvBreakUserName.setText("Hey " + userBean.name + "! Please back soon");
            // Shows the stored type, falling back to the first list entry's name.
            tvBreakTypeLbl.setText("Type: " + sharedPrefsHelper.get("selected_break_type", breakTypeBeans.get(0).breakType));
            tvBreakMsg.setText("By clicking resume resume you get back to working hours calculation from where you left");
            tvBreakUserName2.setText("Hey " + userBean.name + "! Please back soon");
            tvBreakTypeLbl2.setText("You are on break");

            btnStartBreak.setText("End Break");
            ivBreakIcon.setImageResource(R.drawable.break_grey_breaktab_17);

            // On break, the type picker area hides and the timers show. In the reduced layout, the
            // attendance timers give way to the break timer in the same way.
            layMarkBreak.setVisibility(View.GONE);
            layBreakTimers.setVisibility(View.VISIBLE);

            layAttendanceTimersBasicMode.setVisibility(View.GONE);
            layBreakTimersBasicMode.setVisibility(View.VISIBLE);


            tvBreakTypeBM.setText("Break - " + sharedPrefsHelper.get("selected_break_type", breakTypeBeans.get(0).breakType));
            ivBreakIcon2.setImageResource(R.drawable.break_basicmode);

        } else {
            tvBreakUserName.setText("Hey " + userBean.name + "! It's meal time");
            tvBreakTypeLbl.setText("Select break type");
            tvBreakMsg.setText("Break will stop your working hours calculation*");
            tvBreakUserName2.setText("Hey " + userBean.name + "! It's meal time");
            tvBreakTypeLbl2.setText("Start your break now");

            btnStartBreak.setText("Start Break");
            ivBreakIcon.setImageResource(R.drawable.break_grey_breaktab);

            layMarkBreak.setVisibility(View.VISIBLE);
            layBreakTimers.setVisibility(View.GONE);

            layAttendanceTimersBasicMode.setVisibility(View.VISIBLE);
            layBreakTimersBasicMode.setVisibility(View.GONE);

            ivBreakIcon2.setImageResource(R.drawable.break_de_basicmode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // returning after a break was started (3) or ended (4)
        if (com.app.sas_demo.ActivityHome.checkInOrCheckout == 3 ||
                com.app.sas_demo.ActivityHome.checkInOrCheckout == 4) {
            // Codes 3 and 4 change only the break views; no data sync runs for them.
            setBreakControls();
        } else if (com.app.sas_demo.ActivityHome.checkInOrCheckout == 1
                || com.app.sas_demo.ActivityHome.checkInOrCheckout == 2) {
            // Codes 1 and 2 mean a return from the camera screen, and the host resyncs with false
            // here, whereas view creation passes true. This method does not reset the flag, so the
            // same branch runs again on later resumes unless other code changes the flag.
            try {
                ((ActivityHome) activity).loadAndSyncData(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Starts a new ticking thread each time the fragment becomes visible. The thread and runnable
     * are stored on the host so that onStop can find and stop them.
     */
    @Override
    public void onStart() {
        ((ActivityHome) activity).runnable = new CountDownRunner();
        ((ActivityHome) activity).myThread = new Thread(((ActivityHome) activity).runnable);
        ((ActivityHome) activity).myThread.start();

        super.onStart();
    }

    @Override
    public void onStop() {
        // Interrupting ends the runner's loop, and clearing both fields lets the next onStart
        // create new ones.
        if (((ActivityHome) activity).myThread != null) {
            ((ActivityHome) activity).myThread.interrupt();
            ((ActivityHome) activity).myThread = null;
            ((ActivityHome) activity).runnable = null;
        }
        super.onStop();
    }


    // shows the locally stored leave subjects and, if asked, refreshes them from the server
    public void loadLeaveSubjects(boolean fromServer) {
        // The cached list comes first, so the screen fills without waiting for the network.
        leaveSubjectBeans = sharedPrefsHelper.getLeaveSubjects();
        rvLeaveSubjectAdapter = new RvLeaveSubjectAdapter(activity, leaveSubjectBeans);
        rvLeaveTypes.setAdapter(rvLeaveSubjectAdapter);
        setupRvLeaveSubjectListener();
        // Clears any chosen subject whenever the list is rebuilt; the apply handler then asks for
        // a new choice.
        sharedPrefsHelper.save("leaveReasonId", "");

        if (fromServer && checkInternetConnection.isConnectedToInternet()) {
            // shouldShowPD is set to true only when nothing is cached yet.
            ApiManager.shouldShowPD = leaveSubjectBeans.isEmpty();
            RequestParams params = new RequestParams();
            // The reply carries leave_reasons and, optionally, employee_salary; fetchDataCallback
            // reads both.
            params.put("app_version", "4");
            new ApiManager("checkAppVersion", "post", params, this, activity).loadURL();
        }

    }

    /**
     * Dispatches on apiName, ignoring letter case; replies under any other name are ignored.
     */
    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        if (apiName.equalsIgnoreCase("checkAppVersion")) {
            try {
                JSONObject resObj = new JSONObject(response);

                JSONArray leaveReasonList = resObj.getJSONArray("leave_reasons");

                // Builds a fresh list from leave_reasons, and each item needs both _id and reason.
                // A missing key throws before saveLeaveSubjects, so the catch below leaves the old
                // cache as it was.
                leaveSubjectBeans = new ArrayList<>();
                for (int i = 0; i < leaveReasonList.length(); i++) {
                    String leaveReasonId = leaveReasonList.getJSONObject(i).getString("_id");
                    String leaveReason = leaveReasonList.getJSONObject(i).getString("reason");
                    LeaveSubjectBean leaveSubjectBean = new LeaveSubjectBean(leaveReasonId, leaveReason);
                    leaveSubjectBeans.add(leaveSubjectBean);
                }
                sharedPrefsHelper.saveLeaveSubjects(leaveSubjectBeans);
                // false reloads the saved list without sending checkAppVersion again, which would
                // otherwise repeat this callback indefinitely.
                loadLeaveSubjects(false);

                // Stored only when present. If leave_reasons was missing, the exception above
                // means this line is never reached, even when a salary is present.
                if (resObj.has("employee_salary")) {
                    String salary = resObj.getJSONObject("employee_salary").getString("salary");
                    sharedPrefsHelper.save("employee_salary", salary);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (apiName.equalsIgnoreCase("employeeLeave")) {
            try {
                JSONObject resObj = new JSONObject(response);

                // Success and Error both clear the reason field and show msg in a dialog. Any
                // other status shows nothing and keeps the typed reason.
                if (resObj.getString("status").equalsIgnoreCase("Success") ||
                        resObj.getString("status")
                                .equalsIgnoreCase("Error")) {
                    etLeaveReason.setText("");
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("Info").setMessage(resObj.getString("msg"))
                            .setPositiveButton("Done", null).create();
                    dialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows a bottom confirmation dialog for starting or ending a break
    public void showConfirmDialog(String title, String message) {
        final Dialog dialogError = new Dialog(activity, R.style.TransparentThemeH4B);
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogError.setContentView(R.layout.dialog_confirm_break);

        // layDismiss closes the dialog without acting, like Cancel.
        dialogError.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        TextView tvErrorTitle = (TextView) dialogError.findViewById(R.id.tvErrorTitle);
        TextView tvErrorMsg = (TextView) dialogError.findViewById(R.id.tvErrorMsg);
        Button btnDone = (Button) dialogError.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialogError.findViewById(R.id.btnCancel);

        // An empty or null title keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            tvErrorTitle.setText(title);
        }

        tvErrorMsg.setText(message);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // end break
                boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                // 4 ends the break and 3 starts one. ResultActivity opens in both cases, and
                // onResume refreshes the break controls when the user returns.
                if (isOnBreak) {
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 4;
                    openActivity.open(ResultActivity.class, false);
                } else { // no break running, validate and start one
                    // Repeats the start-break checks made by btnStartBreak, because layBreakMin
                    // opens this dialog as well.
                    BreakDialog.breakTypeJJ = sharedPrefsHelper.get("selected_break_type", breakTypeBeans.get(0).breakType);
                    if (BreakDialog.breakTypeJJ.isEmpty()) {
                        customToast.showToast("Please select a break type", Toast.LENGTH_SHORT, 0);
                        return;
                    }

                    // if its lunch break no need to enter  any message
                    BreakDialog.breakMessageJJ = etBreakMsg.getText().toString();
                    if (!BreakDialog.breakTypeJJ.equalsIgnoreCase("lunch") && BreakDialog.breakMessageJJ.isEmpty()) {
                        etBreakMsg.setError("Please enter a message");
                        return;
                    }

                    // Set before ResultActivity opens, so onResume sees 3 on return.
                    com.app.sas_demo.ActivityHome.checkInOrCheckout = 3;
                    openActivity.open(ResultActivity.class, false);

                    // Cleared only after a start is requested; a failed check keeps the typed
                    // text.
                    etBreakMsg.setText("");
                }

                // Reached only when a request was made. The early returns above keep the dialog
                // open so the user can correct the input.
                dialogError.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        // Set dialog gravity bottom
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes, so only width, height and gravity change.
        params.copyFrom(dialogError.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // Fill the most outer padding space at X Axis
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        dialogError.show();
        // The bottom, full-width attributes are applied to the window after show().
        dialogError.getWindow().setAttributes(params);
    }


    // runnable for shift timer in counter
    class CountDownRunner implements Runnable {
        /**
         * Loops once per second until the thread is interrupted. Each tick updates the host's
         * clock and, during a break, its break timer.
         */
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Any exception from these calls other than an interrupt is swallowed, and the
                    // next tick still runs.
                    DATA.sysout("countdown running from FragmentHome");
                    ((ActivityHome) activity).diplayTime();

                    // isOnBreak is read on every tick, so the break timer starts or stops within
                    // about a second of the flag changing.
                    boolean isOnBreak = sharedPrefsHelper.get("isOnBreak", false);
                    if (isOnBreak) {
                        ((ActivityHome) activity).displayBreakTimer();
                    }
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws. Setting it again makes the
                    // while condition false, which ends the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

}
