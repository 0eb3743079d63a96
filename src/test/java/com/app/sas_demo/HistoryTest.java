/*
 * Seeds the backend with attendance days for user 1 and drives the history tab through its month
 * view, date-range view and a day's detail dialog. Month and date picks go through the picker
 * fragments, whose buttons are found by their text. List rows are built straight from the adapter
 * and read as one line. The checks cover hours worked net of breaks, month totals against eight
 * hours per weekday, the cached reply offline, refusal of an end before the start, a time-zone
 * edge at month end and the details dialog.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import backend.BackendServer;
import com.app.sas_demo.sas_new.ActivityHome;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HistoryTest extends AppTestBase {

    /** March of last year: a full month in the past, whatever today is. */
    static final YearMonth MARCH = YearMonth.of(LocalDate.now().getYear() - 1, 3);
    /**
     * This is the list's date format: the fifth of March shows as 05/03 followed by the year.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Stores a day's check-in row for ali (out null while open) and its breaks, and returns it. */
    static BackendServer.Attendance addDay(BackendServer backend, LocalDate date, String in, String out, String... breakInOut) {
        // The row and its breaks are added under the backend's lock, as every other backend access
        // in these tests is.
        synchronized (backend) {
            BackendServer.Attendance a = new BackendServer.Attendance();
            // Ids come from the list size, so the first day added gets d0 and its breaks d0b0 and
            // d0b2.
            a.id = "d" + backend.attendance.size();
            a.userId = "1";
            a.dateof = date.toString();
            a.type = "checking";
            a.timeIn = in;
            a.timeOut = out;
            backend.attendance.add(a);
            // Break arguments are read as start and end pairs: 13:00:00 and 13:30:00 make one
            // break row on the same date.
            for (int i = 0; i < breakInOut.length; i += 2) {
                BackendServer.Attendance b = new BackendServer.Attendance();
                b.id = a.id + "b" + i;
                b.userId = "1";
                b.dateof = a.dateof;
                b.type = "break";
                b.timeIn = breakInOut[i];
                b.timeOut = breakInOut[i + 1];
                backend.attendance.add(b);
            }
            return a;
        }
    }

    /** The server's required days: Monday to Friday. */
    static int workingDays(YearMonth month) {
        // Counts Monday to Friday (day-of-week values 1 to 5); a 31-day month starting on a Monday
        // has 23.
        int days = 0;
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
            days += d.getDayOfWeek().getValue() < 6 ? 1 : 0;
        }
        return days;
    }

    /**
     * Searches depth-first for the first button whose text equals the given text, returning null
     * when none matches.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Idles first so a fragment just shown has been added, then returns the first fragment of the
     * type, failing the test when there is none.
     */
    static <T extends DialogFragment> T dialogFragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static void pickMonth(FragmentActivity activity, int yearsBack, String month) {
        Dialog picker = dialogFragment(activity, com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment.class).getDialog();
        // Each tap on < moves the picker back one year before the month button is tapped.
        for (int i = 0; i < yearsBack; i++) {
            button(picker.getWindow().getDecorView(), "<").performClick();
        }
        button(picker.getWindow().getDecorView(), month).performClick();
    }

    static void pickDate(FragmentActivity activity, Button button, LocalDate date) {
        button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) dialogFragment(activity, com.app.sas_demo.util.DatePickerFragment.class).getDialog();
        // DatePickerDialog months are 0-based, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button delivers the date to the app, and the idle lets the reload it
        // triggers start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view from the adapter without attaching it to the list, so rows off screen
     * can be read too, and joins its four fields with spaces.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tvAttendanceDate) + " " + text(row, R.id.tvCheckinT) + " " + text(row, R.id.tvChekoutT)
                + " " + text(row, R.id.tvWorkHrs);
    }

    /**
     * Makes an empty RGB PNG of the given size, so the details dialog's photos can be told apart
     * by width.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Stores a photo in the backend under its name, as an upload would, so the details dialog can
     * fetch it.
     */
    void upload(String name, byte[] bytes) {
        BackendServer.StoredFile f = new BackendServer.StoredFile();
        f.name = name;
        f.contentType = "image/png";
        f.bytes = bytes;
        synchronized (backend) {
            backend.uploads.put(name, f);
        }
    }

    ActivityHome openHistoryTab() {
        ActivityHome home = signIn("ali", "ali123");
        home.findViewById(R.id.tvTabHistory).performClick();
        idle();
        return home;
    }

    @Test
    public void historyByMonthListsStoredDaysWithTotalsAndIsCachedForOffline() {
        // d1 has a 30-minute break, d2 is still open and d3 has none.
        LocalDate d1 = MARCH.atDay(3), d2 = MARCH.atDay(4), d3 = MARCH.atDay(5);
        addDay(backend, d1, "09:00:00", "17:30:00", "13:00:00", "13:30:00");
        addDay(backend, d2, "10:00:00", null);
        addDay(backend, d3, "09:15:00", "16:00:00");
        ActivityHome home = openHistoryTab();
        View tab = home.fragmentHistory.getView();
        ListView list = tab.findViewById(R.id.lvHistory);
        // this month has no rows: the server's error is shown
        idleUntil(() -> text(tab, R.id.tvNoData).startsWith("No attendance found"));
        assertEquals(0, list.getAdapter().getCount());

        tab.findViewById(R.id.btnHistoryMonth).performClick();
        pickMonth(home, 1, "Mar");
        // Rows run newest first. d3, 09:15 to 16:00, is 6h45m; d1, 09:00 to 17:30 less its
        // 30-minute break, is 8h00m; the open d2 shows Remaining and no hours.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(d3.format(DMY) + " 09:15 AM 04:00 PM 06h, 45m", row(list, 0));
        assertEquals(d2.format(DMY) + " 10:00 AM Remaining -", row(list, 1));
        assertEquals(d1.format(DMY) + " 09:00 AM 05:30 PM 08h, 00m", row(list, 2));
        // The total is 8h00m + 6h45m = 14h45m, and the remaining hours subtract only the 14 whole
        // hours from eight per weekday.
        assertEquals("14h, 45m", text(tab, R.id.tvTotalDuration));
        int required = 8 * workingDays(MARCH);
        assertEquals(required + " Hours", text(tab, R.id.tvRequiredHours));
        assertEquals(required - 14 + " Hours", text(tab, R.id.tvRemainingHours));
        assertEquals("", text(tab, R.id.tvNoData));

        // offline, the tab shows the cached month reply (the server's rows are gone meanwhile)
        synchronized (backend) {
            // With the server rows cleared, rows that still show can only come from the cache.
            backend.attendance.clear();
        }
        // Dropping the active network sends the app down its offline path, and the tab switch
        // reloads the history tab.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tvTabHome).performClick();
        home.findViewById(R.id.tvTabHistory).performClick();
        idle();
        View offline = home.fragmentHistory.getView();
        ListView cached = offline.findViewById(R.id.lvHistory);
        // Waits 300 ms of real time before reading the cached list once.
        waitReal(300);
        assertEquals(3, cached.getAdapter().getCount());
        assertEquals("14h, 45m", text(offline, R.id.tvTotalDuration));
        assertEquals(View.GONE, offline.findViewById(R.id.layNoInternet).getVisibility());

        // online again, an "Error" reply clears the list, the totals and the cache
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // April has no rows, so the server answers with an error.
        offline.findViewById(R.id.btnHistoryMonth).performClick();
        pickMonth(home, 1, "Apr");
        idleUntil(() -> cached.getAdapter().getCount() == 0);
        assertTrue(text(offline, R.id.tvNoData).startsWith("No attendance found for April"));
        assertEquals("-", text(offline, R.id.tvTotalDuration));
        assertEquals("-", text(offline, R.id.tvRemainingHours));
        // The cached month reply must be an empty string; the default x would come back only if
        // the key were missing.
        assertEquals("", com.app.sas_demo.util.SharedPrefsHelper.getInstance().get("all_attendance_data", "x"));
    }

    @Test
    public void aMonthPickedOnTheLastDaysOfAMonthIsTheMonthPicked() {
        ActivityHome home = openHistoryTab();
        Button month = home.fragmentHistory.getView().findViewById(R.id.btnHistoryMonth);
        // The button's tag holds MM/yyyy, and its year is kept to check that the pick stays in
        // that year.
        String year = month.getTag().toString().split("/")[1];
        TimeZone zone = TimeZone.getDefault();
        // a clock that reads the 30th or the 31st: the zone's offset moves today by up to 16 days
        for (int days = 1; Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 30; days++) {
            // The offset is days/2 whole days, signed by parity, so days 1 to 5 try 0, -1, +1, -2
            // and +2 days, stopping at the first zone whose today is the 30th or the 31st.
            TimeZone.setDefault(new SimpleTimeZone((days % 2 == 0 ? -1 : 1) * (days / 2) * 86_400_000, "Shifted"));
        }
        try {
            month.performClick();
            pickMonth(home, 0, "Feb");
        } finally {
            TimeZone.setDefault(zone);
        }
        // Both the label and the tag must name February of the same year, even on a 30th or 31st,
        // days that February lacks.
        assertEquals("February " + year, month.getText().toString());
        assertEquals("02/" + year, month.getTag());
    }

    static int width(ImageView view) {
        // -1 marks a view with no drawable yet, so the wait keeps polling.
        return view.getDrawable() == null ? -1 : view.getDrawable().getIntrinsicWidth();
    }

    static void waitReal(long millis) {
        // Polls until the wall clock, not the scheduler's clock, passes the deadline, giving
        // background work real time to run.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void historyByDateRangeReloadsOnEachPickAndRefusesAnEndBeforeTheStart() {
        LocalDate d1 = MARCH.atDay(3), d2 = MARCH.atDay(4), d3 = MARCH.atDay(5);
        addDay(backend, d1, "09:00:00", "17:30:00", "13:00:00", "13:30:00");
        addDay(backend, d2, "10:00:00", "12:20:00");
        addDay(backend, d3, "09:15:00", "16:00:00");
        ActivityHome home = openHistoryTab();
        View tab = home.fragmentHistory.getView();
        ListView list = tab.findViewById(R.id.lvHistory);
        // The date mode shows its pickers and first loads the last seven days.
        tab.findViewById(R.id.layHistoryByDate).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layDatePickers).getVisibility());
        // the last seven days hold nothing
        idleUntil(() -> text(tab, R.id.tvNoData).startsWith("No attendance found for " + LocalDate.now().minusDays(7)));

        pickDate(home, tab.findViewById(R.id.btnHistoryFrom), d1);
        // From d1 on, with the default end, all three March days are listed.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        pickDate(home, tab.findViewById(R.id.btnHistoryTo), d2);
        // Ending at d2 drops d3: d1's 8h00m plus d2's 10:00 to 12:20, or 2h20m, gives 10h20m.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("10h, 20m", text(tab, R.id.tvHistoryTotalHr));
        assertEquals(d1.format(DMY) + " " + d2.format(DMY), text(tab, R.id.btnHistoryFrom) + " " + text(tab, R.id.btnHistoryTo));

        Button to = tab.findViewById(R.id.btnHistoryTo);
        // An end before the start is flagged on the button with the app's own text, and no reload
        // follows, so half a second later the two rows and the total are unchanged.
        pickDate(home, to, d1.minusDays(1));
        assertEquals("To date cant't be less than from date", to.getError().toString());
        waitReal(500);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("10h, 20m", text(tab, R.id.tvHistoryTotalHr));
    }

    @Test
    public void tappingADayShowsItsDetailsPhotosBreaksAndBothMarkers() throws Exception {
        // The first day of this month is used, so both seeded days fall in the month the tab loads
        // by default.
        LocalDate d1 = YearMonth.now().atDay(1);
        // Two breaks of 30 and 10 minutes: 8h30m worked less 40m gives the 07h, 50m shown.
        BackendServer.Attendance day = addDay(backend, d1, "09:00:00", "17:30:00", "13:00:00", "13:30:00", "15:00:00", "15:10:00");
        addDay(backend, d1.plusDays(1), "10:00:00", null);
        day.userIp = "10.0.0.5";
        day.userIpOut = "10.0.0.6";
        day.device = "Pixel 4";
        day.deviceOut = "Pixel 5";
        day.locationCheckin = "25.3756,68.3491";
        day.locationCheckout = "25.3801,68.3502";
        day.checkInImage = "checkin_1_7.png";
        day.checkOutImage = "checkout_1_8.png";
        upload("checkin_1_7.png", png(40, 30));
        upload("checkout_1_8.png", png(60, 45));
        ActivityHome home = openHistoryTab();
        ListView list = home.fragmentHistory.getView().findViewById(R.id.lvHistory);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 is d1, because the list runs newest first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog.getWindow().getDecorView();
        assertEquals(d1.format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy")), text(v, R.id.tvDetailsDate));
        assertEquals("07h, 50m", text(v, R.id.tvDetailsWorkingHours));
        assertEquals("09:00 AM", text(v, R.id.tvDetailsCheckin));
        assertEquals("05:30 PM", text(v, R.id.tvDetailsCheckout));
        assertEquals("Check-in IP : 10.0.0.5\nCheck-out IP : 10.0.0.6", text(v, R.id.tvDetailsIP));
        assertEquals("Check-in Device : Pixel 4\nCheck-out Device : Pixel 5", text(v, R.id.tvDetailsDevice));
        ListView breaks = v.findViewById(R.id.lvBreaks);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvBreaksLbl).getVisibility());
        // expanded inside the scroll view, the breaks list lays out every row
        assertEquals(2, breaks.getChildCount());
        View breakRow = breaks.getChildAt(1);
        assertEquals("03:00 PM 03:10 PM 0h, 10m", text(breakRow, R.id.tvBreakIn) + " " + text(breakRow, R.id.tvBreakOut)
                + " " + text(breakRow, R.id.tvBreakDuration));

        ImageView in = v.findViewById(R.id.ivDetailsCheckin), out = v.findViewById(R.id.ivDetailsCheckout);
        // Widths of 40 and 60 pixels tell the check-in and check-out photos apart.
        idleUntil(() -> width(in) == 40 && width(out) == 60);

        idleUntil(() -> mapText(home).contains("\nCheck-out - "));
        // Coordinates show with six decimals, so 25.3756 appears as 25.375600.
        assertTrue(mapText(home), mapText(home).matches("Map\nCheck-in - .*: 25.375600, .*\nCheck-out - .*, 68.350200\nCamera.*"));

        // closed, the dialog gives its map back, so the open day's details can be shown next
        v.findViewById(R.id.layDismiss).performClick();
        idle();
        // Position 0 is the open day, which has no check-out, breaks or stored location.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        View next = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Remaining -", text(next, R.id.tvDetailsCheckout) + " " + text(next, R.id.tvDetailsWorkingHours));
        assertEquals(View.GONE, next.findViewById(R.id.tvBreaksLbl).getVisibility());
        // The open day's check-out marker line must carry 25.375643 rather than the first day's
        // 25.375600.
        idleUntil(() -> mapText(home).matches("(?s).*\nCheck-out - [^\n]*: 25.375643, .*"));
    }
}
