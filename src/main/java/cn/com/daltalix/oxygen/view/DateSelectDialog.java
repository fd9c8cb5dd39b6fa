package cn.com.daltalix.oxygen.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Start and end date picker for the custom chart range. Both dates show as yyyy-MM-dd (the end
 * is today and the start a week earlier until changed); tapping one opens a DatePickerDialog.
 * The confirm button hands itself to the listener, which checks the range and cancels the dialog.
 */
public class DateSelectDialog extends Dialog {

    public interface OnConfirmListener {
        void onClick(View v);
    }

    private final OnConfirmListener listener;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public DateSelectDialog(Context context, OnConfirmListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_date_select);
        TextView startDate = (TextView) findViewById(R.id.tv_start_date);
        TextView endDate = (TextView) findViewById(R.id.tv_end_date);
        Calendar day = Calendar.getInstance();
        endDate.setText(format.format(day.getTime()));
        day.add(Calendar.DAY_OF_MONTH, -7);
        startDate.setText(format.format(day.getTime()));
        startDate.setOnClickListener(v -> pickDate((TextView) v));
        endDate.setOnClickListener(v -> pickDate((TextView) v));
        findViewById(R.id.chart_confirm).setOnClickListener(v -> listener.onClick(v));
    }

    /** Opens a picker on the date the view shows and writes the chosen date back to it. */
    private void pickDate(final TextView dateView) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(format.parse(dateView.getText().toString()));
        } catch (java.text.ParseException e) {
            // keeps today
        }
        new DatePickerDialog(getContext(), (picker, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            dateView.setText(format.format(day.getTime()));
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }
}
