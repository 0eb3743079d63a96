/*
 * Tests for the salary calculator dialog opened from the home menu. The test seeds attendance days
 * with HistoryTest helpers and sets ali's salary on the backend, then waits for the salary to
 * reach the phone's preferences before opening the dialog. figures joins the six result TextViews
 * with " | ", so each state can be checked with one string. The expected values are derived from
 * the seeded times, first for the current month and then for March picked through the month
 * button.
 */
package com.app.sas_demo;

import static com.app.sas_demo.HistoryTest.MARCH;
import static com.app.sas_demo.HistoryTest.addDay;
import static com.app.sas_demo.HistoryTest.pickMonth;
import static com.app.sas_demo.HistoryTest.text;
import static com.app.sas_demo.HistoryTest.workingDays;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.time.YearMonth;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SalaryCalculatorTest extends AppTestBase {

    /** Days required, required hours, given hours, remaining hours, gross and take-home pay. */
    static String figures(View dialog) {
        return text(dialog, R.id.tvDaysReq) + " | " + text(dialog, R.id.tvRequiredHours) + " | " + text(dialog, R.id.tvGivenHours)
                + " | " + text(dialog, R.id.tvHoursRemaining) + " | " + text(dialog, R.id.tvGrossSalery)
                + " | " + text(dialog, R.id.tvTakeHomeSallery);
    }

    @Test
    public void homeMenuOpensTheCalculatorForThisMonthAndAnotherMonthCanBePicked() {
        YearMonth now = YearMonth.now();
        addDay(backend, now.atDay(1), "09:00:00", "17:30:00", "13:00:00", "13:30:00");
        addDay(backend, now.atDay(2), "09:15:00", "16:00:00");
        addDay(backend, MARCH.atDay(3), "08:00:00", "18:10:00");
        // The salary is changed while holding backend's monitor, so the write cannot interleave
        // with any other code synchronized on the same object.
        synchronized (backend) {
            backend.users.get(0).salary = "44000";
        }
        ActivityHome home = signIn("ali", "ali123");
        // The calculator reads the salary from preferences, so the dialog is opened only after
        // "employee_salary" holds 44000.
        idleUntil(() -> SharedPrefsHelper.getInstance().get("employee_salary", "").equals("44000"));

        shadowOf(home).clickMenuItem(R.id.action_salary_calc);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // "-" is the placeholder shown until the figures have been computed.
        idleUntil(() -> !text(dialog, R.id.tvTakeHomeSallery).equals("-"));
        // Required hours are 8 per working day. For a month with 22 working days that is 176
        // hours.
        int days = workingDays(now), required = 8 * days;
        // 09:00–17:30 minus the half hour 13:00–13:30 is 8h, plus 09:15–16:00 is 6h45m, giving
        // 14h, 45m. Pay and remaining hours use whole hours only: with 176 required, 44000 / 176 *
        // 14 = 3500.00. Locale.US keeps the decimal point a dot.
        assertEquals(days + " | " + required + " Hours | 14h, 45m | " + (required - 14) + " Hours | 44000 | "
                + String.format(java.util.Locale.US, "%.2f", 44000.0 / required * 14), figures(dialog));

        dialog.findViewById(R.id.btnHistoryMonth).performClick();
        pickMonth(home, now.getYear() - MARCH.getYear(), "Mar");
        // March's single day, 08:00–18:10, gives 10h, 10m. The dialog is ready once that value
        // shows.
        idleUntil(() -> text(dialog, R.id.tvGivenHours).equals("10h, 10m"));
        days = workingDays(MARCH);
        required = 8 * days;
        assertEquals(days + " | " + required + " Hours | 10h, 10m | " + (required - 10) + " Hours | 44000 | "
                + String.format(java.util.Locale.US, "%.2f", 44000.0 / required * 10), figures(dialog));
        // Once a month is picked, the button shows its full month name and year.
        assertEquals("March " + MARCH.getYear(), text(dialog, R.id.btnHistoryMonth));
    }
}
