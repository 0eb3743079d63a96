// Stand-in for the MonthYearPicker library (not served): the picker dialog. It shows the year with
// previous/next buttons and the twelve months as buttons; picking a month calls the listener with
// (year, month), month 0-based, and dismisses.
package com.github.dewinjm.monthyearpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class MonthYearPickerDialog extends Dialog {

    public interface OnDateSetListener {

        void onDateSet(int year, int monthOfYear);
    }

    private static final int SELECTED_COLOR = Color.rgb(0, 120, 215);
    private static final int NORMAL_COLOR = Color.rgb(235, 235, 235);

    private final int initialMonth;
    private final int initialYear;
    private final OnDateSetListener listener;
    private int year;
    private TextView tvYear;
    private final Button[] monthButtons = new Button[12];

    public MonthYearPickerDialog(Context context, int year, int month, OnDateSetListener listener) {
        super(context);
        this.initialYear = year;
        this.initialMonth = month;
        this.year = year;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout yearRow = new LinearLayout(context);
        yearRow.setOrientation(LinearLayout.HORIZONTAL);
        yearRow.setGravity(Gravity.CENTER_VERTICAL);
        Button btnPrevious = new Button(context);
        btnPrevious.setText("<");
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYear(year - 1);
            }
        });
        tvYear = new TextView(context);
        tvYear.setGravity(Gravity.CENTER);
        tvYear.setTextSize(22);
        tvYear.setTextColor(Color.BLACK);
        Button btnNext = new Button(context);
        btnNext.setText(">");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYear(year + 1);
            }
        });
        yearRow.addView(btnPrevious, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        yearRow.addView(tvYear, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        yearRow.addView(btnNext, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(yearRow);

        String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        LinearLayout monthRow = null;
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                monthRow = new LinearLayout(context);
                monthRow.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(monthRow);
            }
            final int month = i;
            Button button = new Button(context);
            button.setText(monthNames[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateSet(year, month);
                    }
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            monthRow.addView(button, lp);
            monthButtons[i] = button;
        }

        Button btnCancel = new Button(context);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(btnCancel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setYear(year);
    }

    private void setYear(int year) {
        this.year = year;
        tvYear.setText(String.valueOf(year));
        for (int i = 0; i < 12; i++) {
            boolean selected = year == initialYear && i == initialMonth;
            monthButtons[i].setBackgroundColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            monthButtons[i].setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
