/*
 * Fetches a user's attendance records for either a date range or a month, lists them, totals the
 * worked time, and can render the records as an HTML report in a dialog or write them to a PDF
 * file. onCreate seeds the range buttons with defaults (the last seven days and the current
 * month). The buttons' tags hold the machine-format values that getHistory sends. The reply
 * arrives asynchronously in fetchDataCallback, which rebuilds historyBeens, the list adapter and
 * the totals. generatePDF reads historyBeens and totalDuration, so it depends on a reply having
 * arrived, and a tapped row opens a detail dialog built from that row's bean.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.adapter.BreakAdapter;
import com.app.sas_demo.adapter.HistoryAdapter;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.api.Dialog_CustomProgress;
import com.app.sas_demo.model.BreakTimeBean;
import com.app.sas_demo.model.HistoryBean;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.DatePickerFragment;
import com.app.sas_demo.util.GloabalView;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.baoyz.actionsheet.ActionSheet;
import com.itextpdf.text.Document;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the History Screen, from where user can view it's time in and time out history. The history can be
 * filtered by a from and to date or by month.
 */
public class ActivityHistory2 extends AppCompatActivity implements ApiCallBack, ActionSheet.ActionSheetListener {

    Activity activity;
    CheckInternetConnection checkInternetConnection;
    CustomToast customToast;
    OpenActivity openActivity;
    Dialog_CustomProgress dialog_customProgress;
    HideShowKeypad hideShowKeypad;
    SharedPrefsHelper sharedPrefsHelper;
    CustomSnakeBar customSnakeBar;
    /**
     * Rebuilt on every row tap; kept as a field so the close icon's listener can dismiss the
     * dialog currently shown.
     */
    Dialog dialogDetails;
    /**
     * Points at this activity, so ApiManager delivers responses to fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    /**
     * Page template holding placeholders such as #ITEMS#, #LOGO#, #USERNAME#, #FROM_DATE#,
     * #TO_DATE# and #TOTAL_DURATION#, which generatePDF replaces.
     */
    String htmlContent = "";
    /**
     * Row template, copied once per record with its #S_NO#, #DATE#, #CHECK_IN#, #CHECK_OUT# and
     * #DURATION# placeholders filled.
     */
    String itemContent = "";
    /**
     * The "Xh, Ym" total built in fetchDataCallback; it is shown on screen and reused in the
     * report.
     */
    String totalDuration = "";

    Button btnHistoryFrom, btnHistoryTo, btnHistoryMonth;
    ListView lvHistory;
    /**
     * Null until the first successful response; row clicks and generatePDF both index into it.
     */
    ArrayList<HistoryBean> historyBeens;
    TextView tvTotalDuration;
    TextView tvRequiredHours;
    TextView tvRemainingHours;
    /**
     * Hours and minutes are summed separately across records, and minutes are carried into hours
     * only after the loop.
     */
    int totalHours, totalMinutes;

    RadioGroup rgMonthDate;
    LinearLayout layMonthPicker, layDatePickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().hide();
        activity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = ActivityHistory2.this;
        dialog_customProgress = new Dialog_CustomProgress(activity);
        View view = findViewById(R.id.topBarView);
        new GloabalView(activity, view, GloabalView.SelectedTopBarView.HISTORY);

        /**Initializing all the views with layout */
        btnHistoryFrom = (Button) findViewById(R.id.btnHistoryFrom);
        btnHistoryTo = (Button) findViewById(R.id.btnHistoryTo);
        btnHistoryMonth = (Button) findViewById(R.id.btnHistoryMonth);
        lvHistory = (ListView) findViewById(R.id.lvHistory);
        tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
        tvRequiredHours = (TextView) findViewById(R.id.tvRequiredHours);
        tvRemainingHours = (TextView) findViewById(R.id.tvRemainingHours);
        rgMonthDate = (RadioGroup) findViewById(R.id.rgMonthDate);
        layMonthPicker = (LinearLayout) findViewById(R.id.layMonthPicker);
        layDatePickers = (LinearLayout) findViewById(R.id.layDatePickers);

        // Text and tag share the "MM/yyyy" form; getHistory splits the tag on "/" into the
        // two-digit month and the four-digit year.
        btnHistoryMonth.setText(new SimpleDateFormat("MM/yyyy").format(new Date()));
        btnHistoryMonth.setTag(new SimpleDateFormat("MM/yyyy").format(new Date()));

        Date today = new Date();
        // Tags hold yyyy-MM-dd for the server and for updateHistory's comparison, while the button
        // text holds dd/MM/yyyy for display and for the report header.
        String strEndDate = new SimpleDateFormat("yyyy-MM-dd").format(today);
        btnHistoryTo.setTag(strEndDate);
        btnHistoryTo.setText(new SimpleDateFormat("dd/MM/yyyy").format(today));

        /**Here we substract the 7 days from today for selecting the default history start date 7 days early from today */
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // Adding a negative amount to DAY_OF_YEAR rolls the month and year back as needed, so a
        // range that starts early in January still reaches into December.
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date dateBefore7Days = c.getTime();
        strEndDate = new SimpleDateFormat("yyyy-MM-dd").format(dateBefore7Days);
        btnHistoryFrom.setTag(strEndDate);
        btnHistoryFrom.setText(new SimpleDateFormat("dd/MM/yyyy").format(dateBefore7Days));

        /**Here we apply listener to "rgMonthDate", for selecting the options between date and month sort */
        rgMonthDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only switches which pickers are visible; nothing is refetched here, because
                // getHistory reads the checked button when it runs.
                if(checkedId == R.id.rbDate){
                    layDatePickers.setVisibility(View.VISIBLE);
                    layMonthPicker.setVisibility(View.GONE);
                } else if(checkedId == R.id.rbMonth){
                    layDatePickers.setVisibility(View.GONE);
                    layMonthPicker.setVisibility(View.VISIBLE);
                }
            }
        });

        /**Here we are adding listener to a "lvHistory" list on which user can click and view details of a check-in check-out.
         * This detail is later shown in a dialog */
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with historyBeens because the adapter is built from that same
                // list.
                initHistoryDetailDialog(historyBeens.get(position));
            }
        });

        /**Here we are initializing the Button click for showing the date picker  */
        btnHistoryFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is handed the button it edits; getHistory and updateHistory later
                // read that button's tag as the range value.
                DatePickerFragment date = new DatePickerFragment(btnHistoryFrom);
                date.show(getSupportFragmentManager(), "datePicker");
            }
        });

        /**Here we are initializing the Button click for showing the date picker  */
        btnHistoryTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment date = new DatePickerFragment(btnHistoryTo);
                date.show(getSupportFragmentManager(), "datePicker");
            }
        });

        /**Here the history is fetched from server via API call, we also getting the html templates form Assets folder */
        getHistory();
        htmlContent = DATA.loadHTML(activity, "history_template.html");
        itemContent = DATA.loadHTML(activity, "Item.html");

        // The PDF icon opens the action sheet, whose choice comes back through onOtherButtonClick.
        findViewById(R.id.ivPDF).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
    }

    /**
     * Fills the html templates with the history and either saves it as a pdf file or shows it in a dialog
     * @param isFileSave
     */
    public void generatePDF(boolean isFileSave){
        // The progress dialog is dismissed on every path, including the catch block.
        dialog_customProgress.showProgressDialog();

        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Each record yields one filled copy of the row template, numbered from 1. Server
            // values are HTML-encoded so characters like < or & cannot break the markup that
            // XMLWorker or the WebView parses.
            for (int i = 0; i < historyBeens.size(); i++) {
                HistoryBean historyBeen = historyBeens.get(i);
                stringBuilder.append(itemContent.replace("#S_NO#", (i + 1) + "")
                        .replace("#DATE#", TextUtils.htmlEncode(historyBeen.dateof))
                        .replace("#CHECK_IN#", TextUtils.htmlEncode(historyBeen.time_in))
                        .replace("#CHECK_OUT#", TextUtils.htmlEncode(historyBeen.time_out))
                        .replace("#DURATION#", TextUtils.htmlEncode(historyBeen.total_time_duration)));
            }
            // Rows go in before the other substitutions. #LOGO# is replaced only for on-screen
            // viewing; in file mode it stays as it is in the template.
            String pdfContent1 = htmlContent.replace("#ITEMS#", stringBuilder.toString());
            if(!isFileSave){
                pdfContent1 = pdfContent1.replace("#LOGO#", "http://assets.example/system/assets/imgs/logo_white.png");
            }
            // The From and To values come from the date buttons' display text, not their tags, and
            // they are used whether the list was fetched by date or by month.
            String pdfContent = pdfContent1.replace("#USERNAME#", TextUtils.htmlEncode(sharedPrefsHelper.getUser().name))
                    .replace("#FROM_DATE#", TextUtils.htmlEncode(btnHistoryFrom.getText().toString()))
                    .replace("#TO_DATE#", TextUtils.htmlEncode(btnHistoryTo.getText().toString()))
                    .replace("#TOTAL_DURATION#", TextUtils.htmlEncode(totalDuration));

            // File mode writes the file synchronously, then removes the progress dialog.
            if(isFileSave){
                generatePdfFromHtlm(pdfContent);
                dialog_customProgress.dismissProgressDialog();
            } else {
                // View mode shows the filled HTML in a WebView inside a transparent-themed dialog.
                final Dialog dialog = new Dialog(activity, R.style.TransparentTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.lay_pdf);
                WebView webView = (WebView) dialog.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(pdfContent, "text/html; charset=utf-8", "UTF-8");
                System.out.println("-- "+pdfContent);

                // Width wraps content and height fills the screen; the attributes are applied
                // after show() so they take effect on the window that is already displayed.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog_customProgress.dismissProgressDialog();
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Exception e){
            // If no response has arrived yet, historyBeens is null and the loop throws, ending
            // here with only the progress dialog removed.
            e.printStackTrace();
            dialog_customProgress.dismissProgressDialog();
        }
    }

    /**
     * Writes the given text as one centered paragraph to a timestamped PDF in a "Smart Attendance"
     * folder on external storage. It returns the intended path whether or not writing succeeded.
     */
    public static String createPDF(String text, Context context) {
        String dest = "";
        // mkdir creates only the last directory level and its result is ignored; a failure shows
        // up as an exception from FileOutputStream, which is caught below.
        File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Smart Attendance");
        if(!myPath.exists()){
            myPath.mkdir();
        }
        long time = System.currentTimeMillis();
        // The millisecond timestamp gives each save its own file name.
        dest = myPath+"/SmartAttendance"+time+".pdf";
        try {
            //       Create a new Document object:
            Document document = new Document();
//          Creating a PdfWriter Instance and Registering a PdfWriter Listener:
            PdfWriter.getInstance(document, new FileOutputStream(dest));

            document.open();

//        Using Paragraph for adding some text to the document:

            Paragraph para = new Paragraph(text);
            para.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(para);

//        Close the document by calling it's close() method:
            document.close();
            Toast.makeText(context, "Saved as PDF file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * Converts HTML to PDF with XMLWorkerHelper's default parsing, which uses no custom image
     * root, unlike generatePdfFromHtlm.
     */
    public void createPDFFromHTML(String htmlContent){
        /**Here we are generating the pdf and storing it to the phone storage in a folder named "Smart Attendance" */
        try{
            File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Smart Attendance");
            if(!myPath.exists()){
                myPath.mkdir();
            }
            long time = System.currentTimeMillis();
            String dest = myPath+"/SmartAttendance"+time+".pdf";
            Document document = new Document();
            // getBytes() encodes with the platform default charset.
            InputStream in = new ByteArrayInputStream(htmlContent.getBytes());
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(dest));

            document.open();
            XMLWorkerHelper.getInstance().parseXHtml(pdfWriter, document, in);
            document.close();
            in.close();
            customSnakeBar.showToast("PDF file generated and saved in your files");
        } catch (Exception e){
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds an A4 PDF from the filled report HTML through an explicit XMLWorker pipeline, saving
     * it under the same timestamped naming as the other writers.
     */
    public void generatePdfFromHtlm(String pdfContent){
        /**Here we are generating the pdf and storing it to the phone storage in a folder named "Smart Attendance" */
        try{
            File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Smart Attendance");
            if (!myPath.exists()) {
                myPath.mkdir();
            }
            long time = System.currentTimeMillis();
            String dest = myPath + "/SmartAttendance" + time + ".pdf";

            File pdfFile = new File(dest);

            // Scans the system font directories so fonts named in the template's CSS can be
            // resolved by name.
            FontFactory.registerDirectories();

            Document document = new Document(PageSize.A4);

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            document.open();

            HtmlPipelineContext htmlContext = new HtmlPipelineContext(null);
            htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
            // Relative image sources in the HTML resolve against the app's assets through this
            // root URI.
            htmlContext.setImageProvider(new AbstractImageProvider() {
                @Override
                public String getImageRootPath() {
                    Uri parentUri = Uri.parse("file:///android_asset/");
                    return parentUri.toString();
                }
            });
            // Parsed elements flow through the CSS resolver, then the HTML tag processors, then
            // the PDF writer, which adds them to the document.
            CSSResolver cssResolver = XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
            PdfWriterPipeline pdf = new PdfWriterPipeline(document, writer);
            HtmlPipeline html = new HtmlPipeline(htmlContext, pdf);
            CssResolverPipeline css = new CssResolverPipeline(cssResolver, html);

            // The true flag makes the worker parse input as HTML rather than strict XML.
            XMLWorker worker = new XMLWorker(css, true);
            XMLParser p = new XMLParser(worker);
            p.parse(new ByteArrayInputStream(pdfContent.getBytes()));

            document.close();
            // This toast appears only when parsing finished; on an exception only a stack trace is
            // printed.
            customToast.showToast("PDF File generated and saved to your device", Toast.LENGTH_SHORT, 1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Button indices follow the title order: 0 is "View PDF" and 1 is "Generate File".
     */
    public void showActionSheet(){
        ActionSheet.createBuilder(activity, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("View PDF", "Generate File")
                .setCancelableOnTouchOutside(true).setListener(ActivityHistory2.this).show();
    }

    /**
     * This callback will return whether user chose to view the PDF or to save it as a file
     * @param actionSheet
     * @param index
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 shows the report in a dialog and index 1 saves it as a file; the cancel button
        // produces neither index.
        if(index == 0){
            generatePDF(false);
        } else if(index == 1){
            generatePDF(true);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel){}

    /**
     * This is the method in which the data for history is loaded from server in the form of JSONObject
     */
    public void getHistory(){
        // With no radio button checked, the request falls back to date mode, the same as rbDate.
        int selId = rgMonthDate.getCheckedRadioButtonId();
        boolean isMonth;
        if(selId == R.id.rbDate){
            isMonth = false;
        } else if(selId == R.id.rbMonth) {
            isMonth = true;
        } else {
            isMonth = false;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPrefsHelper.getUser()._id);
        if(isMonth){
            // Expects the tag in "MM/yyyy" form, so index 0 is the month and index 1 the year.
            String[] monthYear = btnHistoryMonth.getTag().toString().split("/");
            params.put("month", monthYear[0]);
            params.put("year",  monthYear[1]);
            params.put("type", "month");
        } else {
            // Both tags are in yyyy-MM-dd form, as set in onCreate.
            params.put("date_from", btnHistoryFrom.getTag().toString());
            params.put("date_to", btnHistoryTo.getTag().toString());
            params.put("type", "date");
        }
        // The call returns at once; the reply reaches fetchDataCallback tagged with the same
        // "getAttendance" name.
        ApiManager apiManager = new ApiManager("getAttendance", "post", params, apiCallBack, activity);
        apiManager.loadURL();
    }

    /**
     * This is the method for getting history for date if user selects date as sort
     */
    public void updateHistory(){
        // Compares the tag dates, not the display text. Equal dates give 0, so a single-day range
        // is allowed; a From date later than To gives a negative value, which puts an error on the
        // To button and sends no request.
        String strHistoryFrom = btnHistoryFrom.getTag().toString();
        String strHistoryTo = btnHistoryTo.getTag().toString();
        try{
            int compare = new SimpleDateFormat("yyyy-MM-dd").parse(strHistoryTo).compareTo(new SimpleDateFormat("yyyy-MM-dd").parse(strHistoryFrom));
            System.out.println("-- compare: "+compare);
            if(compare < 0){
                btnHistoryTo.setError("To date cant't be less than from date");
            } else {
                btnHistoryTo.setError(null);
                getHistory();
            }
        } catch (ParseException p){
            // On a parse failure nothing is fetched and no error is shown on screen.
            p.printStackTrace();
        }
    }

    /**
     * This callback will give the response from server
     * @param url
     * @param apiName
     * @param response
     */
    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        /**Here the method Name is "getAttendance" and it returns history if successful */
        if (apiName.equals("getAttendance")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                /**Here we are getting the message returned from server */
                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("Error")) {
                    customSnakeBar.showToast(jsonObject.getString("msg"));
                } else {
                    // The sums are reset for each response so that repeated fetches do not add up.
                    totalHours = 0;
                    totalMinutes = 0;
                    // A missing "data" array throws before the list is replaced, falling to the
                    // JSON error toast at the end.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    historyBeens = new ArrayList<HistoryBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Any missing key throws JSONException and abandons the whole response. In
                        // org.json, a JSON null read with getString comes back as the text "null",
                        // which the check on time_out relies on.
                        String id = jsonArray.getJSONObject(i).getString("_id");
                        String user_id = jsonArray.getJSONObject(i).getString("user_id");
                        String dateof = jsonArray.getJSONObject(i).getString("dateof");
                        String time_in = jsonArray.getJSONObject(i).getString("time_in");
                        String time_out = jsonArray.getJSONObject(i).getString("time_out");
                        String location = jsonArray.getJSONObject(i).getString("location");
                        String type = jsonArray.getJSONObject(i).getString("type");
                        String total_time = jsonArray.getJSONObject(i).getString("total_time");
                        String break_time_in = jsonArray.getJSONObject(i).getString("break_time_in");
                        String break_time_out = jsonArray.getJSONObject(i).getString("break_time_out");
                        String total_time_duration = jsonArray.getJSONObject(i).getString("total_time_duration");

                        try {
                            // Converts 24-hour "HH:mm" to 12-hour "hh:mm a", e.g. "14:05" becomes
                            // "02:05 PM"; if parsing fails, the raw server value is kept.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
                            Date date = inputFormat.parse(time_in);
                            time_in = outputFormat.format(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null check-out marks an open session, shown as "Remaining".
                        if (time_out.equalsIgnoreCase("null")) {
                            time_out = "Remaining";
                        } else {
                            try {
                                SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
                                SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
                                Date date = inputFormat.parse(time_out);
                                time_out = outputFormat.format(date);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // "00:00:00" displays as "-" and adds nothing to the totals. Otherwise,
                        // e.g., "08:45:00" becomes "08h, 45m" and adds 8 hours and 45 minutes.
                        if (total_time_duration.equalsIgnoreCase("00:00:00")) {
                            total_time_duration = "-";
                        } else {
                            try {
                                String[] split = total_time_duration.split(":");
                                total_time_duration = split[0] + "h, " + split[1] + "m";
                                totalHours = totalHours + Integer.parseInt(split[0]);
                                totalMinutes = totalMinutes + Integer.parseInt(split[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        /**Here we are changing the date in the way suited for display */
                        try {
                            // Reformats to dd/MM/yyyy, the form that initHistoryDetailDialog
                            // parses back.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = inputFormat.parse(dateof);
                            dateof = outputFormat.format(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        /**Here we are iterating through the break time for adding the break in the check-in check-out detail */
                        ArrayList<BreakTimeBean> breakTimeBeens = new ArrayList<BreakTimeBean>();
                        JSONObject jsonObjectHistory = jsonArray.getJSONObject(i);
                        if (jsonObjectHistory.has("breaks")) {
                            // Breaks come as two parallel arrays matched by index, with the count
                            // taken from the break-in array; a pair that fails time parsing is
                            // kept with its raw strings.
                            JSONArray _break_time_in = jsonObjectHistory.getJSONObject("breaks").getJSONArray("break_time_in");
                            JSONArray _break_time_out = jsonObjectHistory.getJSONObject("breaks").getJSONArray("break_time_out");
                            for (int b = 0; b < _break_time_in.length(); b++) {
                                try {
                                    SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
                                    Date date = inputFormat.parse(_break_time_in.getString(b));
                                    String breakIn = outputFormat.format(date);

                                    outputFormat = new SimpleDateFormat("hh:mm a");
                                    inputFormat = new SimpleDateFormat("HH:mm");
                                    date = inputFormat.parse(_break_time_out.getString(b));
                                    String breakOut = outputFormat.format(date);
                                    breakTimeBeens.add(new BreakTimeBean(breakIn, breakOut));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    breakTimeBeens.add(new BreakTimeBean(_break_time_in.getString(b), _break_time_out.getString(b)));
                                }
                            }
                        }

                        /**Here the check-in check-out detail is passed to the HistoryBeen for overall details */
                        HistoryBean historyBean = new HistoryBean(id, user_id, dateof, time_in, time_out, location, type, total_time,
                                break_time_in, break_time_out, total_time_duration, breakTimeBeens);
                        historyBeens.add(historyBean);
                    }
                    // A fresh adapter over the new list replaces the old one on every successful
                    // response.
                    lvHistory.setAdapter(new HistoryAdapter(activity, historyBeens));

                    /**Here we are summing the total of history in hours and minutes for a month or selected date */
                    int hours = totalMinutes / 60; //since both are ints, you get an int
                    int minutes = totalMinutes % 60;
                    totalDuration = (totalHours + hours) + "h, " + minutes + "m";
                    tvTotalDuration.setText(totalDuration);

                    // From here, hours holds whole worked hours only; leftover minutes are not
                    // counted in the remaining figure.
                    hours = totalHours + hours;
                    // JSONObject.NULL reports itself equal to null, so this also rejects a
                    // report_settings key that holds JSON null.
                    if(jsonObject.has("report_settings") && !jsonObject.get("report_settings").equals(null)){
                        JSONObject jsonObjectRS = jsonObject.getJSONObject("report_settings");
                        String job_hours = jsonObjectRS.getString("job_hours");
                        String total_days = jsonObjectRS.getString("total_days");
                        try{
                            /**Here the Report Settings fetched from the server are shown as required and remaining hours */
                            int inHours = Integer.parseInt(job_hours);
                            int inDays = Integer.parseInt(total_days);
                            // Required hours are job_hours times total_days, e.g. 8 × 22 = 176;
                            // with 17 hours worked, remaining is 159, and it goes negative once
                            // worked hours pass the requirement. Non-numeric settings are caught
                            // and leave both labels as they were.
                            int finalResult = inHours * inDays;
                            tvRequiredHours.setText(finalResult+" Hours");
                            tvRemainingHours.setText((finalResult - hours)+" Hours");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // Without report settings, the required and remaining block is hidden.
                        findViewById(R.id.layBottom12).setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure not caught by an inner handler ends here, after the list may
                // already have been partly rebuilt.
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * This is the dialog for showing the check-in check-out details
     * @param historyBean
     */
    public void initHistoryDetailDialog(HistoryBean historyBean) {
        /**Dialog Code for check-in check-out information dialog */
        dialogDetails = new Dialog(activity);
        // A new dialog is built on each tap, and the field is reassigned so the close icon
        // dismisses this one.
        dialogDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetails.setContentView(R.layout.dialog_history_detail);
        // Touches outside do not close the dialog; the close icon dismisses it.
        dialogDetails.setCanceledOnTouchOutside(false);
        TextView tvDetailsDate = (TextView) dialogDetails.findViewById(R.id.tvDetailsDate);
        TextView tvDetailsDay = (TextView) dialogDetails.findViewById(R.id.tvDetailsDay);
        TextView tvDetailsWorkingHours = (TextView) dialogDetails.findViewById(R.id.tvDetailsWorkingHours);
        ListView lvBreaks = (ListView) dialogDetails.findViewById(R.id.lvBreaks);
        TextView tvNoBreak = (TextView) dialogDetails.findViewById(R.id.tvNoBreak);
        ViewGroup layHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.lay_in_out, lvBreaks, false);
        // The header is inflated against lvBreaks for its layout parameters, then added as a
        // non-selectable header above the break rows.
        lvBreaks.addHeaderView(layHeader, null, false);
        TextView tvDetailsCheckin = (TextView) dialogDetails.findViewById(R.id.tvDetailsCheckin);
        TextView tvDetailsCheckout = (TextView) dialogDetails.findViewById(R.id.tvDetailsCheckout);
        View ivClose = dialogDetails.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDetails.dismiss();
            }
        });

        /**Here we are setting values to the textViews */
        tvDetailsWorkingHours.setText(historyBean.total_time_duration);
        tvDetailsCheckin.setText(historyBean.time_in);
        tvDetailsCheckout.setText(historyBean.time_out);
        try{
            // The bean's date is already in display form dd/MM/yyyy; it is parsed back to show the
            // long form and the weekday name. On failure, the raw date is shown and the day label
            // keeps its layout default.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(historyBean.dateof);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat outputFormatD = new SimpleDateFormat("EEEE");
            tvDetailsDate.setText(outputFormat.format(date));
            tvDetailsDay.setText(outputFormatD.format(date));
        } catch (Exception e){
            e.printStackTrace();
            tvDetailsDate.setText(historyBean.dateof);
        }
        // The adapter is set even for an empty list, so the header row still appears alongside the
        // no-break notice.
        if(historyBean.breakTimeBeens.isEmpty()){
            tvNoBreak.setVisibility(View.VISIBLE);
        } else {
            tvNoBreak.setVisibility(View.GONE);
        }
        lvBreaks.setAdapter(new BreakAdapter(activity, historyBean.breakTimeBeens));
        // The transparent window background lets the layout's own background shape show.
        dialogDetails.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDetails.show();
    }
}
