/*
 * Handles location and attendance checks for an activity: checkGPS decides whether the device is
 * within the company's configured radius, and the salary-calculation dialog fetches a month of
 * attendance and renders hours and pay. showSalleryCalcDialog shows the dialog, stores it in
 * dialogSaleryCalc and requests the current month through getHistory. ApiManager answers through
 * fetchDataCallback, which fills that stored dialog using showDataOnSaleryCalc. Running totals
 * live in instance fields that are reset for each parsed response, while totalDuration is static
 * and so shared by all instances. The remaining methods are a bottom-anchored error dialog, a
 * great-circle distance helper and a ScrollView focus helper.
 */
package com.app.sas_demo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.model.BreakTimeBean;
import com.app.sas_demo.model.HistoryBean;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallBack so the object itself can be handed to ApiManager as the receiver of
 * network responses.
 */
public class GloabalMethods implements ApiCallBack {

    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    CustomSnakeBar customSnakeBar;

    /**
     * The activity is kept for building dialogs, GPS access and hosting the month picker; the
     * prefs helper and snackbar come from their shared instances.
     */
    public GloabalMethods(Activity activity) {
        this.activity = activity;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
    }

    /**
     * Kept as text so they can serve as defaults for the string-valued user_lat and user_lng
     * preferences, which are then parsed with Double.parseDouble.
     */
    public static final String GEXTON_LAT = "25.3756434";
    public static final String GEXTON_LNG = "68.3491141";

    /**
     * Returns true only when a location can be obtained and its distance from the company's stored
     * coordinates is within the user's location_radius; otherwise it shows either an out-of-range
     * alert or the GPS settings alert and returns false.
     */
    public boolean checkGPS() {
        GPSTracker gps = new GPSTracker(activity);
        if (gps.canGetLocation()) {
            DATA.sysout("-- login on resume : lat: " + gps.getLatitude() + " lng: " + gps.getLongitude());
            // The raw reading is saved as a "lat,lng" string before the 0,0 check below, so even a
            // 0,0 reading is stored here.
            sharedPrefsHelper.save("user_location", gps.getLatitude() + "," + gps.getLongitude());


            // Company coordinates come from the stored user record, so getUser() must return a
            // user whose company fields are filled in.
            Location companiLocation = new Location("companiLocation");
            companiLocation.setLatitude(sharedPrefsHelper.getUser().company_latitude);
            companiLocation.setLongitude(sharedPrefsHelper.getUser().company_longitude);

            Location userLocation = new Location("userLocation");


            // Any fix other than 0,0 counts as live, in every hemisphere. Otherwise the stored
            // user_lat/user_lng are used, falling back to the GEXTON constants.
            if (gps.getLatitude() != 0 || gps.getLongitude() != 0) {
                userLocation.setLatitude(gps.getLatitude());
                userLocation.setLongitude(gps.getLongitude());
                DATA.sysout("-- user latlong from live gps : " + gps.getLatitude() + " , " + gps.getLongitude());
            } else {
                userLocation.setLatitude(Double.parseDouble(sharedPrefsHelper.get("user_lat", GEXTON_LAT)));
                userLocation.setLongitude(Double.parseDouble(sharedPrefsHelper.get("user_lng", GEXTON_LNG)));
                DATA.sysout("-- user latlong from preference: " + sharedPrefsHelper.get("user_lat", GEXTON_LAT) + " , " + sharedPrefsHelper.get("user_lng", GEXTON_LNG));
            }


            LatLng p1 = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            LatLng p2 = new LatLng(companiLocation.getLatitude(), companiLocation.getLongitude());
            calculationByDistance(p1, p2);
            // Location.distanceTo gives metres, matching the metres unit of location_radius used
            // in the alert text below.
            double currentDistance = companiLocation.distanceTo(userLocation);

            DATA.sysout("-- distance: " + currentDistance);


            // Reached on both outcomes of the radius test; the settings branch further down does
            // not get here.
            gps.stopUsingGPS();

            // The boundary counts as inside: with a radius of 100, a distance of exactly 100.0
            // returns true.
            if (currentDistance <= sharedPrefsHelper.getUser().location_radius) {
                return true;
            } else {
                // The Done button has no listener, so tapping it only dismisses the alert.
                new AlertDialog.Builder(activity)
                        .setTitle("Info")
                        .setMessage("You are not in " + sharedPrefsHelper.getUser().location_radius + " meters of " + sharedPrefsHelper.getUser().company_name + "’s location.")
                        .setPositiveButton("Done", null)
                        .show();

                return false;
            }
        } else {
            // Returns false straight after the alert; nothing here retries once the user has
            // changed settings.
            gps.showSettingsAlert();
            return false;
        }
    }


    /**
     * Haversine formula on a sphere of radius 6371 km, so the result is in kilometres; the rounded
     * intermediate values are only logged. For two points one degree of latitude apart on the same
     * meridian, dLat is about 0.01745 rad and the result is about 111.2 km.
     */
    public double calculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        // Differences are converted to radians because Math.sin and Math.cos take radians.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // a is the haversine of the central angle, and c = 2·asin(√a) recovers that angle in
        // radians.
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        // The "####" pattern has no fraction digits, so format rounds half-even to a whole number
        // before parsing: 2.6 becomes 3.
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("--Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        // Returns Radius * c itself rather than a rounded value, so callers get full precision.
        return Radius * c;
    }


    /**
     * Builds a full-width dialog from dialog_common_error; the title view keeps its layout text
     * when title is null or empty, while the message is always set. The outer layDismiss area,
     * Done and Cancel all just dismiss it.
     */
    public void showErrorDialog(String title, String message) {
        final Dialog dialogError = new Dialog(activity, R.style.TransparentThemeH4B);
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogError.setContentView(R.layout.dialog_common_error);
        dialogError.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        TextView tvErrorTitle = (TextView) dialogError.findViewById(R.id.tvErrorTitle);
        TextView tvErrorMsg = (TextView) dialogError.findViewById(R.id.tvErrorMsg);
        Button btnDone = (Button) dialogError.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialogError.findViewById(R.id.btnCancel);

        if (!TextUtils.isEmpty(title)) {
            tvErrorTitle.setText(title);
        }
        tvErrorMsg.setText(message);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });


        // Copies the current window attributes so only width, height and gravity change, giving a
        // full-width sheet sized to its content at the bottom of the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogError.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;


        // The adjusted attributes are applied once the dialog is showing.
        dialogError.show();
        dialogError.getWindow().setAttributes(lp);
    }

    /**
     * The last dialog opened by showSalleryCalcDialog; fetchDataCallback renders into this
     * reference and drops a response while it is null.
     */
    Dialog dialogSaleryCalc;

    /**
     * Opens the salary dialog for the current month and requests that month's attendance at once;
     * picking another month requests again, and the response refills the same dialog.
     */
    public void showSalleryCalcDialog() {
        final Dialog dialog = new Dialog(activity, R.style.TransparentThemeH4B);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sallery_calc);
        dialog.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Button btnHistoryMonth = (Button) dialog.findViewById(R.id.btnHistoryMonth);

        // The button shows a readable month while its tag carries the "MM/yyyy" key that
        // getHistory splits, so the tag, not the text, drives every request.
        btnHistoryMonth.setText(new SimpleDateFormat("MMM yyyy").format(new Date()));
        btnHistoryMonth.setTag(new SimpleDateFormat("MM/yyyy").format(new Date()));

        btnHistoryMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar today = Calendar.getInstance();
                int currentYear = today.get(Calendar.YEAR);
                int currentMonth = today.get(Calendar.MONTH);

                // Reopens the picker at the month in the tag; Calendar months are zero-based, so a
                // tag month of 03 becomes 2. If the tag cannot be parsed, the picker starts at
                // today's month and year.
                try {
                    if (btnHistoryMonth.getTag() != null) {
                        String[] spMonthYr = btnHistoryMonth.getTag().toString().split("/");
                        String selectedMonth = (spMonthYr[0]);
                        String selectedYear = (spMonthYr[1]);
                        currentMonth = Integer.parseInt(selectedMonth) - 1;
                        currentYear = Integer.parseInt(selectedYear);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(currentMonth, currentYear);
                // The activity is cast to AppCompatActivity for its support fragment manager, so
                // this dialog needs an AppCompatActivity host.
                dialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);

                dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear) {
                        Calendar calendar = Calendar.getInstance();
                        // Day 1 is set first so changing the month cannot roll over: on the 31st,
                        // choosing a 30-day month would otherwise land in the following month.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        // After a pick the text uses the full month name, unlike the short name
                        // shown when the dialog opens.
                        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
                        String formattedDate = df.format(calendar.getTime());

                        btnHistoryMonth.setText(formattedDate);
                        // The new tag is written before getHistory reads it, so the request
                        // carries the picked month.
                        btnHistoryMonth.setTag(new SimpleDateFormat("MM/yyyy").format(calendar.getTime()));
                        getHistory(btnHistoryMonth.getTag().toString());
                    }
                });
            }
        });

        // Issued before show() and before dialogSaleryCalc is assigned below; fetchDataCallback
        // renders into whatever dialogSaleryCalc holds when the answer comes back.
        getHistory(btnHistoryMonth.getTag().toString());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;


        dialog.show();
        dialog.getWindow().setAttributes(lp);

        // Stored last, so later responses from fetchDataCallback fill this dialog.
        dialogSaleryCalc = dialog;
    }

    /**
     * selectedDate must be "MM/yyyy"; a value without "/" makes monthYear[1] throw. The month is
     * sent as its two-digit text, such as "03", with the stored user's _id and type "month".
     */
    public void getHistory(String selectedDate) {
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPrefsHelper.getUser()._id);

        String monthYear[] = selectedDate.split("/");

        params.put("month", monthYear[0]);
        params.put("year", monthYear[1]);
        params.put("type", "month");

        // The response comes back through fetchDataCallback, keyed by the api name "getAttendance".
        new ApiManager("getAttendance", "post", params, this, activity).loadURL();
    }

    /**
     * Only "getAttendance" responses are handled; any other api name is ignored.
     */
    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        if (apiName.equals("getAttendance")) {
            if (dialogSaleryCalc != null)
                showDataOnSaleryCalc(response, dialogSaleryCalc);
        }
    }

    /**
     * Rebuilt from scratch for each response, and set to an empty list on an error status.
     */
    ArrayList<HistoryBean> historyBeens;

    /**
     * Static, so the last formatted total from any instance is visible to all instances.
     */
    static String totalDuration = "";
    /**
     * Running sums for the month, reset before each successful parse; minutes are carried into
     * hours only after the loop ends.
     */
    int totalHours, totalMinutes;

    /**
     * Parses the attendance JSON into HistoryBean records, sums worked time and, when
     * report_settings is present, derives required hours, remaining hours and take-home pay into
     * the dialog's views. tvNoData is shown on an error status, a missing or null report_settings,
     * empty settings or a failed number parse, and hidden only after take-home pay is formatted.
     */
    public void showDataOnSaleryCalc(String response, final Dialog dialogSaleryCalc) {
        TextView tvDaysReq = (TextView) dialogSaleryCalc.findViewById(R.id.tvDaysReq);
        TextView tvRequiredHours = (TextView) dialogSaleryCalc.findViewById(R.id.tvRequiredHours);
        TextView tvGivenHours = (TextView) dialogSaleryCalc.findViewById(R.id.tvGivenHours);
        TextView tvGrossSalery = (TextView) dialogSaleryCalc.findViewById(R.id.tvGrossSalery);
        TextView tvHoursGiven = (TextView) dialogSaleryCalc.findViewById(R.id.tvHoursGiven);
        TextView tvPaidLeaves = (TextView) dialogSaleryCalc.findViewById(R.id.tvPaidLeaves);
        TextView tvTakeHomeSallery = (TextView) dialogSaleryCalc.findViewById(R.id.tvTakeHomeSallery);
        TextView tvHoursRemaining = (TextView) dialogSaleryCalc.findViewById(R.id.tvHoursRemaining);
        TextView tvNoData = (TextView) dialogSaleryCalc.findViewById(R.id.tvNoData);


        // Paid leaves is a fixed value of 2, not read from the response.
        tvPaidLeaves.setText(String.valueOf(2));

        // Any JSONException, including a record missing one of the keys read below, abandons the
        // rest of the parse and shows a generic toast; views already set keep their values.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                // An "Error" status in any letter case shows the server's msg and returns before
                // the totals are reset, so the other views keep what they showed before.
                if (status.equalsIgnoreCase("Error")) {
                    customSnakeBar.showToast(jsonObject.getString("msg"));
                    historyBeens = new ArrayList<>();
                    tvNoData.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // asset_url is required on success and is saved to preferences.
            String asset_url = jsonObject.getString("asset_url");
            sharedPrefsHelper.save("asset_url", asset_url);


            totalHours = 0;
            totalMinutes = 0;

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            historyBeens = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                String _id = jsonArray.getJSONObject(i).getString("_id");
                String employee_id = jsonArray.getJSONObject(i).getString("user_id");
                String dateof = jsonArray.getJSONObject(i).getString("dateof");
                String time_in = jsonArray.getJSONObject(i).getString("time_in");
                String time_out = jsonArray.getJSONObject(i).getString("time_out");
                String type = jsonArray.getJSONObject(i).getString("type");
                String total_time = jsonArray.getJSONObject(i).getString("total_time");
                String break_time_in = jsonArray.getJSONObject(i).getString("break_time_in");
                String break_time_out = jsonArray.getJSONObject(i).getString("break_time_out");
                String total_time_duration = jsonArray.getJSONObject(i).getString("total_time_duration");
                String location_checkin = jsonArray.getJSONObject(i).getString("location_checkin");
                String location_checkout = jsonArray.getJSONObject(i).getString("location_checkout");
                String user_ip = jsonArray.getJSONObject(i).getString("user_ip");
                String imei = jsonArray.getJSONObject(i).getString("imei");
                String device = jsonArray.getJSONObject(i).getString("device");
                String check_in_image = jsonArray.getJSONObject(i).getString("check_in_image");
                String check_out_image = jsonArray.getJSONObject(i).getString("check_out_image");


                // 24-hour "HH:mm" becomes 12-hour "hh:mm a", so in an English locale "14:05" turns
                // into "02:05 PM"; an unparseable value is kept as received.
                try {
                    SimpleDateFormat input = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
                    time_in = output.format(input.parse(time_in));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A JSON null reads back from getString as the text "null", which means no
                    // check-out yet and is shown as "Remaining".
                    if (time_out.equalsIgnoreCase("null")) {
                        time_out = "Remaining";
                    } else {
                        SimpleDateFormat input = new SimpleDateFormat("HH:mm");
                        SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
                        time_out = output.format(input.parse(time_out));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An all-zero duration is shown as "-" and adds nothing; otherwise "08:30:00"
                // becomes "08h, 30m" and adds 8 hours and 30 minutes, with seconds ignored.
                if (total_time_duration.equalsIgnoreCase("00:00:00")) {
                    total_time_duration = "-";
                } else {
                    try {
                        String sp[] = total_time_duration.split(":");
                        total_time_duration = sp[0] + "h, " + sp[1] + "m";
                        totalHours = totalHours + Integer.parseInt(sp[0]);
                        totalMinutes = totalMinutes + Integer.parseInt(sp[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Server dates in "yyyy-MM-dd" are reformatted to "dd/MM/yyyy"; a value that fails
                // to parse is kept as received.
                try {
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
                    dateof = output.format(input.parse(dateof));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<BreakTimeBean> breakTimeBeens = new ArrayList<>();

                // Break starts and ends are paired by index, and the loop follows the start array,
                // so extra end entries are ignored.
                if (jsonArray.getJSONObject(i).has("breaks")) {
                    JSONArray break_time_in_array = jsonArray.getJSONObject(i).getJSONObject("breaks").getJSONArray("break_time_in");
                    JSONArray break_time_out_array = jsonArray.getJSONObject(i).getJSONObject("breaks").getJSONArray("break_time_out");

                    for (int y = 0; y < break_time_in_array.length(); y++) {
                        String break_in = "";
                        String break_out = "";
                        try {
                            SimpleDateFormat input = new SimpleDateFormat("HH:mm");
                            SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
                            break_in = output.format(input.parse(break_time_in_array.getString(y)));

                            // A missing or unparseable end time becomes "-", which
                            // getBreakDuration cannot parse, so that break's duration is also "-".
                            try {
                                SimpleDateFormat inputOut = new SimpleDateFormat("HH:mm");
                                SimpleDateFormat outputOut = new SimpleDateFormat("hh:mm a");
                                break_out = outputOut.format(inputOut.parse(break_time_out_array.getString(y)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                break_out = "-";
                            }

                            // Both times are already in "hh:mm a", the format getBreakDuration
                            // parses.
                            String break_duration = getBreakDuration(break_in, break_out);

                            BreakTimeBean breakTimeBean = new BreakTimeBean(break_in, break_out);
                            breakTimeBean.breakDuration = break_duration;
                            breakTimeBeens.add(breakTimeBean);
                        } catch (Exception e) {
                            // If the start time cannot be parsed, the break is kept with its raw
                            // start and end strings and no duration set.
                            e.printStackTrace();
                            breakTimeBeens.add(new BreakTimeBean(break_time_in_array.getString(y), break_time_out_array.getString(y)));
                        }

                    }
                }


                HistoryBean historyBean = new HistoryBean(_id, employee_id, dateof, time_in, time_out, "-", type, total_time, break_time_in, break_time_out, total_time_duration, breakTimeBeens, location_checkin, location_checkout, user_ip, imei, device, check_in_image, check_out_image);
                historyBeens.add(historyBean);
            }

            // Minutes are carried into hours only here: records of 08:30, 07:45 and 06:50 give 21
            // hours and 125 minutes, so 2 hours carry and the text reads "23h, 5m".
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            tvGivenHours.setText(totalDuration = totalHours + hours + "h, " + minutes + "m");
            tvHoursGiven.setText(totalDuration);

            // Whole hours only; in that example givenHours is 23 and the leftover 5 minutes do not
            // count toward pay.
            int givenHours = totalHours + hours;

            if (jsonObject.has("report_settings")) {
                // org.json's JSONObject.NULL equals null, so this check rejects a report_settings
                // that is JSON null before it is read as an object.
                if (!jsonObject.get("report_settings").equals(null)) {
                    JSONObject report_settings = jsonObject.getJSONObject("report_settings");
                    String job_hours = report_settings.getString("job_hours");
                    String total_days = report_settings.getString("total_days");

                    if (!TextUtils.isEmpty(job_hours) && !TextUtils.isEmpty(total_days)) {
                        double takeHome = 0;

                        try {
                            // job_hours and total_days must be whole numbers; "8.5" throws
                            // NumberFormatException and the dialog shows no data. With 8 hours
                            // over 22 days the required total is 176 and the remaining text is 176
                            // - 23 = 153 Hours, going negative once given hours exceed the
                            // requirement.
                            int totalRequiredHours = Integer.parseInt(job_hours) * Integer.parseInt(total_days);
                            tvRequiredHours.setText(totalRequiredHours + " Hours");
                            tvDaysReq.setText(total_days);
                            tvHoursRemaining.setText(totalRequiredHours - givenHours + " Hours");

                            // Gross salary comes from preferences, defaulting to "10000" when
                            // nothing was saved.
                            String employee_salary = sharedPrefsHelper.get("employee_salary", "10000");
                            tvGrossSalery.setText(employee_salary);

                            // Pay is prorated by hours worked: 10000 / 176 * 23 gives about
                            // 1306.818.
                            takeHome = (Double.parseDouble(employee_salary) / totalRequiredHours) * givenHours;
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvNoData.setVisibility(View.VISIBLE);
                            return;
                        }

                        try {
                            // "0.00" fixes two decimals, so the example shows 1306.82.
                            DecimalFormat df = new DecimalFormat("0.00");

                            tvTakeHomeSallery.setText(df.format(takeHome));
                            tvNoData.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvNoData.setVisibility(View.VISIBLE);
                        }


                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // Only JSON problems reach here; per-field format failures above are caught locally
            // and leave those fields as received.
            e.printStackTrace();
            customSnakeBar.showToast("Internal server error. JSON Exception");
        }
    }

    /**
     * Returns the span between two "hh:mm a" times as "Xh, Ym", or "-" when either cannot be
     * parsed. Both parse onto the same default day, so "01:15 PM" to "02:00 PM" gives 45 minutes,
     * "0h, 45m", while an end before the start yields negative parts.
     */
    public String getBreakDuration(String break_time_in, String break_time_out) {
        String break_duration = "-";
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(break_time_in);
            d2 = format.parse(break_time_out);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffDays = diff / (24 * 60 * 60 * 1000);

            // Milliseconds are truncated to whole minutes, so seconds never appear in the result.
            int totalMinutes = (int) (diff / 1000 / 60);
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;

            break_duration = hours + "h, " + minutes + "m";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return break_duration;
    }

    /**
     * Gives the ScrollView focus ahead of its children so a focusable child such as an EditText
     * does not take focus and make the view scroll to it.
     */
    public static void preventScrollViewFromScrollingToEdiText(ScrollView scrollView) {
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        // Each touch moves focus to the touched view; returning false leaves the event unconsumed
        // so scrolling and clicks still work.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                view.requestFocusFromTouch();
                return false;
            }
        });

    }
}
