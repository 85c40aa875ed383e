/*
 * Lets the user pick a date with three spinner-style pickers for year, month and day, then passes
 * it to a listener when the positive button is pressed. A single Calendar holds the current
 * choice; each picker's change listener writes into it and then rebuilds the pickers below it, so
 * the day range always matches the chosen month and year. Changing the year resets to January 1
 * and changing the month resets to day 1, which keeps day values that don't fit the new month from
 * rolling over. Time-of-day fields from the starting date are kept and returned unchanged.
 */
package cn.fenvotor.zhantu.ui.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;

public class CRMDatePickerDialogFragment extends BaseDialogFragment {

	static int YEAR_START = 1950;
	/**
	 * Read once when the class loads, so it stays fixed while the process lives.
	 */
	static int YEAR_END = Calendar.getInstance().get(Calendar.YEAR);

	OnDateSelectListener mListener;
	Calendar mCalendar = Calendar.getInstance();

	NumberPicker mYearPicker;
	NumberPicker mMonthPicker;
	NumberPicker mDayPicker;

	/**
	 * A null date leaves the calendar at the current moment.
	 */
	public CRMDatePickerDialogFragment(Activity activity, Date date) {
		super(activity, R.layout.dialog_crm_date_select);
		if (date != null) {
			mCalendar.setTime(date);
		}
	}

	public void setOnDateSelectListener(OnDateSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void initViews(View layout) {

		mYearPicker = (NumberPicker) layout.findViewById(R.id.year_picker);
		mMonthPicker = (NumberPicker) layout.findViewById(R.id.month_picker);
		mDayPicker = (NumberPicker) layout.findViewById(R.id.day_picker);

		// 初始化
		displayYear();
		displayMonth();
		displayDay();

		// 添加响应
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 年变化了需要针对月和日进行区别
				mCalendar.set(newVal, 0, 1);
				displayMonth();
				displayDay();
			}
		});
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 月变化之后，需要针对日进行限定
				mCalendar.set(mCalendar.get(Calendar.YEAR), newVal, 1);
				displayDay();
			}
		});
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Safe without clamping because displayDay limits the picker to the current
				// month's length.
				mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
			}
		});

		// 取消事件
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					// The returned Date holds the chosen day with whatever hour and minute the
					// calendar started with.
					mListener.onSelect(mCalendar.getTime());
				}
			}
		});
	}

	private void displayYear() {
		// 1950 to the current year inclusive, e.g. 77 entries in 2026.
		int size = YEAR_END - YEAR_START + 1;
		String[] yearArr = new String[size];
		for (int i = YEAR_START; i <= YEAR_END; i++) {
			yearArr[i - YEAR_START] = String.valueOf(i);
		}
		// The labels are cleared before the range changes so the picker never reads an old array
		// that is shorter than the new range.
		mYearPicker.setDisplayedValues(null);
		mYearPicker.setMinValue(YEAR_START);
		mYearPicker.setMaxValue(YEAR_END);
		mYearPicker.setDisplayedValues(yearArr);
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
		// A year outside the range shows clamped; the date takes the year shown.
		mCalendar.set(Calendar.YEAR, mYearPicker.getValue());
	}

	private void displayMonth() {
		String[] monthArr = new String[12];
		for (int i = 0; i < 12; i++) {
			monthArr[i] = String.valueOf((i + 1)) + "月";
		}

		mMonthPicker.setDisplayedValues(null);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setDisplayedValues(monthArr);
		// Calendar months are zero-based, so picker values 0-11 map straight to Calendar.MONTH
		// while the labels show 1-12.
		mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
	}

	private void displayDay() {
		// The actual month length for the calendar's year, for example 29 for February in a leap
		// year and 28 otherwise.
		int size = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] dayArr = new String[size];
		for (int i = 0; i < size; i++) {
			dayArr[i] = String.valueOf((i + 1));
		}
		mDayPicker.setDisplayedValues(null);
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(size);
		mDayPicker.setDisplayedValues(dayArr);
		mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	public interface OnDateSelectListener {
		public void onSelect(Date date);
	}
}
