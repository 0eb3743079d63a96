/*
 * Shows a user's attendance history, either for one month or for a from/to date range, fetched
 * from the server through ApiManager and returned through fetchDataCallback. initComponents wires
 * the pickers, tabs, swipe refresh and list. It first renders any month response cached in shared
 * preferences, then asks for fresh data when online. getHistory sets the static monthOrDate mode
 * before each request; parseAndDisplayData reads that mode to decide whether to cache the reply,
 * builds HistoryBean rows and totals, and fills the summary views. Tapping a row opens a detail
 * dialog with a map of the check-in and check-out points. A second dialog submits a manual
 * attendance entry, and the server's reply closes it.
 */
package com.app.sas_demo.sas_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.sas_demo.R;
import com.app.sas_demo.adapter.BreakAdapterNew;
import com.app.sas_demo.adapter.HistoryAdapterNew;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.model.BreakTimeBean;
import com.app.sas_demo.model.HistoryBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.DatePickerFragment;
import com.app.sas_demo.util.ExpandableHeightListView;
import com.app.sas_demo.util.GloabalMethods;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists attendance records and acts as the ApiCallBack for its own requests, so
 * every server reply for getAttendance and manualAttendance comes back to fetchDataCallback on
 * this instance.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class FragmentHistory extends Fragment implements ApiCallBack {

    // Host activity, captured in onCreate; every dialog, adapter and resource lookup below goes
    // through it, so the fragment must be attached before initComponents runs.
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    ListView lvHistory;
    // Static so other classes can reach them. Each holds its value twice: the text shown to the
    // user and a tag in the format that getHistory and updateHistory send or parse.
    public static Button btnHistoryFrom, btnHistoryTo, btnHistoryMonth;
    TextView tvTotalDuration, tvRequiredHours, tvRemainingHours, tvHistoryByMonth, tvHistoryByDate, tvNoData, tvHistoryTotalHr;
    LinearLayout layHistoryByMonth, layHistoryByDate, layTotalHrs, layMonthTotalHrs, layDatePickers, layNoInternet;
    // Rows of the current list. It is replaced, never appended to, on each parse, and it is the
    // same list given to the adapter, so list positions index it directly.
    ArrayList<HistoryBean> historyBeens;
    HistoryAdapterNew historyAdapterNew;
    // Last computed "Xh, Ym" total. It is static, so it keeps its value across instances of this
    // fragment.
    static String totalDuration = "";
    OpenActivity openActivity;
    CustomToast customToast;
    UserBean userBean;
    Button btnHistoryAddMen, btnHistoryPDF;
    CheckInternetConnection checkInternetConnection;
    private GoogleMap googleMap;
    // Running sums of the hour and minute parts of each row's duration. They are reset at the
    // start of every successful parse and normalised only when the total is displayed.
    int totalHours;
    int totalMinutes;
    // View of the map fragment, taken just before getMapAsync so the ready callback can reach it.
    View mapView;
    CustomSnakeBar customSnakeBar;
    AppCompatActivity appCompatActivity;
    // 1 when the last request was by month, 2 when it was by date range. parseAndDisplayData reads
    // it so that only month results are cached.
    public static int monthOrDate = 1;
    // Manual attendance dialog currently open. The alert shown after a manualAttendance reply
    // dismisses it when the alert itself closes.
    Dialog dialogForDismiss;

    public FragmentHistory() {

    }

    // Pulls the shared helpers and the logged-in user from the host. The casts mean the fragment
    // only works inside ActivityHome; any other host throws ClassCastException here.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        // The AppCompat activity is kept because its support fragment manager is what shows the
        // month, date and support dialogs below.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Pull-to-refresh container. Its spinner is stopped when a getAttendance reply arrives or when
    // a refresh is attempted offline.
    SwipeRefreshLayout mySwipeRefreshLayout;

    // Binds every view, sets the default month and the last-seven-days range, installs all
    // listeners, and triggers the first load. Because it runs from onCreateView, the static
    // buttons point at the newest view each time the view is recreated.
    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    public void initComponents(View view) {
        btnHistoryFrom = (Button) view.findViewById(R.id.btnHistoryFrom);
        btnHistoryTo = (Button) view.findViewById(R.id.btnHistoryTo);
        btnHistoryMonth = (Button) view.findViewById(R.id.btnHistoryMonth);
        btnHistoryAddMen = (Button) view.findViewById(R.id.btnHistoryAddMen);
        btnHistoryPDF = (Button) view.findViewById(R.id.btnHistoryPDF);
        tvTotalDuration = (TextView) view.findViewById(R.id.tvTotalDuration);
        tvRequiredHours = (TextView) view.findViewById(R.id.tvRequiredHours);
        tvRemainingHours = (TextView) view.findViewById(R.id.tvRemainingHours);
        tvHistoryByMonth = (TextView) view.findViewById(R.id.tvHistoryByMonth);
        tvHistoryByDate = (TextView) view.findViewById(R.id.tvHistoryByDate);
        lvHistory = (ListView) view.findViewById(R.id.lvHistory);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        tvHistoryTotalHr = (TextView) view.findViewById(R.id.tvHistoryTotalHr);
        layTotalHrs = (LinearLayout) view.findViewById(R.id.layTotalHrs);
        layDatePickers = (LinearLayout) view.findViewById(R.id.layDatePickers);
        layMonthTotalHrs = (LinearLayout) view.findViewById(R.id.layMonthTotalHrs);
        layNoInternet = (LinearLayout) view.findViewById(R.id.layNoInternet);
        layHistoryByMonth = (LinearLayout) view.findViewById(R.id.layHistoryByMonth);
        layHistoryByDate = (LinearLayout) view.findViewById(R.id.layHistoryByDate);
        Date todayDate = new Date();
        // Two formats for the same month: "MMM yyyy" is shown on the button, while "MM/yyyy" goes
        // in the tag that getHistory splits on "/".
        SimpleDateFormat dateMonthyYear = new SimpleDateFormat("MMM yyyy");
        SimpleDateFormat monthYear = new SimpleDateFormat("MM/yyyy");
        btnHistoryMonth.setText(dateMonthyYear.format(todayDate));
        btnHistoryMonth.setTag(monthYear.format(todayDate));

        // Opens the month/year picker at the month already in the tag, falling back to the current
        // month when the tag is missing or malformed.
        btnHistoryMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MonthYearPickerDialogFragment dialogFragment;

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);

                try {
                    if (btnHistoryMonth.getTag() != null) {
                        String[] dateOfSplit = btnHistoryMonth.getTag().toString().split("/");
                        // The tag month is 1-based and the picker uses Calendar's 0-based month,
                        // so a tag starting "07" opens the picker on month index 6.
                        int monthCalender = Integer.parseInt(dateOfSplit[0]) - 1;
                        int yearCalender = Integer.parseInt(dateOfSplit[1]);
                        month = monthCalender;
                        year = yearCalender;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialogFragment = MonthYearPickerDialogFragment
                        .getInstance(month, year);

                // The date-set listener is attached after show; it still takes effect because it
                // only fires once the user picks a value.
                dialogFragment.show(appCompatActivity.getSupportFragmentManager(), null);

                dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedYear, int selectedMonth) {
                        // selectedMonth is zero-based like Calendar.MONTH. The tag is rewritten as
                        // "MM/yyyy" so getHistory can split it; the text only shows the month
                        // name. The day is set to the 1st first, so a month shorter than today's
                        // day of the month doesn't roll over into the next one.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        c.set(Calendar.YEAR, selectedYear);
                        c.set(Calendar.MONTH, selectedMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
                        btnHistoryMonth.setText(sdf.format(c.getTime()));
                        btnHistoryMonth.setTag(new SimpleDateFormat("MM/yyyy").format(c.getTime()));
                        getHistory(true);
                    }
                });
            }
        });

        // Cached month response from a previous load. When present, it is rendered at once so the
        // screen isn't empty while offline or while a fresh request is pending.
        String allAttendanceData = sharedPrefsHelper.get("all_attendance_data", "");

        if (!allAttendanceData.isEmpty()) {
            parseAndDisplayData(allAttendanceData);

            if (checkInternetConnection.isConnectedToInternet()) {
                getHistory(true);
            }

            // With cached data the offline banner stays hidden even when there is no connection,
            // because the cached rows are shown instead.
            layNoInternet.setVisibility(View.GONE);
        } else {
            if (checkInternetConnection.isConnectedToInternet()) {
                getHistory(true);
                layNoInternet.setVisibility(View.GONE);
            } else {
                layNoInternet.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the offline banner retries the month load when a connection is now available,
        // otherwise it keeps the banner on screen.
        layNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInternetConnection.isConnectedToInternet()) {
                    getHistory(true);
                    layNoInternet.setVisibility(View.GONE);
                } else {
                    layNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        int[] androidColors = {Color.parseColor("#3cba54"), Color.parseColor("#f4c20d"),
                Color.parseColor("#db3236"), Color.parseColor("#4885ed")};
        mySwipeRefreshLayout.setColorSchemeColors(androidColors);
        // A pull always reloads the month view. When offline the spinner is stopped right away,
        // since no getAttendance reply will arrive to stop it, but getHistory is still called.
        mySwipeRefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("--", "onRefresh called from SwipeRefreshLayout");

                        if (!checkInternetConnection.isConnectedToInternet()) {
                            mySwipeRefreshLayout.setRefreshing(false);
                        } else {

                            toggleViews(true);
                        }

                        getHistory(true);

                    }
                }
        );

        // One listener for the two mode tabs and the two action buttons, dispatched by view id.
        // Each tab first switches the visible controls and then loads data for that mode.
        OnClickListener click = new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layHistoryByMonth:
                        toggleViews(true);
                        getHistory(true);
                        break;
                    case R.id.layHistoryByDate:
                        toggleViews(false);
                        getHistory(false);
                        break;
                    case R.id.btnHistoryAddMen:
                        initManualAttendanceDialog();
                        break;
                    case R.id.btnHistoryPDF:
                        // The PDF is built from whatever rows the last parse produced for the
                        // current mode.
                        GeneratePDF generatePDF = new GeneratePDF(activity, historyBeens);
                        generatePDF.createPDFWithIText();
                        break;
                    default:
                        break;
                }
            }
        };
        layHistoryByMonth.setOnClickListener(click);
        layHistoryByDate.setOnClickListener(click);
        btnHistoryAddMen.setOnClickListener(click);
        btnHistoryPDF.setOnClickListener(click);

        // Default date range is the last seven days ending today. Tags hold "yyyy-MM-dd" for the
        // server and updateHistory; the text shows "dd/MM/yyyy". For example, a "to" date of the
        // 10th gives a "from" date of the 3rd.
        Date date = new Date();

        SimpleDateFormat sdf1 = new SimpleDateFormat(
                "yyyy-MM-dd");

        btnHistoryTo.setTag(sdf1.format(date));
        btnHistoryTo.setText(new SimpleDateFormat(
                "dd/MM/yyyy").format(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        Date sevenDaysAgo = calendar.getTime();

        btnHistoryFrom.setTag(sdf1.format(sevenDaysAgo));
        btnHistoryFrom.setText(new SimpleDateFormat(
                "dd/MM/yyyy").format(sevenDaysAgo));

        // Both range buttons open the shared date picker bound to that button, which is given the
        // button to update.
        btnHistoryFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnHistoryFrom);
                newFragment.show(appCompatActivity.getSupportFragmentManager(), "datePicker");
            }
        });
        btnHistoryTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnHistoryTo);

                newFragment.show(appCompatActivity.getSupportFragmentManager(), "datePicker");
            }
        });
        // The clicked position maps straight into historyBeens because that list backs the
        // adapter.
        lvHistory.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                initDetailsDialog(historyBeens.get(i));
            }
        });


    }

    // Switches the footer tabs and the controls between month mode and date-range mode. In month
    // mode the range pickers and range total hide and the month total and month button show; date
    // mode does the reverse.
    public void toggleViews(boolean showMonth) {
        if (showMonth) {
            tvHistoryByMonth.setTextColor(activity.getResources()
                    .getColor(R.color.orange_tab));
            tvHistoryByDate.setTextColor(activity.getResources()
                    .getColor(R.color.top_blue));
            tvHistoryByMonth
                    .setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.bymonth_footer_active),
                            null,
                            null,
                            null);
            tvHistoryByDate
                    .setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.bydate_deactive_footer),
                            null,
                            null,
                            null);
            layTotalHrs.setVisibility(View.GONE);
            layDatePickers.setVisibility(View.GONE);
            layMonthTotalHrs.setVisibility(View.VISIBLE);
            btnHistoryMonth.setVisibility(View.VISIBLE);
        } else {
            tvHistoryByMonth.setTextColor(activity.getResources()
                    .getColor(R.color.top_blue));
            tvHistoryByDate.setTextColor(activity.getResources()
                    .getColor(R.color.orange_tab));
            tvHistoryByMonth
                    .setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.bymonth_footer_deactive),
                            null,
                            null,
                            null);
            tvHistoryByDate
                    .setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.bydate_active_footer),
                            null,
                            null,
                            null);
            layTotalHrs.setVisibility(View.VISIBLE);
            layDatePickers.setVisibility(View.VISIBLE);
            layMonthTotalHrs.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the month button's space in the layout, so the
            // header doesn't shift when the mode changes.
            btnHistoryMonth.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the attendance history; by month if isDateOrMonth is true, otherwise by date range.
     *
     * @param isDateOrMonth true to load by month
     */
    public void getHistory(boolean isDateOrMonth) {
        // Set before the request so parseAndDisplayData, which runs later in the callback, knows
        // which mode the reply belongs to.
        monthOrDate = (isDateOrMonth) ? 1 : 2;
        RequestParams params = new RequestParams();
        params.put("user_id", userBean._id);
        if (isDateOrMonth) {
            // The month tag is "MM/yyyy", so index 0 is the two-digit month and index 1 is the
            // year, sent as separate parameters.
            String[] dateMonthSplit = btnHistoryMonth.getTag().toString().split("/");
            params.put("month", dateMonthSplit[0]);
            params.put("year", dateMonthSplit[1]);
            params.put("type", "month");
        } else {
            // Date mode sends the "yyyy-MM-dd" tags, not the "dd/MM/yyyy" text shown on the
            // buttons.
            params.put("date_from", btnHistoryFrom.getTag().toString());
            params.put("date_to", btnHistoryTo.getTag().toString());
            params.put("type", "date");
        }

        ApiManager.shouldShowPD = false;
        new ApiManager("getAttendance", "post", params, this,
                activity).loadURL();
    }

    // Validates the chosen range before loading it. When "to" is earlier than "from", an error is
    // put on the "to" button and no request is made; otherwise the error is cleared and a
    // date-range load starts. Unparseable tags only log the exception.
    public void updateHistory() {
        String dateFrom = btnHistoryFrom.getTag().toString();
        String dateTo = btnHistoryTo.getTag().toString();

        try {
            // Both tags use "yyyy-MM-dd", so Date.compareTo gives a chronological order. Equal
            // dates give 0 and count as a valid one-day range.
            Date toDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateTo);
            Date fromDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateFrom);
            System.out.println("-- compare: " + toDate.compareTo(fromDate));
            // negative when the "to" date is before the "from" date
            if (toDate.compareTo(fromDate) < 0) {
                btnHistoryTo.setError("To date cant't be less than from date");
            } else {
                btnHistoryTo.setError(null);
                getHistory(false);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    // Routes each server reply by API name. An attendance list goes to parseAndDisplayData; a
    // manual-attendance reply shows its message in an alert.
    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public void fetchDataCallback(String url, String api, String data) {
        if (api.equals("getAttendance")) {
            // The spinner is stopped for every attendance reply, whether the load came from a
            // pull, a tab or a picker.
            mySwipeRefreshLayout.setRefreshing(false);
            parseAndDisplayData(data);
        } else if (api.equalsIgnoreCase("manualAttendance")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Success and failure only differ in the alert title. In both branches, closing
                // the alert also closes the manual entry dialog stored in dialogForDismiss.
                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {

                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.app_name)).setMessage(jsonObject.getString("msg"))
                            .setPositiveButton("Done", null).create();

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialogForDismiss != null) {
                                dialogForDismiss.dismiss();
                            }
                        }
                    });
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Error").setMessage(jsonObject.getString("msg"))
                            .setPositiveButton("Done", null).create();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialogForDismiss != null) {
                                dialogForDismiss.dismiss();
                            }
                        }
                    });
                    alertDialog.show();
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                // A reply that isn't valid JSON or lacks "status" or "msg" lands here and leaves
                // the manual dialog open.
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        }
    }

    // Turns an attendance JSON reply into list rows and summary figures. It is used both for live
    // replies and for the cached month reply shown at start-up. An "Error" status empties the list
    // and dashes the totals. Otherwise each entry of "data" becomes a HistoryBean with formatted
    // times, durations, dates and breaks. A JSON failure partway leaves the views as they were,
    // apart from a message.
    public void parseAndDisplayData(String data) {
        try {

            JSONObject jsonObject = new JSONObject(data);

            // An error reply shows its message both as a snackbar and in the empty-list text, and
            // replaces the adapter with an empty one so old rows disappear.
            if (jsonObject.has("status")) {
                if (jsonObject.getString("status").equalsIgnoreCase("Error")) {
                    customSnakeBar.showToast(jsonObject.getString("msg"));
                    tvNoData.setText(jsonObject.getString("msg"));
                    historyBeens = new ArrayList<>();
                    historyAdapterNew = new HistoryAdapterNew(activity, historyBeens);
                    lvHistory.setAdapter(historyAdapterNew);

                    tvTotalDuration.setText("-");
                    tvRequiredHours.setText("-");
                    tvRemainingHours.setText("-");
                    tvHistoryTotalHr.setText("-");

                    // In month mode the cached month reply is cleared, so the next start-up
                    // doesn't show stale rows for a month that now returns an error.
                    if (monthOrDate == 1) {
                        sharedPrefsHelper.save("all_attendance_data", "");
                    }

                    return;
                }
            }

            tvNoData.setText("");


            // asset_url is required in a success reply (getString throws if absent). It is saved
            // so the detail dialog can build image addresses later.
            String asset_url = jsonObject.getString("asset_url");

            sharedPrefsHelper.save("asset_url", asset_url);

            totalHours = 0;
            totalMinutes = 0;
            JSONArray historyArray = jsonObject.getJSONArray("data");

            historyBeens = new ArrayList<>();
            for (int i = 0; i < historyArray.length(); i++) {
                String _id = historyArray.getJSONObject(i).getString("_id");
                String user_id = historyArray.getJSONObject(i)
                        .getString("user_id");
                // Each row's user_id is copied into the shared user bean and saved, so after the
                // loop the stored id is the last row's.
                userBean._id = user_id;
                sharedPrefsHelper.saveUser(userBean);
                String dateof = historyArray.getJSONObject(i)
                        .getString("dateof");
                String time_in = historyArray.getJSONObject(i)
                        .getString("time_in");
                String time_out = historyArray.getJSONObject(i)
                        .getString("time_out");
                String type = historyArray.getJSONObject(i)
                        .getString("type");
                String total_time = historyArray.getJSONObject(i)
                        .getString("total_time");
                String break_time_in = historyArray.getJSONObject(i)
                        .getString("break_time_in");
                String break_time_out = historyArray.getJSONObject(i)
                        .getString("break_time_out");
                String total_time_duration = historyArray.getJSONObject(i)
                        .getString("total_time_duration");
                String location_checkin = historyArray.getJSONObject(i)
                        .getString("location_checkin");
                String location_checkout = historyArray.getJSONObject(i)
                        .getString("location_checkout");
                String user_ip = historyArray.getJSONObject(i)
                        .getString("user_ip");
                String imei = historyArray.getJSONObject(i)
                        .getString("imei");
                String device = historyArray.getJSONObject(i)
                        .getString("device");
                String check_in_image = historyArray.getJSONObject(i)
                        .getString("check_in_image");
                String check_out_image = historyArray.getJSONObject(i)
                        .getString("check_out_image");

                // Times arrive as 24-hour "HH:mm" and are shown as 12-hour "hh:mm a", so "14:05"
                // becomes "02:05 PM". If parsing fails, the raw value is kept.
                try {
                    SimpleDateFormat displayFormat = new SimpleDateFormat(
                            "hh:mm a");
                    SimpleDateFormat parseFormat = new SimpleDateFormat(
                            "HH:mm");
                    Date date = parseFormat.parse(time_in);
                    time_in = displayFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A time_out that is the text "null" means the user hasn't checked out yet, and it
                // is shown as "Remaining" instead of being parsed.
                if (time_out.equalsIgnoreCase("null")) {
                    time_out = "Remaining";
                } else {
                    try {
                        SimpleDateFormat displayFormat = new SimpleDateFormat(
                                "hh:mm a");
                        SimpleDateFormat parseFormat = new SimpleDateFormat(
                                "HH:mm");
                        Date date = parseFormat.parse(time_out);
                        time_out = displayFormat.format(date);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A zero duration is shown as "-" and adds nothing to the totals. Any other
                // "HH:MM:SS" value is shown as "Hh, Mm" and its hour and minute parts are summed
                // separately, with seconds dropped.
                if (total_time_duration.equalsIgnoreCase("00:00:00")) {
                    total_time_duration = "-";
                } else {
                    try {
                        String[] timeSplit = total_time_duration.split(":");
                        total_time_duration = timeSplit[0] + "h, " + timeSplit[1]
                                + "m";
                        totalHours += Integer.parseInt(timeSplit[0]);
                        totalMinutes += Integer.parseInt(timeSplit[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                try {
                    SimpleDateFormat displayFormat = new SimpleDateFormat(
                            "dd/MM/yyyy");
                    SimpleDateFormat parseFormat = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    // The date is turned from the server's "yyyy-MM-dd" into "dd/MM/yyyy".
                    // initDetailsDialog relies on this format when it reparses the date.
                    dateof = displayFormat.format(parseFormat.parse(dateof));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Breaks come as two parallel arrays, check-in times and check-out times, paired
                // by index. Only the check-in array's length drives the loop.
                ArrayList<BreakTimeBean> breakTimeBeans = new ArrayList<>();
                if (jsonObject.getJSONArray("data").getJSONObject(i).has("breaks")) {
                    JSONArray checkInArray = jsonObject.getJSONArray("data").getJSONObject(i).getJSONObject("breaks").getJSONArray
                            ("break_time_in");
                    JSONArray checkOutArray = jsonObject.getJSONArray("data").getJSONObject(i).getJSONObject("breaks").getJSONArray
                            ("break_time_out");
                    for (int k = 0; k < checkInArray.length(); k++) {


                        String check_in, check_out;
                        try {

                            check_in = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat(
                                    "HH:mm").parse(checkInArray.getString(k)));

                            try {

                                // A missing or unparseable break end is shown as "-", so an open
                                // break still gets a row and a duration computed from "-".
                                check_out = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat(
                                        "HH:mm").parse(checkOutArray.getString(k)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                check_out = "-";
                            }

                            String duration = ((ActivityHome) activity).gloabalMethods.getBreakDuration(check_in, check_out);
                            breakTimeBeans.add(new BreakTimeBean(check_in, check_out));
                            // Each iteration adds exactly one bean, so index k is the bean just
                            // added here.
                            breakTimeBeans.get(k).breakDuration = duration;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the start time can't be formatted, the raw strings are stored
                            // with no duration.
                            breakTimeBeans.add(new BreakTimeBean(checkInArray.getString(k), checkOutArray.getString
                                    (k)));
                        }

                    }
                }

                // The "-" fills a HistoryBean field that this screen doesn't compute.
                HistoryBean historyBean = new HistoryBean(_id, user_id, dateof, time_in,
                        time_out, "-",
                        type, total_time, break_time_in, break_time_out,
                        total_time_duration, breakTimeBeans, location_checkin, location_checkout, user_ip, imei, device, check_in_image,
                        check_out_image);
                historyBeens.add(historyBean);
            }
            historyAdapterNew = new HistoryAdapterNew(activity, historyBeens);
            lvHistory.setAdapter(historyAdapterNew);
            // Minutes are carried into hours only at the end. For example, rows of "02:45:00" and
            // "03:30:00" give 5 hours and 75 minutes, which becomes 6 hours and 15 minutes, shown
            // as "6h, 15m".
            int carriedHours = (totalMinutes / 60);
            int remainingMinutes = (totalMinutes % 60);
            totalDuration = totalHours + carriedHours
                    + "h, " + remainingMinutes + "m";
            tvTotalDuration.setText(totalDuration);
            tvHistoryTotalHr.setText(totalDuration);
            // Only whole hours count as consumed, so 6h 15m counts as 6 in the remaining-hours
            // figure.
            int consumedHours = totalHours + carriedHours;

            // required = job_hours * total_days, remaining = required - consumed
            if (jsonObject.has("report_settings")) {
                // org.json's JSONObject.NULL equals null, so a "report_settings" key whose value
                // is JSON null is skipped and the required and remaining labels keep their
                // previous text.
                if (!jsonObject.get("report_settings").equals(null)) {
                    JSONObject report_settings = jsonObject.getJSONObject("report_settings");

                    String job_hours = report_settings.getString("job_hours");
                    String total_days = report_settings.getString("total_days");


                    try {

                        // For example, job_hours "8" and total_days "22" give 176 required hours;
                        // with 6 consumed hours, 170 remain. The remainder goes negative once
                        // consumed hours pass the required total. Non-numeric values show "-" for
                        // both.
                        int requiredHours = Integer.parseInt(job_hours) * Integer.parseInt(total_days);
                        tvRequiredHours.setText(requiredHours + " Hours");
                        tvRemainingHours.setText(requiredHours - consumedHours + " Hours");

                    } catch (Exception e) {
                        e.printStackTrace();
                        tvRequiredHours.setText("-");
                        tvRemainingHours.setText("-");
                    }
                }
            }

            // Only month replies are cached, because the start-up path renders the cache in month
            // layout.
            if (monthOrDate == 1) {
                sharedPrefsHelper.save("all_attendance_data", data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            customSnakeBar.showToast("Internal server error. JSON Exception");
        }
    }

    // Builds and shows a bottom sheet-style dialog for one attendance row. It shows the date,
    // working hours, check-in and check-out times, IP and device of each side, both photos and the
    // breaks list, then loads the map. Closing it removes the map fragment so the next open starts
    // fresh.
    public void initDetailsDialog(final HistoryBean historyBean) {

        final Dialog dialogAttendanceDetails = new Dialog(activity,
                R.style.TransparentThemeH4B);
        dialogAttendanceDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAttendanceDetails.setContentView(R.layout.dialog_att_detail);

        ScrollView scrollView = (ScrollView) dialogAttendanceDetails.findViewById(R.id.scrollView);

        GloabalMethods.preventScrollViewFromScrollingToEdiText(scrollView);

        TextView tvDetailsDate = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsDate);
        TextView tvDetailsWorkingHours = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsWorkingHours);
        ExpandableHeightListView lvBreaks = (ExpandableHeightListView) dialogAttendanceDetails.findViewById(R.id.lvBreaks);
        TextView tvDetailsCheckin = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsCheckin);
        TextView tvDetailsCheckout = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsCheckout);
        ImageView ivDetailsCheckin = (ImageView) dialogAttendanceDetails.findViewById(R.id.ivDetailsCheckin);
        ImageView ivDetailsCheckout = (ImageView) dialogAttendanceDetails.findViewById(R.id.ivDetailsCheckout);
        TextView tvBreaksLbl = (TextView) dialogAttendanceDetails.findViewById(R.id.tvBreaksLbl);
        TextView tvDetailsDevice = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsDevice);
        TextView tvDetailsIP = (TextView) dialogAttendanceDetails.findViewById(R.id.tvDetailsIP);

        View layDismiss = dialogAttendanceDetails.findViewById(R.id.layDismiss);
        layDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAttendanceDetails.dismiss();
            }
        });

        tvDetailsWorkingHours.setText(historyBean.total_time_duration);
        tvDetailsCheckin.setText(historyBean.time_in);
        tvDetailsCheckout.setText(historyBean.time_out);
        tvDetailsDevice.setText(historyBean.device);

        // values are stored as "check-in||check-out"
        String[] ipSplit = historyBean.user_ip.split("\\|\\|");

        String ci = "", co = "";

        if (0 < ipSplit.length) {
            ci = ipSplit[0];
        }
        if (1 < ipSplit.length) {
            co = ipSplit[1];
        }

        ci = "<font color='#ff7b1a'>Check-in IP : </font>" + ci;
        if (!co.isEmpty()) {
            ci = ci + "<br><font color='#ff7b1a'>Check-out IP : </font>" + co;
        }

        // The labels are built as small HTML so the captions get their own colour, and
        // Html.fromHtml turns that markup into styled text.
        tvDetailsIP.setText(Html.fromHtml(ci));

        // The device text is split the same way as the IP. The result replaces the plain device
        // text set above.
        String[] deviceSplit = historyBean.device.split("\\|\\|");

        ci = "";
        co = "";

        if (0 < deviceSplit.length) {
            ci = deviceSplit[0];
        }
        if (1 < deviceSplit.length) {
            co = deviceSplit[1];
        }

        ci = "<font color='#ff7b1a'>Check-in Device : </font>" + ci;
        if (!co.isEmpty()) {
            ci = ci + "<br><font color='#ff7b1a'>Check-out Device : </font>" + co;
        }

        tvDetailsDevice.setText(Html.fromHtml(ci));

        // Each photo address is the asset_url saved by the last successful parse followed by the
        // row's image name; when none was saved, a built-in base is used.
        DATA.loadImageFromURL(sharedPrefsHelper.get("asset_url", "http://files.example/uploads/imgs/") +
                historyBean.check_in_image, ivDetailsCheckin, 0);

        DATA.loadImageFromURL(sharedPrefsHelper.get("asset_url", "http://files.example/uploads/imgs/") +
                historyBean.check_out_image, ivDetailsCheckout, 0);

        try {
            // Relies on dateof having been turned into "dd/MM/yyyy" in parseAndDisplayData. If
            // that failed, the raw value is shown as is.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(historyBean.dateof);

            tvDetailsDate.setText(new SimpleDateFormat("EEE, MMM dd, yyyy").format(date));

        } catch (Exception e) {
            e.printStackTrace();
            tvDetailsDate.setText(historyBean.dateof);
        }

        dialogAttendanceDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // On close, the fragment under R.id.map is removed from the activity's fragment
                // manager. showAttendanceMap looks it up by that id each time the dialog opens.
                FragmentManager fm = activity.getFragmentManager();
                android.app.Fragment fragment = (fm.findFragmentById(R.id.map));
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        });

        // The window attributes are applied after show so the dialog fills the width and sits at
        // the bottom of the screen.
        LayoutParams lp = new LayoutParams();
        // set the height and width constraints for the dialog
        lp.copyFrom(dialogAttendanceDetails.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.BOTTOM;

        dialogAttendanceDetails.show();

        dialogAttendanceDetails.getWindow().setAttributes(lp);


        // The breaks heading only shows when the row has at least one break. The adapter is set
        // either way, so an empty list just draws nothing.
        if (historyBean.breakTimeBeens.isEmpty()) {
            tvBreaksLbl.setVisibility(View.GONE);
        } else {
            tvBreaksLbl.setVisibility(View.VISIBLE);
        }
        BreakAdapterNew attBreaksAdapter = new BreakAdapterNew(activity, historyBean.breakTimeBeens);
        lvBreaks.setAdapter(attBreaksAdapter);
        // Expanded mode lets the breaks list take its full height inside the dialog's scroll view
        // instead of scrolling on its own.
        lvBreaks.setExpanded(true);

        // Called after show, so the map fragment in the dialog's layout already exists when
        // showAttendanceMap looks it up.
        showAttendanceMap(historyBean);
    }


    // Shows a form for adding an attendance entry by hand: date, time in, time out and a required
    // note. Submit sends them as a manualAttendance request. The dialog is kept in
    // dialogForDismiss so the alert for the server's reply can close it.
    public void initManualAttendanceDialog() {

        final Dialog dialogAttendanceDetails = new Dialog(activity,
                R.style.TransparentThemeH4B);
        dialogAttendanceDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resize mode shrinks the dialog when the keyboard opens, so the note field and submit
        // button stay reachable.
        dialogAttendanceDetails.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogAttendanceDetails.setContentView(R.layout.dialog_menual_attendance);

        View layDismiss = dialogAttendanceDetails.findViewById(R.id.layDismiss);
        layDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAttendanceDetails.dismiss();
            }
        });

        Button btnDate = (Button) dialogAttendanceDetails.findViewById(R.id.btnDate);
        Button btnTimeIn = (Button) dialogAttendanceDetails.findViewById(R.id.btnTimeIn);
        Button btnTimeOut = (Button) dialogAttendanceDetails.findViewById(R.id.btnTimeOut);
        Button btnSubmit = (Button) dialogAttendanceDetails.findViewById(R.id.btnSubmit);
        EditText etAttNote = (EditText) dialogAttendanceDetails.findViewById(R.id.etAttNote);


        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDate:
                        DatePickerFragment newFragment = new DatePickerFragment(btnDate);
                        newFragment.show(appCompatActivity.getSupportFragmentManager(), "datePicker");
                        break;
                    case R.id.btnTimeIn:
                        setTimeByTimePicker(btnTimeIn);
                        break;
                    case R.id.btnTimeOut:
                        setTimeByTimePicker(btnTimeOut);
                        break;

                    case R.id.btnSubmit:
                        String date = btnDate.getText().toString();
                        String timeIn = btnTimeIn.getText().toString();
                        String timeOut = btnTimeOut.getText().toString();

                        String attNote = etAttNote.getText().toString();

                        // The note is checked first, so an empty note is reported even when other
                        // fields are also empty.
                        if (attNote.isEmpty()) {
                            etAttNote.setError("Please enter your note");
                            customToast.showToast("Please enter your note", Toast.LENGTH_SHORT, 0);
                            return;
                        }

                        // Empty means the button text is still empty. Text already set in the
                        // layout would pass this check.
                        if (date.isEmpty() || timeIn.isEmpty() || timeOut.isEmpty()) {
                            customToast.showToast("All fields are required", Toast.LENGTH_SHORT, 0);
                            return;
                        }


                        RequestParams params = new RequestParams();
                        try {
                            // The picked date is read as day/month/year, where "dd/M/yyyy" accepts
                            // one- or two-digit months, and converted to "yyyy-MM-dd". If it can't
                            // be parsed, the text is sent as shown.
                            date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/M/yyyy").parse(date));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        params.put("dateof", date);
                        // Times are sent as the 12-hour "hh:mm AM/PM" text that
                        // setTimeByTimePicker writes.
                        params.put("time_in", timeIn);
                        params.put("time_out", timeOut);
                        params.put("note", attNote);
                        params.put("user_id", userBean._id);

                        new ApiManager("manualAttendance", "post", params, FragmentHistory.this,
                                activity).loadURL();

                        break;


                    default:
                        break;
                }
            }
        };

        btnDate.setOnClickListener(clickListener);
        btnTimeIn.setOnClickListener(clickListener);
        btnTimeOut.setOnClickListener(clickListener);
        btnSubmit.setOnClickListener(clickListener);

        LayoutParams lp = new LayoutParams();
        // set the height and width constraints for the dialog
        lp.copyFrom(dialogAttendanceDetails.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.BOTTOM;

        dialogAttendanceDetails.show();

        dialogAttendanceDetails.getWindow().setAttributes(lp);

        dialogForDismiss = dialogAttendanceDetails;
    }

    // Picker state shared between setTimeByTimePicker and its listener. It starts at the current
    // time and is overwritten in 12-hour form after a pick.
    int hour, minute;

    @SuppressWarnings("deprecation")
    public void setTimeByTimePicker(final Button btn) {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Time Set Listener.
        OnTimeSetListener timeSetListener = new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfDay) {
                hour = hourOfDay;
                minute = minuteOfDay;
                String am_pm = "AM";
                // Converts the 24-hour value from the picker: 13 becomes 1 PM, 0 becomes 12 AM, 12
                // stays 12 PM, and 1 to 11 stay AM.
                if (hour > 12) {

                    hour -= 12;
                    am_pm = "PM";
                } else if (hour == 0) {
                    hour += 12;
                } else if (hour == 12) {
                    am_pm = "PM";
                } else {
                    am_pm = "AM";
                }

                // Minutes are zero-padded here, so 13:05 gives "1:05 PM"; the hour gets its
                // padding in the reformat below.
                String time = hour + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + " " + am_pm;

                try {

                    // The built string is read back with an English locale because it uses English
                    // AM/PM. It is then rewritten, still in English as the server reads it, with a
                    // two-digit hour, so "1:05 PM" becomes "01:05 PM". On failure the built string
                    // is kept.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    Date date = parseFormat.parse(time);

                    time = displayFormat.format(date);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                btn.setText(time);
                // The tag copies the final text, so both hold the same "hh:mm a" string.
                btn.setTag(btn.getText().toString());

            }
        };

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                R.style.DatePickerTheme, timeSetListener, hour, minute, false);
        timePickerDialog.setTitle("Select Time");

        timePickerDialog.show();
    }
    /**
     * function to load map.
     */
    public void showAttendanceMap(HistoryBean bean) {

        OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                if (mapView != null) {
                    mapView.findViewById(Integer.parseInt("1"));
                }
                // Clears markers left from an earlier row before the two new ones are added.
                googleMap.clear();
                googleMap.setTrafficEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setBuildingsEnabled(true);

                // Fixed fallback coordinates, used for either marker whose stored location is
                // missing or can't be read.
                String defaultLat = "25.3756434";
                String defaultLng = "68.3491141";

                double parseDefaultLat = Double.parseDouble(defaultLat);
                double parseDefaultLng = Double.parseDouble(defaultLng);

                double checkInLat = parseDefaultLat;
                double checkInLng = parseDefaultLng;

                double checkOutLat = parseDefaultLat;
                double checkOutLng = parseDefaultLng;

                String lat1 = defaultLat;
                String lng1 = defaultLng;
                String lat2 = defaultLat;
                String lng2 = defaultLng;
                // Locations are stored as "lat,lng". A value without a comma throws on index 1,
                // which leaves that side's latitude and longitude at the fallback.
                try {
                    lat1 = bean.location_checkin.split(",")[0];
                    lng1 = bean.location_checkin.split(",")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    lat2 = bean.location_checkout.split(",")[0];
                    lng2 = bean.location_checkout.split(",")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-numeric part leaves the coordinates at the fallback, so a marker is always
                // placed.
                try {
                    checkInLat = Double.parseDouble(lat1);
                    checkInLng = Double.parseDouble(lng1);
                } catch (Exception e) {

                }
                LatLng checkInLatLng = new LatLng(checkInLat, checkInLng);
                MarkerOptions checkInMark = new MarkerOptions()
                        .position(checkInLatLng).title("Check-in")
                        .snippet(bean.dateof + " at " + bean.time_in)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.checkin_map));
                googleMap.addMarker(checkInMark);

                try {
                    checkOutLat = Double.parseDouble(lat2);
                    checkOutLng = Double.parseDouble(lng2);
                } catch (Exception e) {

                }
                LatLng checkOutLatLng = new LatLng(checkOutLat, checkOutLng);
                MarkerOptions checkOutMark = new MarkerOptions()
                        .position(checkOutLatLng).title("Check-out")
                        .snippet(bean.dateof + " at " + bean.time_out)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.checkout_map));
                googleMap.addMarker(checkOutMark);


                // move camera to position
                CameraUpdate cameraPosition = CameraUpdateFactory
                        .newLatLngZoom(checkInLatLng, 17);
                googleMap.animateCamera(cameraPosition);

                if (googleMap == null) {
                    Toast.makeText(activity, "Sorry! unable to create maps",
                            Toast.LENGTH_SHORT).show();
                }

            }

        };

        // The lookup finds the map in the dialog opened just before. initDetailsDialog removes it
        // on dismiss, so each dialog gets its own map fragment.
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager()
                .findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(mapReadyCallback);

    }


}
