/*
 * Robolectric tests for attendance reports in PDF form, made from the home screen's history tab
 * and from the legacy ActivityHistory and ActivityHistory2 screens. Days are seeded on the fake
 * backend with HistoryTest.addDay. The tests wait for the list to fill, press the report button,
 * and read the file named by the open-file dialog through openedPdfText. That helper also checks
 * that "View" sends a PDF view intent through the app's FileProvider and extracts the text with
 * iText. The legacy screen's HTML preview is read from the WebView's last loaded data.
 */
package com.app.sas_demo;

import static com.app.sas_demo.HistoryTest.DMY;
import static com.app.sas_demo.HistoryTest.addDay;
import static com.app.sas_demo.HistoryTest.button;
import static com.app.sas_demo.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.app.sas_demo.sas_new.ActivityHome;
import com.baoyz.actionsheet.ActionSheet;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PdfReportTest extends AppTestBase {

    /** The PDF the open-file dialog names: its text, after "View" asked to open it through the FileProvider. */
    static String openedPdfText(Activity activity) throws Exception {
        // The dialog's path label names the written file, which must exist inside a folder called
        // "Smart Attendance". The path is used as the assertion message.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        File file = new File(text(dialog, R.id.tvPdfPath));
        assertTrue(file.getPath(), file.isFile() && file.getParentFile().getName().equals("Smart Attendance"));
        dialog.findViewById(R.id.btnViewPDF).performClick();
        // The view intent must ask to open a PDF through the app's FileProvider, and its URI path
        // must end with the file's name.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(activity.getPackageName() + ".fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(file.getName()));
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, and each page's text is followed by a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    @Test
    public void historyTabPdfButtonWritesTheListedRowsAndTotal() throws Exception {
        // Using the first of the month keeps both seeded days inside the current month that the
        // tab lists.
        LocalDate day = LocalDate.now().withDayOfMonth(1);
        // 09:00 to 17:30 is 8h 30m, and the 13:00 to 13:30 break leaves 8h 00m. The next day has
        // only a check-in, shows "Remaining -" and adds nothing to the 8h, 0m total.
        addDay(backend, day, "09:00:00", "17:30:00", "13:00:00", "13:30:00");
        addDay(backend, day.plusDays(1), "08:30:00", null);
        ActivityHome home = signIn("ali", "ali123");
        home.findViewById(R.id.tvTabHistory).performClick();
        idle();
        View tab = home.fragmentHistory.getView();
        ListView list = tab.findViewById(R.id.lvHistory);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        tab.findViewById(R.id.btnHistoryPDF).performClick();
        idle();
        String pdf = openedPdfText(home);
        assertTrue(pdf, pdf.contains("Dear Ali Raza"));
        // The report names the same month that the tab's month button shows.
        assertTrue(pdf, pdf.contains("for the month of " + text(tab, R.id.btnHistoryMonth)));
        assertTrue(pdf, pdf.contains(day.format(DMY) + " 09:00 AM 05:30 PM 08h, 00m"));
        assertTrue(pdf, pdf.contains(day.plusDays(1).format(DMY) + " 08:30 AM Remaining -"));
        assertTrue(pdf, pdf.contains("Total Attendance Duration: 8h, 0m"));
    }

    @Test
    public void aReportAskedForBeforeAnyListArrivedLeavesNoSpinnerOnScreen() {
        signIn("ali", "ali123");
        ActivityHistory2 history = start(ActivityHistory2.class);
        // the week has no attendance: the server's error comes back and no list is made
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        history.findViewById(R.id.ivPDF).performClick();
        button(HistoryTest.dialogFragment(history, ActionSheet.class).getView(), "View PDF").performClick();
        idle();
        // After asking for the report, the last shown dialog must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void legacyHistoryActionSheetShowsTheFilledTemplateAndGeneratesTheFile() throws Exception {
        // Two days ago falls inside the legacy screen's range, which runs from seven days ago to
        // today.
        LocalDate day = LocalDate.now().minusDays(2);
        addDay(backend, day, "09:00:00", "17:15:00");
        signIn("ali", "ali123");
        ActivityHistory history = start(ActivityHistory.class);
        ListView list = history.findViewById(R.id.lvHistory);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        history.findViewById(R.id.ivPDF).performClick();
        idle();
        ActionSheet sheet = HistoryTest.dialogFragment(history, ActionSheet.class);
        button(sheet.getView(), "View PDF").performClick();
        idle();
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        String html = shadowOf(webView).getLastLoadData().data;
        assertTrue(html, html.contains("Dear Ali Raza,"));
        assertTrue(html, html.contains("from " + LocalDate.now().minusDays(7).format(DMY) + " to " + LocalDate.now().format(DMY)));
        // 09:00 to 17:15 with no break gives 08h, 15m, which is also the total.
        assertTrue(html, html.contains("<td>1</td>\n<td>" + day.format(DMY) + "</td>\n<td>09:00 AM</td>\n<td>05:15 PM</td>\n<td>08h, 15m</td>"));
        assertTrue(html, html.contains("<td class=\"total\">8h, 15m</td>"));

        history.findViewById(R.id.ivPDF).performClick();
        // The action sheet is opened again because picking "View PDF" closed it; "Generate File"
        // then writes the file read below.
        button(HistoryTest.dialogFragment(history, ActionSheet.class).getView(), "Generate File").performClick();
        idle();
        String pdf = openedPdfText(history);
        assertTrue(pdf, pdf.contains("Your attendance details from " + LocalDate.now().minusDays(7).format(DMY)));
        assertTrue(pdf, pdf.contains("1 " + day.format(DMY) + " 09:00 AM 05:15 PM 08h, 15m"));
        assertTrue(pdf, pdf.contains("Total Attendance Duration: 8h, 15m"));
    }
}
