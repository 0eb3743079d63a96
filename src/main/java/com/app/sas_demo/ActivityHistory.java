/*
 * Shows a user's attendance records for either a date range or a calendar month, fetched from the
 * server, and can export them as an in-app HTML preview or as a PDF file. onCreate seeds the
 * picker buttons with defaults, keeping display text in each button's text and the request value
 * in its tag, wires the listeners, and calls getHistory. getHistory posts the request through
 * ApiManager, and the reply comes back in fetchDataCallback. That callback rebuilds historyBeens
 * and the duration totals, which the list, the detail dialog and both export paths later read. The
 * radio group decides both the request parameters and the wording of the exports. Export starts
 * from the action sheet, whose button index picks preview or file in generatePDF; the file path
 * writes with iText to external storage and then offers to open the result through a FileProvider
 * URI.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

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
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHistory extends AppCompatActivity implements ApiCallBack, ActionSheet.ActionSheetListener {

    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    /**
     * Holds this activity so that ApiManager hands responses back to fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    Dialog_CustomProgress dialog_customProgress;
    OpenActivity openActivity;
    Activity activity;
    /**
     * Each picker button carries two forms of its value: the from and to buttons show dd/MM/yyyy
     * text but keep yyyy-MM-dd in their tag for requests, while the month button keeps MM/yyyy in
     * both.
     */
    Button btnHistoryFrom, btnHistoryTo, btnHistoryMonth;
    ListView lvHistory;
    HideShowKeypad hideShowKeypad;
    CustomSnakeBar customSnakeBar;
    TextView tvNoData, tvTotalDuration, tvRequiredHours, tvRemainingHours, tvRetry;
    CheckInternetConnection checkInternetConnection;
    CustomToast customToast;

    LinearLayout layMonthPicker, layDatePickers, layData, layNoInternet;
    RadioGroup rgMonthDate;
    /**
     * Null until the first successful response, then replaced by a new list on each successful
     * one; the list click handler, generatePDF and addContent all read whichever list is current.
     */
    ArrayList<HistoryBean> historyBeens;
    ImageView ivPDF, ivAddMenual;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * Kept as a field so the close button's listener can dismiss it; each list tap overwrites it
     * with a new dialog.
     */
    Dialog dialogDetails;
    /**
     * Raw templates loaded once in onCreate; generatePDF fills placeholders such as #ITEMS# and
     * #USERNAME# on copies, so these stay unfilled for the next export.
     */
    String htmlContent = "", itemContent = "";
    /**
     * Running sums of whole hours and minutes across the current response's records; reset at the
     * start of each successful parse and only normalised into hours at the end.
     */
    int totalHours, totalMinutes;
    /**
     * Formatted "Xh, Ym" total from the last successful response, shared by the screen label and
     * both export paths.
     */
    String totalDuration = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // The action bar is hidden; the layout's topBarView, handed to GloabalView below, stands
        // in its place.
        getSupportActionBar().hide();
        activity = ActivityHistory.this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = ActivityHistory.this;
        dialog_customProgress = new Dialog_CustomProgress(activity);

        View topBarView = findViewById(R.id.topBarView);
        new GloabalView(activity, topBarView, GloabalView.SelectedTopBarView.HISTORY);
        btnHistoryFrom = (Button) findViewById(R.id.btnHistoryFrom);
        btnHistoryTo = (Button) findViewById(R.id.btnHistoryTo);
        btnHistoryMonth = (Button) findViewById(R.id.btnHistoryMonth);
        lvHistory = (ListView) findViewById(R.id.lvHistory);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
        tvRequiredHours = (TextView) findViewById(R.id.tvRequiredHours);
        tvRemainingHours = (TextView) findViewById(R.id.tvRemainingHours);
        rgMonthDate = (RadioGroup) findViewById(R.id.rgMonthDate);
        layMonthPicker = (LinearLayout) findViewById(R.id.layMonthPicker);
        layDatePickers = (LinearLayout) findViewById(R.id.layDatePickers);

        // Defaults to the current month; getHistory splits the tag on "/" and takes the first part
        // as month and the second as year, so this format must keep the month first.
        btnHistoryMonth.setText(new SimpleDateFormat("MM/yyyy").format(new Date()));
        btnHistoryMonth.setTag(new SimpleDateFormat("MM/yyyy").format(new Date()));

        // Default range runs from seven days before today up to today; Calendar.add rolls month
        // and year correctly when the seven days cross a boundary.
        Date dateTo = new Date();
        String dateToStr = new SimpleDateFormat("yyyy-MM-dd").format(dateTo);
        btnHistoryTo.setTag(dateToStr);
        btnHistoryTo.setText(new SimpleDateFormat("dd/MM/yyyy").format(dateTo));
        Calendar c = Calendar.getInstance();
        c.setTime(dateTo);
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date dateFrom = c.getTime();
        String dateFromStr = new SimpleDateFormat("yyyy-MM-dd").format(dateFrom);
        btnHistoryFrom.setTag(dateFromStr);
        btnHistoryFrom.setText(new SimpleDateFormat("dd/MM/yyyy").format(dateFrom));


        // Switching mode swaps which picker panel is visible and refetches at once, so the list
        // always matches the visible mode.
        rgMonthDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbDate) {
                    layDatePickers.setVisibility(View.VISIBLE);
                    layMonthPicker.setVisibility(View.GONE);
                } else if (checkedId == R.id.rbMonth) {
                    layDatePickers.setVisibility(View.GONE);
                    layMonthPicker.setVisibility(View.VISIBLE);
                }
                getHistory();
            }
        });

        // The position indexes historyBeens directly; this works because the adapter set in
        // fetchDataCallback is built from that same list instance.
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                initHistoryDetailDialog(historyBeens.get(position));
            }
        });


        // The fragment is given the button itself rather than a callback; the date it sets ends up
        // in that button.
        btnHistoryFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment;
                newFragment = new DatePickerFragment(btnHistoryFrom);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });


        btnHistoryTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment;
                newFragment = new DatePickerFragment(btnHistoryTo);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Fetching starts before the templates load; the templates are needed only when an export
        // begins.
        getHistory();
        htmlContent = DATA.loadHTML(activity, "history_template.html");
        itemContent = DATA.loadHTML(activity, "Item.html");


        ivPDF = (ImageView) findViewById(R.id.ivPDF);
        ivPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export is offered once any successful response has produced a list, even an
                // empty one; before that, only a toast appears.
                if (historyBeens!=null)
                 showActionSheet();
                else
                    customToast.showToast("Can't generate the file as your attendance record is empty", Toast.LENGTH_SHORT, 0);
            }
        });


        ivAddMenual = (ImageView) findViewById(R.id.ivAddMenual);
        ivAddMenual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ActivityMenalAtt.class, true);
            }
        });



        //CONNECTION VIEWS
        layData = (LinearLayout) findViewById(R.id.layData);
        layNoInternet = (LinearLayout) findViewById(R.id.layNoInternet);
        tvRetry = (TextView) findViewById(R.id.tvRetry);
        // Sets the initial visibility of the data and offline panels from the current connection
        // state.
        toggleLayout();

        // Retry rechecks connectivity and refetches, so the data panel comes back if the
        // connection has returned.
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLayout();
                getHistory();
            }
        });

    }

    /**
     * The PDF icon is hidden together with the data panel, so export can't be started while the
     * offline panel is showing.
     */
    void toggleLayout() {
        if (checkInternetConnection.isConnectedToInternet()){
            ivPDF.setVisibility(View.VISIBLE);
            layData.setVisibility(View.VISIBLE);
            layNoInternet.setVisibility(View.GONE);
        }else{
            ivPDF.setVisibility(View.GONE);
            layData.setVisibility(View.GONE);
            layNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the HTML templates from historyBeens, the user name, the selected mode and
     * totalDuration, then either shows the result in a full-screen WebView dialog (false) or goes
     * to createPDFWithIText (true), which draws from historyBeens and totalDuration through
     * addContent rather than from this HTML. It expects historyBeens to be non-null; any exception
     * is caught at the end, which also closes the progress dialog.
     */
    public void generatePDF(boolean isCreateFile) {
        dialog_customProgress.showProgressDialog();

        // String.replace returns new strings, so filling these copies leaves the template fields
        // untouched for later exports.
        String htmlContent2 = htmlContent;
        String itemContent2 = itemContent;
        StringBuilder finalItemsHTML = new StringBuilder();



        try {
            // One item-template copy per record, numbered from 1 in list order; for example, three
            // records give rows numbered 1, 2 and 3 appended one after another. Each server value
            // is HTML-encoded so that characters like < or & don't break the markup.
            for (int i = 0; i < historyBeens.size(); i++) {
                finalItemsHTML.append(itemContent2.replace("#S_NO#",""+(i + 1)).replace("#DATE#",TextUtils.htmlEncode(historyBeens.get(i).dateof))
                        .replace("#CHECK_IN#",TextUtils.htmlEncode(historyBeens.get(i).time_in)).replace("#CHECK_OUT#",TextUtils.htmlEncode(historyBeens.get(i).time_out))
                        .replace("#DURATION#",TextUtils.htmlEncode(historyBeens.get(i).total_time_duration)));

            }

            // All rows go in at the single #ITEMS# placeholder of the outer template.
            String finalHTML = htmlContent2.replace("#ITEMS#", finalItemsHTML.toString());

            // The logo placeholder is filled with a remote image address only for the preview
            // branch.
            if (!isCreateFile)
                finalHTML = finalHTML.replace("#LOGO#", "https://cdn.example/assets/imgs/logo_white.png");


            finalHTML = finalHTML.replace("#USERNAME#",TextUtils.htmlEncode(sharedPrefsHelper.getUser().name));

            // A date range reads "from A to B", using the buttons' display text; month mode reads
            // "for the month of M" and blanks both TO placeholders. If neither button is checked,
            // these placeholders stay in the text.
            int selectRadioButton = rgMonthDate.getCheckedRadioButtonId();
            if(selectRadioButton == R.id.rbDate){
                finalHTML = finalHTML.replace("#FOR_OR_FROM#","from").replace("#FROM_DATE#",TextUtils.htmlEncode(btnHistoryFrom.getText().toString()))
                .replace("#TO_PLACE#","to").replace("#TO_DATE#",TextUtils.htmlEncode(btnHistoryTo.getText().toString()));


            }else if (selectRadioButton == R.id.rbMonth){
                finalHTML = finalHTML.replace("#FOR_OR_FROM#","for the month of ").replace("#FROM_DATE#",TextUtils.htmlEncode(btnHistoryMonth.getText().toString()))
                .replace("#TO_PLACE#","").replace("#TO_DATE#","");
            }

            // Uses the total computed by the last successful fetchDataCallback, not a fresh sum.
            finalHTML = finalHTML.replace("#TOTAL_DURATION#",TextUtils.htmlEncode(totalDuration));



            // createPDFWithIText runs synchronously on this thread, so the progress dialog is
            // dismissed only after the file is written or has failed.
            if (isCreateFile) {
                createPDFWithIText(null);
                dialog_customProgress.dismissProgressDialog();
            } else {
                // Full-screen preview: the window attributes are copied so everything but width
                // and height is kept, and the MATCH_PARENT sizes are applied after show().
                final Dialog alertDialog = new Dialog(activity, R.style.TransparentTheme);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.lay_pdf);
                WebView webView = (WebView) alertDialog.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                // The charset is given in the MIME type so non-ASCII names and values render
                // correctly.
                webView.loadData(finalHTML, "text/html; charset=utf-8", "UTF-8");
                System.out.println("-- "+finalHTML);
                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog_customProgress.dismissProgressDialog();
                alertDialog.show();
                alertDialog.getWindow().setAttributes(wmlp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog_customProgress.dismissProgressDialog();
        }
    }

    public static String createPDF(String body, Context context) {
        File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Smart Attendance");
        if (!pdfFolder.exists()) {
            pdfFolder.mkdir();
        }

        //Create time stamp
        long timeStamp = System.currentTimeMillis();

        //Create pdf file name
        File myFile = new File(pdfFolder + "/SmartAttendance" + timeStamp + ".pdf");

        try {

            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(myFile.toString()));
            document.open();

            Paragraph paragraph1 = new Paragraph(body);
            paragraph1.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph1);
            document.close();
            Toast.makeText(context, "Saved as PDF file", Toast.LENGTH_SHORT).show();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }


        return myFile.toString();
    }


    public void createPDFFromHTML(String html){
        try{
            File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Smart Attendance");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }

            //Create time stamp
            long timeStamp = System.currentTimeMillis();

            //Create pdf file name
            String filePath =pdfFolder + "/SmartAttendance" + timeStamp + ".pdf";
            Document doc = new Document();

            InputStream is = new ByteArrayInputStream(html.getBytes());
            PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(filePath));
            doc.open();
            XMLWorkerHelper.getInstance().parseXHtml(writer, doc, is);
            doc.close();
            is.close();

            customSnakeBar.showToast("PDF file generated and saved in your files");

        }catch (Exception e){
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }



    public void generatePdfFromHtlm(String data_Html){
        try {
            File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Smart Attendance");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }

            //Create time stamp
            long timeStamp = System.currentTimeMillis();

            //Create pdf file name
            String filePath =pdfFolder + "/SmartAttendance" + timeStamp + ".pdf";
            File myFile = new File(filePath);

            FontFactory.registerDirectories();
            Document pdfDoc = new Document(PageSize.A4);

            PdfWriter writer = PdfWriter.getInstance(pdfDoc, new FileOutputStream(myFile));
            pdfDoc.open();
            final HtmlPipelineContext htmlContext = new HtmlPipelineContext(null);
            htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
            htmlContext.setImageProvider(new AbstractImageProvider() {
                @Override
                public String getImageRootPath() {
                    return Uri.parse("file:///android_asset/").toString();
                }
            });

            final CSSResolver cssResolver =
                    XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
            PdfWriterPipeline pdf = new PdfWriterPipeline(pdfDoc, writer);
            HtmlPipeline html = new HtmlPipeline(htmlContext, pdf);
            CssResolverPipeline css = new CssResolverPipeline(cssResolver, html);
            XMLWorker worker = new XMLWorker(css, true);
            XMLParser p = new XMLParser(worker);
            p.parse(new ByteArrayInputStream(data_Html.getBytes()));

            pdfDoc.close();

            customToast.showToast("PDF File generated and saved to your device", Toast.LENGTH_SHORT, 1);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog that shows the saved path; each of its buttons dismisses it first.
     */
    public static void showAlert(final Activity activity, final String filePath){
         final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_alert_dialog);
        dialog.setCancelable(false);
         Button btnViewPdf, btnCancel, btnOpenFolder;
        btnViewPdf = (Button) dialog.findViewById(R.id.btnViewPDF);
        btnOpenFolder = (Button) dialog.findViewById(R.id.btnOpenFolder);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView tvPdfPath = (TextView) dialog.findViewById(R.id.tvPdfPath);
        tvPdfPath.setText(filePath);


        btnViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                File file = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider", which must match the
                // provider declared in the app manifest, or getUriForFile throws. The content URI
                // lets the viewer read the file without direct access to the storage path.
                Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/pdf");
                // The read grant gives the receiving viewer permission to open the content URI;
                // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);

            }
        });
        btnOpenFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String folderPath = filePath.substring(0,filePath.lastIndexOf("/")+1);
                System.out.println("--folder path: "+folderPath);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Writes the current history to a new PDF under a "Smart Attendance" folder at the root of
     * external storage. The folder is created with mkdir, one level only, when it is missing. The
     * millisecond timestamp in the name gives each export its own file.
     */
    public void createPDFWithIText(ArrayList<HistoryBean> list){
        try {

            File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Smart Attendance");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }

            //Create time stamp
            long timeStamp = System.currentTimeMillis();

            //Create pdf file name
            String filePath =pdfFolder + "/SmartAttendance" + timeStamp + ".pdf";

            Document document = new Document();
            // The writer must be attached before open() so that content added afterwards is
            // streamed into the file.
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();
            addMetaData(document);
            addContent(document);



            document.close();
            // The alert is shown only after close(), so the path it offers points at a complete
            // file; on any exception the user gets a toast instead and no alert appears.
            showAlert(activity, filePath);



        } catch (Exception e) {
            e.printStackTrace();
            customToast.showToast("Could not save the file, please try again.", Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * Fixed document properties written into the PDF info dictionary; they are the same on every
     * export and don't depend on the user or the data.
     */
    public static void addMetaData(Document document) {
        document.addTitle("My first PDF");
        document.addSubject("Using iText");
        document.addKeywords("Java, PDF, iText");
        document.addAuthor("Alex Sample");
        document.addCreator("Alex Sample");
    }

    private static void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Title of the document", catFont));

        addEmptyLine(preface, 1);
        // Will create: Report generated by: _name, _date
        preface.add(new Paragraph(
                "Report generated by: " + System.getProperty("user.name") + ", "
                        + new Date(), smallBold));
        addEmptyLine(preface, 3);
        preface.add(new Paragraph(
                "This document describes something which is very important ",
                smallBold));

        addEmptyLine(preface, 8);

        preface.add(new Paragraph(
                "This document is a preliminary version and not subject to your license agreement or any other agreement with vendor.example ;-).",
                redFont));

        document.add(preface);
        // Start a new page
        document.newPage();
    }

    /**
     * Lays out the page in this order: logo, a bold greeting with the selected range or month,
     * then the table with the total. It reads historyBeens, totalDuration, the user from
     * SharedPrefsHelper and the radio state, so it must run after a successful fetch.
     */
    public void addContent(Document document) throws DocumentException, IOException {
        Paragraph content = new Paragraph();
        content.setFont(new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL));

        // addLogo catches its own errors, so a missing or unreadable asset only leaves the logo
        // out and the rest of the page is still written.
        addLogo(activity, document);

        String detailsStr = "\n"+"Dear " + sharedPrefsHelper.getUser().name+"\n";

        // Same mode choice as in generatePDF; if neither radio button is checked, the greeting
        // ends after the name.
        int selectRadioButton = rgMonthDate.getCheckedRadioButtonId();
        if(selectRadioButton == R.id.rbDate){
            detailsStr+="Your attendance details from "+btnHistoryFrom.getText().toString()+" to "
                    +btnHistoryTo.getText().toString();
        }else if (selectRadioButton == R.id.rbMonth){
            detailsStr+="Your attendance details for the month of "+btnHistoryMonth.getText().toString();
        }

        Font fotInb = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        document.add(new Paragraph(detailsStr+"\n\n",fotInb));
        // The table goes into the content paragraph, and that paragraph is added last so it
        // follows the greeting.
        createTable(content, historyBeens, totalDuration);
        document.add(content);
    }

    /**
     * Decodes the PNG asset to a Bitmap and re-encodes it to PNG bytes that iText's
     * Image.getInstance accepts. The quality argument has no effect for PNG, which is lossless.
     * scalePercent(70) draws the image at 70% of its natural size.
     */
    public static void addLogo(Activity activity, Document document){
        try {
            InputStream logoStream = activity.getAssets().open("sas_logo.png");
            Bitmap bitmap = BitmapFactory.decodeStream(logoStream);
            logoStream.close();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image myImg = Image.getInstance(stream.toByteArray());
            myImg.scalePercent(70);
               document.add(myImg);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a five-column, full-width table: S.No, Date, Check In, Check Out and Duration. Every
     * cell is 28 points high and centred both ways. addCell fills cells left to right and wraps
     * after every fifth cell, so each loop pass below makes exactly one row. An empty list gives
     * just the header and the footer.
     */
    public static void createTable(Paragraph subCatPart, ArrayList<HistoryBean> historyBeens, String totalDuration)
            throws BadElementException {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        PdfPCell c1 = new PdfPCell(new Phrase("S.No"));
        c1.setFixedHeight(28);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(c1);

        PdfPCell calenderHeaderCell = new PdfPCell(new Phrase("Date"));
        calenderHeaderCell.setFixedHeight(28f);
        calenderHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        calenderHeaderCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(calenderHeaderCell);

        PdfPCell checkInHeaderCell = new PdfPCell(new Phrase("Check In"));
        checkInHeaderCell.setFixedHeight(28f);
        checkInHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        checkInHeaderCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(checkInHeaderCell);

        PdfPCell checkOutHeaderCell = new PdfPCell(new Phrase("Check Out"));
        checkOutHeaderCell.setFixedHeight(28f);
        checkOutHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        checkOutHeaderCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(checkOutHeaderCell);

        PdfPCell durationHeaderCell = new PdfPCell(new Phrase("Duration"));
        durationHeaderCell.setFixedHeight(28f);
        durationHeaderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        durationHeaderCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(durationHeaderCell);

        // Marks the first row as a header, so iText repeats it at the top of every page the table
        // spans.
        table.setHeaderRows(1);


        // now create the cells and rows
        for(int i = 0; i < historyBeens.size(); i++) {
            // The serial number is 1-based to match the HTML export; the other cells show the
            // display strings already converted in fetchDataCallback.
            PdfPCell cell = new PdfPCell(new Phrase(""+(i + 1)));
            cell.setFixedHeight(28f);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(historyBeens.get(i).dateof));
            cell.setFixedHeight(28f);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(historyBeens.get(i).time_in));
            cell.setFixedHeight(28f);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(historyBeens.get(i).time_out));
            cell.setFixedHeight(28f);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(historyBeens.get(i).total_time_duration));
            cell.setFixedHeight(28f);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

        }

        //Footer


        PdfPCell footerCell = new PdfPCell(new Phrase("Total Attendance Duration:"));
        footerCell.setFixedHeight(28f);
        footerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        footerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        footerCell.setColspan(4);
        table.addCell(footerCell);

        footerCell = new PdfPCell(new Phrase(totalDuration));
        footerCell.setFixedHeight(28f);
        footerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        footerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        footerCell.setColspan(2);
        table.addCell(footerCell);


        subCatPart.add(table);



    }

    private static void createList(Section subCatPart) {
        List list = new List(true, false, 10);
        list.add(new ListItem("First point"));
        list.add(new ListItem("Second point"));
        list.add(new ListItem("Third point"));
        subCatPart.add(list);
    }

    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }



    /**
     * The order of the other button titles sets the indices checked in onOtherButtonClick: 0 is
     * "View PDF", 1 is "Generate File".
     */
    public void showActionSheet() {
        ActionSheet.createBuilder(activity, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("View PDF", "Generate File")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }


    /**
     * Nothing is held open while the sheet is showing, so there is nothing to release on dismiss.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 opens the HTML preview and index 1 writes the PDF file; any other index does
        // nothing.
        if (index == 0) {
            generatePDF(false);
        } else if (index == 1) {
            generatePDF(true);
        }

    }

    /**
     * Sends the attendance request for the current mode. If no radio button is checked, it falls
     * back to date mode. The reply arrives asynchronously in fetchDataCallback under the name
     * "getAttendance".
     */
    public void getHistory() {
        boolean isMonth = false;
        int selectedRadioId = rgMonthDate.getCheckedRadioButtonId();
        if (selectedRadioId == R.id.rbDate) {
            isMonth = false;
        } else if (selectedRadioId == R.id.rbMonth) {
            isMonth = true;
        }


        RequestParams params = new RequestParams();
        params.put("user_id", sharedPrefsHelper.getUser()._id);
        if (isMonth) {
            // The month tag splits on "/" into month and year parts; a tag without a "/" would
            // make the year index fail.
            String monthYear = btnHistoryMonth.getTag().toString();
            String[] monthYearArr = monthYear.split("/");
            params.put("month", monthYearArr[0]);
            params.put("year", monthYearArr[1]);
            params.put("type", "month");

        } else {
            // Date mode sends the yyyy-MM-dd tags, not the dd/MM/yyyy text shown on the buttons.
            params.put("date_from", btnHistoryFrom.getTag().toString());
            params.put("date_to", btnHistoryTo.getTag().toString());
            params.put("type", "date");
        }
        new ApiManager("getAttendance", "post", params, apiCallBack, activity).loadURL();
    }

    /**
     * Checks the range before fetching. The tags are parsed as yyyy-MM-dd, and a negative
     * compareTo means To is earlier than From, which puts an error on the To button and sends no
     * request. Equal dates compare as 0 and are allowed. A parse failure is only logged, with no
     * request and no change to the error.
     */
    public void updateHistory() {
        String dateFromStr = btnHistoryFrom.getTag().toString();
        String dateToStr = btnHistoryTo.getTag().toString();
        try {
            Date dateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(dateFromStr);
            Date dateTo = new SimpleDateFormat("yyyy-MM-dd").parse(dateToStr);
            int compare = dateTo.compareTo(dateFrom);
            System.out.println("-- compare: " + compare);
            if (compare < 0)
                btnHistoryTo.setError("To date cant't be less than from date");
            else {
                btnHistoryTo.setError(null);
                getHistory();
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        // Responses for other API names are ignored.
        if (apiName.equals("getAttendance")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // On a server error, the message goes to the snackbar and the no-data label, and
                // the list, totals and historyBeens from the previous response stay as they were.
                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("Error")) {
                    customSnakeBar.showToast(jsonObject.getString("msg"));
                    tvNoData.setText(jsonObject.getString("msg"));
                } else {

                    tvNoData.setText("");
                    // The accumulators are reset before summing so that repeated fetches don't add
                    // onto earlier totals.
                    totalHours = 0;
                    totalMinutes = 0;
                    // If "data" is missing, getJSONArray throws before historyBeens is replaced,
                    // and the outer catch shows the JSON error.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    historyBeens = new ArrayList<HistoryBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString throws for any missing key, so a single incomplete record
                        // aborts the whole response through the outer catch.
                        String _id = jsonArray.getJSONObject(i).getString("_id");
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
                            // Converts 24-hour "HH:mm" to 12-hour text, for example "14:05" to
                            // "02:05 PM". parse reads only as much as the pattern needs, so
                            // trailing seconds are ignored; if parsing fails, the raw server
                            // string is kept.
                            time_in = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(time_in));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A JSON null read with getString comes back as the text "null", so a
                        // check-in without a check-out shows "Remaining".
                        if(time_out.equalsIgnoreCase("null"))
                            time_out = "Remaining";
                        else {
                            try {
                                time_out = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(time_out));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // A zero duration shows "-" and adds nothing. Otherwise "HH:MM:SS" is
                        // split on ":", for example "08:45:10" becomes "08h, 45m" and adds 8 hours
                        // and 45 minutes to the sums; the seconds are dropped.
                        if (total_time_duration.equalsIgnoreCase("00:00:00"))
                            total_time_duration = "-";
                        else {
                            try {
                                String[] durationArr = total_time_duration.split(":");
                                total_time_duration = durationArr[0] + "h, " + durationArr[1] + "m";
                                totalHours += Integer.parseInt(durationArr[0]);
                                totalMinutes += Integer.parseInt(durationArr[1]);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // CONVERT TO dd/MM/yyyy dateof
                        try{
                            // The date is reformatted from yyyy-MM-dd to dd/MM/yyyy, the form
                            // initHistoryDetailDialog parses back; if parsing fails, the raw value
                            // is kept.
                            dateof = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dateof));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        ArrayList<BreakTimeBean> breakTimeBeens = new ArrayList<>();

                        // Breaks are paired by index, and the in-array drives the loop. A
                        // break-out that is missing or fails to parse shows "-", so an open break
                        // still gets a row.
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("breaks")) {
                            JSONArray breakTimeInArr = object.getJSONObject("breaks").getJSONArray("break_time_in");
                            JSONArray breakTimeOutArr = object.getJSONObject("breaks").getJSONArray("break_time_out");
                            for (int k = 0; k < breakTimeInArr.length(); k++) {
                                try{
                                    String breakIn = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(breakTimeInArr.getString(k)));
                                    String breakOut;
                                    try{
                                        breakOut = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(breakTimeOutArr.getString(k)));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        breakOut = "-";
                                    }
                                    breakTimeBeens.add(new BreakTimeBean(breakIn, breakOut));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // Fall back to the raw server values
                                    breakTimeBeens.add(new BreakTimeBean(breakTimeInArr.getString(k), breakTimeOutArr.getString(k)));
                                }

                            }
                        }
                        // The bean holds the converted display strings; total_time and the flat
                        // break fields pass through unchanged.
                        HistoryBean historyBean = new HistoryBean(_id, user_id, dateof, time_in, time_out, location, type, total_time,
                                break_time_in, break_time_out, total_time_duration, breakTimeBeens);
                        historyBeens.add(historyBean);
                    }
                    // A new adapter on each successful response, bound to the same list that the
                    // click handler indexes.
                    HistoryAdapter historyAdapter = new HistoryAdapter(activity, historyBeens);
                    lvHistory.setAdapter(historyAdapter);

                    // Minutes are folded into hours here; for example, 10 hours and 135 minutes
                    // give 2 extra hours and 15 minutes left, so "12h, 15m" is shown. totalTime
                    // keeps only the 12 whole hours for the required and remaining figures.
                    int extraHours = totalMinutes/60;
                    int leftMins = totalMinutes % 60;
                    totalDuration = (totalHours + extraHours) +"h, "+leftMins+"m";
                    tvTotalDuration.setText(totalDuration);
                    int totalTime = (totalHours+extraHours);

                    // equals(null) is true for JSONObject.NULL, so an explicit JSON null hides the
                    // bottom panel just as a missing key does.
                    if (jsonObject.has("report_settings")&&!jsonObject.get("report_settings").equals(null)){
                        JSONObject reportSetting = jsonObject.getJSONObject("report_settings");
                        findViewById(R.id.layBottom12).setVisibility(View.VISIBLE);
                        String job_hours = reportSetting.getString("job_hours");
                        String total_days = reportSetting.getString("total_days");

                        try {
                            // Required hours are job_hours times total_days; for example, 8 × 22
                            // gives 176, and with 12 hours worked the remaining figure is 164.
                            // Remaining goes negative once worked hours exceed the requirement. A
                            // non-numeric setting is only logged, and the panel stays visible with
                            // its previous text.
                            int totalHoursRequired = Integer.parseInt(job_hours) * Integer.parseInt(total_days);
                            tvRequiredHours.setText(totalHoursRequired + " Hours");
                            tvRemainingHours.setText((totalHoursRequired-totalTime)+ " Hours");
                        } catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                    else{
                        // Hidden until a response brings report settings again.
                        findViewById(R.id.layBottom12).setVisibility(View.GONE);

                    }
                }

            } catch (JSONException e) {
                // Any JSON failure leaves the list and totals on screen as they were and shows a
                // generic error.
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Builds a new detail dialog on every tap; it can't be dismissed by touching outside, only
     * through the close icon.
     */
    public void initHistoryDetailDialog(HistoryBean historyBean) {
        dialogDetails = new Dialog(activity);
        dialogDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetails.setContentView(R.layout.dialog_history_detail);
        dialogDetails.setCanceledOnTouchOutside(false);
        TextView tvDetailsDate, tvDetailsDay, tvDetailsWorkingHours,
                tvDetailsCheckin, tvDetailsCheckout, tvNoBreak;
        View ivClose;
        ListView lvBreaks;
        tvDetailsDate = (TextView) dialogDetails.findViewById(R.id.tvDetailsDate);
        tvDetailsDay = (TextView) dialogDetails.findViewById(R.id.tvDetailsDay);
        tvDetailsWorkingHours = (TextView) dialogDetails.findViewById(R.id.tvDetailsWorkingHours);
        lvBreaks = (ListView) dialogDetails.findViewById(R.id.lvBreaks);
        tvNoBreak = (TextView) dialogDetails.findViewById(R.id.tvNoBreak);

        LayoutInflater li = getLayoutInflater();
        ViewGroup headerView = (ViewGroup) li.inflate(R.layout.lay_in_out, lvBreaks, false);
        // The header is added before setAdapter, which older platform versions require. Passing
        // false for selectable keeps taps on the header from being treated as item clicks.
        lvBreaks.addHeaderView(headerView, null, false);

        tvDetailsCheckin = (TextView) dialogDetails.findViewById(R.id.tvDetailsCheckin);
        tvDetailsCheckout = (TextView) dialogDetails.findViewById(R.id.tvDetailsCheckout);
        ivClose = dialogDetails.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDetails.dismiss();
            }
        });
        tvDetailsWorkingHours.setText(historyBean.total_time_duration);
        tvDetailsCheckin.setText(historyBean.time_in);
        tvDetailsCheckout.setText(historyBean.time_out);
        try {
            // Parses the dd/MM/yyyy form stored by fetchDataCallback and shows the long date and
            // the weekday name in the default locale. If parsing fails, the raw date is shown and
            // the day label keeps its layout default.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(historyBean.dateof);
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat formatDay = new SimpleDateFormat("EEEE");
            String dateStr = format.format(date);
            String dayStr = formatDay.format(date);
            tvDetailsDate.setText(dateStr);
            tvDetailsDay.setText(dayStr);
        } catch (Exception e) {
            e.printStackTrace();
            tvDetailsDate.setText(historyBean.dateof);
        }
        // The no-break label shows only for an empty break list; the column header row stays
        // either way.
        if (historyBean.breakTimeBeens.isEmpty())
            tvNoBreak.setVisibility(View.VISIBLE);
        else
            tvNoBreak.setVisibility(View.GONE);

        lvBreaks.setAdapter(new BreakAdapter(activity, historyBean.breakTimeBeens));
        // A transparent window background lets the dialog layout draw its own shape.
        dialogDetails.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDetails.show();
    }


    /**
     * Back goes to ActivityHome through OpenActivity instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        openActivity.open(ActivityHome.class, true);
    }
}
