/*
 * Builds an iText document from the history list and writes it to a new file in the "Smart
 * Attendance" folder on external storage. The metadata, logo, table and final alert all come from
 * ActivityHistory's static helpers. The heading text is read from FragmentHistory's static month,
 * from and to buttons, chosen by its monthOrDate value. Any error while writing shows a toast
 * instead of the alert.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.app.sas_demo.ActivityHistory;
import com.app.sas_demo.model.HistoryBean;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes the History tab's attendance list as the same PDF report that ActivityHistory makes (the
 * user, the period, the table and the total), saved under external storage "Smart Attendance",
 * then shows where it was saved.
 */
public class GeneratePDF {

    Activity activity;
    ArrayList<HistoryBean> historyBeens;

    public GeneratePDF(Activity activity, ArrayList<HistoryBean> historyBeens) {
        this.activity = activity;
        this.historyBeens = historyBeens;
    }

    public void createPDFWithIText() {
        // Only a null list is refused here; an empty list goes on to build a report.
        if (historyBeens == null) {
            new CustomToast(activity).showToast("Can't generate the file as your attendance record is empty", Toast.LENGTH_SHORT, 0);
            return;
        }
        try {
            // mkdir creates only the last folder, which is enough here because the storage root
            // already exists.
            File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Smart Attendance");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }
            // The millisecond timestamp in the name keeps each export from overwriting an earlier
            // one.
            String filePath = pdfFolder + "/SmartAttendance" + System.currentTimeMillis() + ".pdf";

            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();
            ActivityHistory.addMetaData(document);
            ActivityHistory.addLogo(activity, document);

            String detailsStr = "\n" + "Dear " + SharedPrefsHelper.getInstance().getUser().name + "\n";
            // A monthOrDate of 1 reports a single month; any other value reports the from–to
            // range.
            if (FragmentHistory.monthOrDate == 1) {
                detailsStr += "Your attendance details for the month of " + FragmentHistory.btnHistoryMonth.getText().toString();
            } else {
                detailsStr += "Your attendance details from " + FragmentHistory.btnHistoryFrom.getText().toString() + " to "
                        + FragmentHistory.btnHistoryTo.getText().toString();
            }
            document.add(new Paragraph(detailsStr + "\n\n", new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));

            Paragraph content = new Paragraph();
            // totalDuration comes from FragmentHistory's static field, so it matches whatever that
            // tab last computed.
            ActivityHistory.createTable(content, historyBeens, FragmentHistory.totalDuration);
            document.add(content);
            // The document is closed before the alert, so the file is complete when the user is
            // told where it is.
            document.close();

            ActivityHistory.showAlert(activity, filePath);
        } catch (Exception e) {
            // Any failure, including a file that cannot be created, lands here and shows a toast.
            e.printStackTrace();
            new CustomToast(activity).showToast("Could not save the file, please try again.", Toast.LENGTH_SHORT, 0);
        }
    }
}
