package org.selmeno.mypath.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import org.selmeno.mypath.framework.ChoosewellActivity;

/**
 * A text box that holds a date: a tap opens a date picker, and the picked date is stored and
 * shown before the listener hears of it.
 */
public class DateSelector extends Textbox implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private ChoosewellActivity mActivity;

	private Date mDate;

	private DatePickerDialog.OnDateSetListener mListener;

	public DateSelector(Context context) {
		this(context, null);
	}

	public DateSelector(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DateSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The date is only picked, never typed.
		this.setFocusable(false);
		this.setOnClickListener(this);
	}

	public void setActivity(ChoosewellActivity activity) {
		this.mActivity = activity;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		this.mListener = listener;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public void setDateAndFormattedString(Date date) {
		this.setDate(date);
		// For a non-null date this needs setActivity first, since the short form comes from the
		// activity.
		this.setText(date == null ? "" : mActivity.getShortDate(date));
	}

	@Override
	public void onClick(View v) {
		// The picker starts on the stored date, or on today when there is none.
		Calendar calendar = Calendar.getInstance();
		if (mDate != null)
			calendar.setTime(mDate);

		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes unchanged. The
		// dialog also needs the activity set.
		new DatePickerDialog(mActivity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time of day, so the stored date is midnight of the picked day, not the
		// picked day at the current hour.
		calendar.clear();
		calendar.set(year, month, day);
		// The date is stored and shown before the listener runs, so the listener can read it or
		// reset it.
		this.setDateAndFormattedString(calendar.getTime());

		if (mListener != null)
			mListener.onDateSet(view, year, month, day);
	}
}
