/*
 * Shows the result popup for one of four attendance actions, chosen by
 * ActivityHome.checkInOrCheckout: 1 check-in, 2 check-out, 3 break start, 4 break end. onCreate
 * fills the attendance fields. When online it posts them through markAttendance; when offline it
 * writes them straight to the local Database with is_uploaded 0. fetchDataCallback reads the
 * server's status and msg and, on success, records the same values locally with is_uploaded 1.
 * Check-in and break start insert rows, and check-out and break end update them. The inserted row
 * ids are kept in SharedPrefsHelper so the later action can find the earlier time_in for
 * getTimeDiff.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.ImageCompress;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements ApiCallBack so ApiManager hands the server reply to fetchDataCallback. The fields
 * below carry values from onCreate to that callback.
 */
public class ResultActivityLegacy extends Activity implements ApiCallBack {
	Activity activity;
	CheckInternetConnection checkInternetConnection;
	CustomToast customToast;
	OpenActivity openActivity;
	HideShowKeypad hideShowKeypad;
	CustomSnakeBar customSnakeBar;
	SharedPrefsHelper sharedPrefsHelper;
	/**
	 * Set to this in onCreate and passed to ApiManager as the receiver of the reply.
	 */
	ApiCallBack apiCallBack;
	Database database;
	TelephonyManager telephonyManager;

	CircularImageView ivCapturedImg;
	ImageView ivClose;
	TextView tvCheckinSuccess, tvResutMsg;
	FrameLayout mainFrame;
	// For DB
	AtendanceSynchBean beanForDB;
	int user_id;
	/**
	 * These initializers are only defaults. Branches 1 and 3 overwrite all of them. Branches 2 and
	 * 4 overwrite only dateof, type, time_out, time_diff and location_checkout (and
	 * check_out_image in 2), so the rest keep these values there. Note that the default dateof is
	 * Date.toString(), not the yyyy-MM-dd form used for lookups.
	 */
	String dateof = "" + new Date(), time_in = new SimpleDateFormat("HH:mm:ss").format(new Date()),
			time_out = null, type = "checking", location = "", user_ip = "",
			device = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE, imei = "",
			created_time = new Date().toString(), updated_time = new Date().toString(), user_agent = "", check_in_image = "",
			check_out_image = null;
	/**
	 * is_uploaded is 0 for rows written offline and 1 after a successful server reply. is_on_break
	 * is 1 only for break rows.
	 */
	int is_uploaded = 0, is_on_break = 0;
	/**
	 * Stays "00:00:00" unless an earlier row is found by its saved id.
	 */
	String time_diff = "00:00:00";
	public String location_checkin = "", location_checkout = "";
	/**
	 * Filled only in branch 3, from BreakDialog, lowercased.
	 */
	public String break_type = "", break_msg = "";

	public static final String hh_mm_a = "hh:mm a";
	/**
	 * Zero-padded year-month-day. This is the dateof value that the Database lookups and updates
	 * match on for "today".
	 */
	public static final String YEAR_MONTH_DAY = "yyyy-MM-dd";
	public static final String HH_MM_SS = "HH:mm:ss";
	public static final String DAY_MONTH_YEAR = "dd-MM-yyyy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws because content
		// was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_result_legacy);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Taps outside the popup do not close it. Only ivClose or the dismissal of an info dialog
		// calls finish.
		setFinishOnTouchOutside(false);

		activity = ResultActivityLegacy.this;
		// init classes
		checkInternetConnection = new CheckInternetConnection(activity);
		customToast = new CustomToast(activity);
		openActivity = new OpenActivity(activity);
		hideShowKeypad = new HideShowKeypad(activity);
		customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
		sharedPrefsHelper = SharedPrefsHelper.getInstance();
		apiCallBack = this;
		database = new Database(activity);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// init ui
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		tvResutMsg = (TextView) findViewById(R.id.tvResutMsg);
		ivCapturedImg = (CircularImageView) findViewById(R.id.ivCapturedImg);
		tvCheckinSuccess = (TextView) findViewById(R.id.tvCheckinSuccess);
		// Shows the current time as a 12-hour clock, e.g. 14:05 becomes "02:05 PM".
		tvCheckinSuccess.setText(new SimpleDateFormat(hh_mm_a).format(new Date()));

		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTakeCare = (TextView) findViewById(R.id.tvTakeCare);
		// Relies on a logged-in user stored in SharedPrefsHelper; getUser() is read here and
		// throughout.
		tvTakeCare.setText("Take Care " + sharedPrefsHelper.getUser().name);

		// Check-in: compress the captured photo, show it, then record the check-in.
		if (ActivityHome.checkInOrCheckout == 1) {
			System.out.println("-- checkin QR code: " + DATA.qrCode);
			System.out.println("-- checkin user image: " + DATA.imagePath);

			ImageCompress imageCompress = new ImageCompress(activity);
			// Decodes the photo downsampled toward 150x150 so the saved file and upload stay
			// small. saveBitmap writes it under the getFileName name.
			Bitmap bitmap = ImageCompress.decodeSampledBitmapFromPath(DATA.imagePath, 150, 150);
			String filePath = imageCompress.saveBitmap(bitmap, getFileName());
			System.out.println("--compressed img : " + filePath);

			// Any failure loading the preview is caught, so the check-in still proceeds without
			// it.
			try {
				Uri compressedImg = Uri.fromFile(new File(filePath));
				Picasso.with(activity).load(compressedImg).placeholder(R.mipmap.checkinicon_checkin_popup)
						.into(ivCapturedImg);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save values for db before checking data connection
			user_id = Integer.parseInt(sharedPrefsHelper.getUser()._id);
			// All values are captured before the connectivity check, so the offline insert and the
			// later online insert in fetchDataCallback store the same data.
			dateof = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());
			time_in = new SimpleDateFormat(HH_MM_SS).format(new Date());
			time_out = null;
			type = "checking";
			location = sharedPrefsHelper.get("user_location", "0.0,0.0");
			user_ip = "";
			device = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;
			imei = telephonyManager.getDeviceId();
			created_time = new Date().toString();
			updated_time = new Date().toString();
			user_agent = "";
			check_in_image = filePath;
			check_out_image = null;
			is_uploaded = 0;
			is_on_break = 0;
			location_checkin = sharedPrefsHelper.get("user_location", "0.0,0.0");
			location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");

			// The online path does not write to the database here; the insert happens in
			// fetchDataCallback only if the server does not answer "Error".
			if (checkInternetConnection.isConnectedToInternet()) {
				markAttendance(filePath, "time_in", "checking");
			} else {
				// Offline duplicate guard: a local row of type "checking" for this user and
				// today's date blocks a second check-in.
				boolean isAlreadyCheckin = database.isAlreadyCheckinWithUserId(sharedPrefsHelper.getUser()._id, dateof,
						type);
				System.out.println("-- isAlreadyCheckin: " + isAlreadyCheckin);
				// show error message if already checkin
				if (isAlreadyCheckin) {
					// Dismissing this dialog finishes the activity, so nothing is inserted.
					AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("Info")
							.setMessage("You have already checked in for today: "
									+ new SimpleDateFormat(DAY_MONTH_YEAR).format(new Date()))
							.setPositiveButton("Done", null).create();
					alertDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					alertDialog.show();
				} else {
					// Row id 0 is passed, and the id actually assigned comes back from
					// insertAttendance. is_uploaded 0 leaves the row marked as not yet sent.
					beanForDB = new AtendanceSynchBean(0, user_id, dateof, time_in, time_out, type, location, user_ip,
							device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image,
							is_uploaded, is_on_break, time_diff, location_checkin, location_checkout, break_type,
							break_msg, "" + ActivityHome.day_ended, ActivityHome.day_ended_note);

					long id = database.insertAttendance(beanForDB);
					// Saved so a later check-out can load this row's time_in for the time
					// difference.
					sharedPrefsHelper.save("last_inserted_row_id", id);
				}
			}
		} else if (ActivityHome.checkInOrCheckout == 2) {
			// Check-out: no new row is created. Today's "checking" row is updated with time_out,
			// the photo and the elapsed time.
			System.out.println("-- checkout QR code: " + DATA.qrCode);
			System.out.println("-- checkout user image: " + DATA.imagePath);

			ImageCompress imageCompress = new ImageCompress(activity);
			Bitmap bitmap = ImageCompress.decodeSampledBitmapFromPath(DATA.imagePath, 150, 150);
			String filePath = imageCompress.saveBitmap(bitmap, getFileName());
			System.out.println("--compressed img checkout : " + filePath);

			// Kept in a field because the online path needs it later in fetchDataCallback for the
			// update.
			check_out_image = filePath;
			try {
				Uri compressedImg = Uri.fromFile(new File(filePath));
				Picasso.with(activity).load(compressedImg).placeholder(R.mipmap.checkinicon_checkin_popup)
						.into(ivCapturedImg);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// rewrite checkin date for checkout to update entry in db at same
			// date
			dateof = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());

			// Type stays "checking" because check-out completes the check-in row rather than
			// adding a row of its own.
			type = "checking";
			time_out = new SimpleDateFormat(HH_MM_SS).format(new Date());

			// Defaults to 0 when no check-in id was saved. If getOneRecord returns null, time_diff
			// stays "00:00:00".
			long id = sharedPrefsHelper.get("last_inserted_row_id", 0l);
			AtendanceSynchBean lastEntryBean = database.getOneRecord("" + id);
			if (lastEntryBean != null) {
				time_diff = getTimeDiff(lastEntryBean.time_in);
			}

			location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");

			if (checkInternetConnection.isConnectedToInternet()) {
				markAttendance(filePath, "time_out", "checking");
			} else {
				// do validation before update
				if (validate()) {
					// Runs only if validate finds today's check-in and no check-out; otherwise
					// validate shows a dialog that finishes the activity. The update is keyed by
					// user id and dateof, and is_uploaded is 0.
					database.updateAttendance(time_out, filePath, sharedPrefsHelper.getUser()._id, dateof, 0, time_diff,
							location_checkout, "" + ActivityHome.day_ended, ActivityHome.day_ended_note);

					tvResutMsg.setText("Check Out Successfull !");
					mainFrame.setBackgroundResource(R.mipmap.checkout_popup);
				}
			}
		} else if (ActivityHome.checkInOrCheckout == 3) {
			// A break requires today's check-in without a check-out. On failure ActivityBreak is
			// closed too, and the return skips all field and database work. The try covers a
			// missing or null ActivityBreak.activity.
			if (!validate()) {
				try {
					ActivityBreak.activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}

			// save values for db before checking data connection
			user_id = Integer.parseInt(sharedPrefsHelper.getUser()._id);
			dateof = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());
			time_in = new SimpleDateFormat(HH_MM_SS).format(new Date());
			time_out = null;
			type = "break";
			location = sharedPrefsHelper.get("user_location", "0.0,0.0");
			user_ip = "";
			device = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;
			imei = telephonyManager.getDeviceId();
			created_time = new Date().toString();
			updated_time = new Date().toString();
			user_agent = "";
			// Breaks carry no photo. This placeholder fills the image column, and markAttendance
			// attaches no file for actions 3 and 4.
			check_in_image = "image_not_required";
			check_out_image = null;
			is_uploaded = 0;
			is_on_break = 1;
			location_checkin = sharedPrefsHelper.get("user_location", "0.0,0.0");
			location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");
			break_type = BreakDialog.breakTypeJJ.toLowerCase();
			break_msg = BreakDialog.breakMessageJJ.toLowerCase();

			if (checkInternetConnection.isConnectedToInternet()) {
				markAttendance("image_not_required", "time_in", "break");
			} else {
				beanForDB = new AtendanceSynchBean(0, user_id, dateof, time_in, time_out, type, location, user_ip,
						device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image, is_uploaded,
						is_on_break, time_diff, location_checkin, location_checkout, break_type, break_msg,
						"" + ActivityHome.day_ended, ActivityHome.day_ended_note);

				long id = database.insertBreak(beanForDB);
				// Break rows use their own preference key so they do not overwrite the check-in
				// row id used by check-out.
				sharedPrefsHelper.save("last_inserted_row_id_break", id);
				// isOnBreak and breakStartTime record the open break for the rest of the app;
				// branch 4 and the success path of 4 reset isOnBreak.
				sharedPrefsHelper.save("isOnBreak", true);

				Date date = new Date();
				sharedPrefsHelper.save("breakStartTime", date.toString());

				tvResutMsg.setText("Your break has been marked");
			}
		} else if (ActivityHome.checkInOrCheckout == 4) {
			// rewrite checkin date for checkout to update entry in db at same
			// date
			dateof = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());
			// Break end: updates the open break row with time_out and elapsed time, using the id
			// saved at break start.
			type = "break";
			time_out = new SimpleDateFormat(HH_MM_SS).format(new Date());

			long id = sharedPrefsHelper.get("last_inserted_row_id_break", 0l);
			AtendanceSynchBean lastEntryBean = database.getOneRecord("" + id);
			if (lastEntryBean != null) {
				time_diff = getTimeDiff(lastEntryBean.time_in);
			}

			location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");

			if (checkInternetConnection.isConnectedToInternet()) {
				markAttendance("image_not_required", "time_out", "break");
			} else {
				// Unlike check-out, break end runs no validate before the offline update.
				// is_uploaded is 0.
				database.updateBreak(time_out, "image_not_required", sharedPrefsHelper.getUser()._id, dateof, 0,
						time_diff, location_checkout);

				sharedPrefsHelper.save("isOnBreak", false);
				try {
					// Closes the break screen through its static reference; an exception such as a
					// null reference is only logged.
					ActivityBreak.activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				tvResutMsg.setText("Break has been ended");
			}
		}
	}

	/**
	 * api call start
	 */
	public void markAttendance(String filePath, String attendanceFor, String attendanceType) {
		// Builds the multipart request. attendanceFor is "time_in" or "time_out", and
		// attendanceType is "checking" or "break".
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPrefsHelper.getUser()._id);
		params.put("type", attendanceType);
		params.put("location", sharedPrefsHelper.get("user_location", "0.0,0.0"));
		// Only Build.DEVICE is sent, while local rows store the longer MANUFACTURER_MODEL_DEVICE
		// string.
		params.put("device", Build.DEVICE);
		params.put("imei", telephonyManager.getDeviceId());

		params.put("attendance_for", attendanceFor);
		// Sent as Date.toString(), not in the yyyy-MM-dd form stored locally.
		params.put("dateof", "" + new Date());

		// send image in case of checkin and checkout, when the photo could be saved
		if ((ActivityHome.checkInOrCheckout == 1 || ActivityHome.checkInOrCheckout == 2) && filePath != null) {
			try {
				// Throws FileNotFoundException if the compressed file is missing. It is caught,
				// and the request then goes out without the image.
				params.put("employee_img", new File(filePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Break type and message are sent only when starting a break, not when ending it.
		if (ActivityHome.checkInOrCheckout == 3) {
			params.put("break_type", BreakDialog.breakTypeJJ.toLowerCase());
			params.put("break_msg", BreakDialog.breakMessageJJ.toLowerCase());
		}

		// Day-end fields are sent only on check-out and only when ActivityHome.day_ended is true.
		if (ActivityHome.checkInOrCheckout == 2 && ActivityHome.day_ended) {
			params.put("day_ended", ActivityHome.day_ended);
			params.put("day_ended_note", ActivityHome.day_ended_note);
		}

		// The "markAttendance" name comes back as apiName in fetchDataCallback, which is how the
		// reply is recognized.
		ApiManager apiManager = new ApiManager("markAttendance", "post", params, apiCallBack, activity);
		apiManager.loadURL();

	}

	@Override
	public void fetchDataCallback(String url, String apiName, String response) {
		// Other API names are ignored.
		if (apiName.equals("markAttendance")) {
			try {
				JSONObject rootObj = new JSONObject(response);
				// getString throws if "status" or "msg" is absent. The outer catch then shows the
				// JSON error toast, and nothing is written locally.
				String status = rootObj.getString("status");
				String msg = rootObj.getString("msg");

				// Status is compared case-insensitively with "Error". Any other status counts as
				// success.
				if (ActivityHome.checkInOrCheckout == 1) {
					if (status.equalsIgnoreCase("Error")) {
						tvResutMsg.setText(msg);
						mainFrame.setBackgroundResource(R.mipmap.checkout_popup);
					} else {
						mainFrame.setBackgroundResource(R.mipmap.checkin_popup);
						tvResutMsg.setText(msg);

						// Set to 1 before building the bean so the local copy is recorded as
						// already sent.
						is_uploaded = 1;
						beanForDB = new AtendanceSynchBean(0, user_id, dateof, time_in, time_out, type, location, user_ip,
								device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image,
								is_uploaded, is_on_break, time_diff, location_checkin, location_checkout, break_type,
								break_msg, "" + ActivityHome.day_ended, ActivityHome.day_ended_note);

						long id = database.insertAttendance(beanForDB);
						sharedPrefsHelper.save("last_inserted_row_id", id);
					}
				} else if (ActivityHome.checkInOrCheckout == 2) {
					// On error nothing is written. On success today's row is updated with
					// is_uploaded 1 and the image path kept in check_out_image.
					if (status.equalsIgnoreCase("Error")) {
						tvResutMsg.setText(msg);
						mainFrame.setBackgroundResource(R.mipmap.checkout_popup);
					} else {
						tvResutMsg.setText(msg);
						mainFrame.setBackgroundResource(R.mipmap.checkout_popup);

						// update in db
						database.updateAttendance(time_out, check_out_image, sharedPrefsHelper.getUser()._id, dateof, 1,
								time_diff, location_checkout, "" + ActivityHome.day_ended,
								ActivityHome.day_ended_note);
					}
				} else if (ActivityHome.checkInOrCheckout == 3) {
					// A rejected break start also closes ActivityBreak, and no local row or
					// preference is written.
					if (status.equalsIgnoreCase("Error")) {
						mainFrame.setBackgroundResource(R.mipmap.checkout_popup);

						try {
							ActivityBreak.activity.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mainFrame.setBackgroundResource(R.mipmap.checkin_popup);
						// set break
						sharedPrefsHelper.save("isOnBreak", true);
						// Break start time is stored as Date.toString() in the preferences.
						Date date = new Date();
						sharedPrefsHelper.save("breakStartTime", date.toString());

						is_uploaded = 1;
						beanForDB = new AtendanceSynchBean(0, user_id, dateof, time_in, time_out, type, location, user_ip,
								device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image,
								is_uploaded, is_on_break, time_diff, location_checkin, location_checkout, break_type,
								break_msg, "" + ActivityHome.day_ended, ActivityHome.day_ended_note);

						// Insert only after server success, with the id saved under the break key
						// for break end.
						long id = database.insertBreak(beanForDB);
						sharedPrefsHelper.save("last_inserted_row_id_break", id);
					}

					// The server's msg is shown whether the break start succeeded or failed.
					tvResutMsg.setText(msg);
				} else if (ActivityHome.checkInOrCheckout == 4) {
					// On error only the background changes. On success the break flag is cleared,
					// ActivityBreak is closed and the row is updated with is_uploaded 1.
					if (status.equalsIgnoreCase("Error")) {
						mainFrame.setBackgroundResource(R.mipmap.checkout_popup);
					} else {
						mainFrame.setBackgroundResource(R.mipmap.checkin_popup);

						// set break to false in preferences
						sharedPrefsHelper.save("isOnBreak", false);

						try {
							ActivityBreak.activity.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// update in db
						database.updateBreak(time_out, "image_not_required", sharedPrefsHelper.getUser()._id, dateof,
								1, time_diff, location_checkout);
					}

					// The server's msg is shown for both outcomes of break end.
					tvResutMsg.setText(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Covers JSON parsing and any exception from the branch bodies, including database
				// calls.
				customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * FILE NAME FORMAT = yyyy_MM_dd_T_HH_mm_ID_user_id
	 */
	private String getFileName() {
		// Name is yyyy_MM_dd + "_T_" + HH_mm + "_ID_" + user id. Two captures by the same user
		// within the same minute get the same name.
		return new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + "_T_"
				+ new SimpleDateFormat("HH_mm").format(new Date()) + "_ID_" + sharedPrefsHelper.getUser()._id;
	}

	/**
	 * checks user is checked in and not yet checked out for today
	 */
	private boolean validate() {
		// Today's date in the same yyyy-MM-dd form stored as dateof, so the lookups match rows
		// written today.
		String dateon = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());
		// First rule: a "checking" row must exist for today. Without one the dialog finishes the
		// activity and false is returned.
		boolean isAlreadyCheckin = database.isAlreadyCheckinWithUserId(sharedPrefsHelper.getUser()._id, dateon,
				"checking");
		System.out.println("-- isAlreadyCheckin: " + isAlreadyCheckin);
		// show error message if not checked in
		if (!isAlreadyCheckin) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("Info")
					.setMessage(
							"You don't checked in for today: " + new SimpleDateFormat(DAY_MONTH_YEAR).format(new Date()))
					.setPositiveButton("Done", null).create();
			alertDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			alertDialog.show();

			return false;
		}

		// Second rule: that row must not already have a check-out. If it does, the same
		// dialog-and-finish path is taken.
		boolean isAlreadyCheckOut = database.isAlreadyCheckOutWithUserId(sharedPrefsHelper.getUser()._id, dateon,
				"checking");
		System.out.println("-- isAlreadyCheckOut: " + isAlreadyCheckOut);
		// show error message if already checked out
		if (isAlreadyCheckOut) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("Info")
					.setMessage(
							"You have checked out for today: " + new SimpleDateFormat(DAY_MONTH_YEAR).format(new Date()))
					.setPositiveButton("Done", null).create();
			alertDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			alertDialog.show();

			return false;
		}

		return true;
	}

	/**
	 * Both times are parsed as HH:mm:ss only, so they fall on the same base day. For example,
	 * time_in 09:15:30 and now 17:20:05 give 29075000 ms, returned as "8:4:35". Parts are not
	 * zero-padded, and a parse failure returns "00:00:00".
	 */
	public String getTimeDiff(String time_in) {
		String timeDiff = "00:00:00";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(HH_MM_SS);
			Date check_in = dateFormat.parse(time_in);
			// Formatting and re-parsing "now" drops its date part so it is comparable with
			// time_in.
			Date check_out = dateFormat.parse(dateFormat.format(new Date()));

			// The absolute value keeps the result positive when time_in is later than now, e.g.
			// past midnight: 23:00:00 then 01:00:00 gives "22:0:0", not the two hours elapsed.
			long diff = Math.abs(check_out.getTime() - check_in.getTime());
			timeDiff = (int) (diff / (60 * 60 * 1000)) + ":" + (int) ((diff / (60 * 1000)) % 60) + ":"
					+ ((int) ((diff / 1000) % 60));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("-- time diff : " + timeDiff);
		return timeDiff;

	}
}
