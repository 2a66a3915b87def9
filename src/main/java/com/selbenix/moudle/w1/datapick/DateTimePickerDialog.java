/*
 * Shows a dialog of scroll wheels for picking a year, month, day, hour, minute, second, a number
 * or an item from a list, with the visible wheels chosen by pickerType. Each show(value) parses
 * value into a Calendar, presets the wheels from it, and hides the wheels the type doesn't use.
 * While the dialog is open, changes to the year or month wheels rebuild the day wheel so it always
 * has the right number of days. Confirm reads the selected items, formats them with the type's
 * pattern and passes the text to OnDateSetListener. Cancel, or a dismissal without a confirmed
 * result, reports the value the dialog was shown with. Setters for list items, number range and
 * labels are only read inside show, so they must be called before it.
 */
package com.selbenix.moudle.w1.datapick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Wraps one Android Dialog that is built once in the constructor and can be shown again and again
 * through show(value).
 */
public class DateTimePickerDialog {

	private Context context;
		
	private Dialog dialog;
	
	private View dialogView;
	
	private Button confirmButton;
	
	private Button cancelButton;
	
	private OnDateSetListener dateSetListener;

	private DateWheelView yearWheel;
	
	private DateWheelView monthWheel;
	
	private DateWheelView dayWheel;
	
	private DateWheelView hourWheel;
	
	private DateWheelView minuteWheel;
	
	private DateWheelView secondWheel;
	
	private DateWheelView numberWheel;
	
	private DateWheelView otherOneWheel;
	
	private DateWheelView otherTwoWheel;
	
	private DateWheelView otherThreeWheel;
	
	/**
	 * Picks the wheel layout and output pattern: 1 yyyy, 2 yyyy-MM, 3 yyyy-MM-dd, 4 yyyy-MM-dd
	 * HH:mm, 5 list item, 6 HH:mm, 7 HH:mm:ss, 8 number, 9 mm:ss.
	 */
	public int pickerType = 0;
	
	/**
	 * True between scroll start and scroll finish, so changingListener skips the many steps of one
	 * fling and the day wheel is rebuilt once when scrolling ends.
	 */
	private boolean scrolling = false;
	
	/**
	 * Empty until confirm stores the formatted selection; the dismiss listener treats empty as
	 * "nothing chosen" and reports a cancellation.
	 */
	private String result = "";
	
	/**
	 * The text the dialog was shown with; it presets the wheels and is handed back unchanged on
	 * cancel.
	 */
	private String value = "";
	
	private String title;
	
	/**
	 * Replaced by the screen width minus 20 pixels before it is given to the layout.
	 */
	private int dialogWidth = 440;
	
	//设置滚轮最小值,默认为1
	private int minValue = 1;
	
	//设置滚轮最大值,默认为10
	private int maxValue = 10;
	
	//设置滚轮的标签
	private String label = " ";
	
	//自定义的滚轮
	private List<String> otherItems = new ArrayList<String>();
	
	private String otherLabel = "";
	
	/**
	 * Attached to the year, month and number wheels in setupWheel.
	 */
	private OnDateScrollingListener scrollingListener = new OnDateScrollingListener() {

		@Override
		public void onScrollingStarted(DateWheelView wheel) {
			scrolling = true;
		}

		@Override
		public void onScrollingFinished(DateWheelView wheel) {
			scrolling = false;
			updateDayWheel();
		}
	};
	
	/**
	 * Rebuilds the day wheel on each value change that doesn't happen during a scroll, such as a
	 * tap that moves the wheel one step.
	 */
	private OnDateChangingListener changingListener = new OnDateChangingListener() {

		@Override
		public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
			if (!scrolling) {
				updateDayWheel();
			}
		}
	};
	
	/**
	 * onDateSelected receives the formatted selection; onDateCancelled receives the value passed
	 * to the constructor or to the last show.
	 */
	public interface OnDateSetListener {

		public void onDateSelected(String result);

		public void onDateCancelled(String value);

	}
	
	/**
	 * Builds the dialog at once, but the wheels get adapters and positions only when show is
	 * called.
	 */
	public DateTimePickerDialog(Context context, String value, int type) {

		this.context = context;   
		pickerType = type;
		this.value = value;
		// The title must be set before initDialog, which copies it into the title view.
		title = context.getResources().getString(R.string.please_choose_time);
		initDialog();
	}

	/**
	 * 初始化dialog
	 */
	public void initDialog() {

		// Calling initDialog again makes a new Dialog and view and binds the listeners to them
		// afresh.
		dialog = new Dialog(context, R.style.pickerDialog);
		dialogView = View.inflate(context, R.layout.layout_date_time, null);
		confirmButton = (Button) dialogView.findViewById(R.id.btnok);
		
		TextView tv = (TextView)dialogView.findViewById(R.id.title);
		tv.setText(getTitle());
		
		cancelButton = (Button) dialogView.findViewById(R.id.btncancel);
		
		yearWheel = (DateWheelView) dialogView.findViewById(R.id.year);
		monthWheel = (DateWheelView) dialogView.findViewById(R.id.month);
		dayWheel = (DateWheelView) dialogView.findViewById(R.id.day);
		hourWheel = (DateWheelView) dialogView.findViewById(R.id.hour);
		minuteWheel = (DateWheelView) dialogView.findViewById(R.id.minute);
		secondWheel = (DateWheelView) dialogView.findViewById(R.id.seconds);
		numberWheel = (DateWheelView) dialogView.findViewById(R.id.number);
		
		otherOneWheel = (DateWheelView) dialogView.findViewById(R.id.otherone);
		otherThreeWheel = (DateWheelView) dialogView.findViewById(R.id.otherthree);
		otherTwoWheel = (DateWheelView) dialogView.findViewById(R.id.othertwo);
		
		updateDialogWidth();
		// Width comes from updateDialogWidth just above; a 1080-pixel-wide screen gives 1060.
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		// A touch outside dismisses the dialog, which reaches the dismiss listener and reports a
		// cancellation when nothing was confirmed.
		dialog.setCanceledOnTouchOutside(true);
		// Must run after the dialog exists, because the dismiss listener is set on it.
		bindListeners();
	}

	/**
	 * The recomputed width only reaches the layout when initDialog passes it to addContentView.
	 */
	private void updateDialogWidth() {

		DisplayMetrics display = context.getResources().getDisplayMetrics();
		dialogWidth = display.widthPixels - 20;
	}

	/**
	 * The wheels are configured again on every show, so a new value is applied each time the
	 * dialog opens; the result of an earlier confirm is cleared.
	 */
	public void show(String value) {

		// Stored before configureWheels, which reads it to preset the wheels.
		this.value = value;
		// Starts each showing with no result, so a dismissal without confirm counts as a cancel.
		clearResult();
		if (dialog == null) {
			initDialog();   
		}
		updateDialogWidth();
		configureWheels();
		dialog.show();
	}

	/**
	 * Dismissing here also runs the dismiss listener, which reports a cancellation when nothing
	 * was confirmed.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 根据类型初始化滚轮并隐藏不需要的滚轮
	 */
	private void configureWheels() {
		// An empty value presets the wheels to the current time; otherwise parseCalendar is used,
		// which also falls back to now. For type 4, "2015-05-13 12:01" puts the year wheel at
		// index 115, month at 4 and day at 12.
		Calendar calendar = null;
		if (StringUtils.isEmpty(value)) {
			calendar = Calendar.getInstance();
		} else {
			calendar = parseCalendar(value, pickerType);
		}

		// Wheels a case does not touch keep the visibility the layout or an earlier show gave
		// them.
		switch (pickerType) {
			case 1://yyyy
				setupWheel(R.id.year, calendar);
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 2://yyyy-MM
				setupWheel(R.id.year, calendar);
				setupWheel(R.id.month, calendar);
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 3://yyyy-MM-dd
				// Year and month are set up before day, because the day wheel's length is read
				// from their selected items.
				setupWheel(R.id.year, calendar);
				setupWheel(R.id.month, calendar);
				setupWheel(R.id.day, calendar);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 4://yyyy-MM-dd HH:mm
				setupWheel(R.id.year, calendar);
				setupWheel(R.id.month, calendar);
				setupWheel(R.id.day, calendar);
				setupWheel(R.id.hour, calendar);
				setupWheel(R.id.minute, calendar);
				numberWheel.setVisibility(View.GONE);
				break;
			case 5://Other
				// The list wheel is not positioned from value; it keeps whatever index it has.
				setupWheel(R.id.otherone, calendar);
				otherOneWheel.setVisibility(View.VISIBLE);
				yearWheel.setVisibility(View.GONE);
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 6://HH:mm
				setupWheel(R.id.hour, calendar);
				setupWheel(R.id.minute, calendar);
				monthWheel.setVisibility(View.GONE);
				yearWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 7://HH:mm:ss
				setupWheel(R.id.hour, calendar);
				setupWheel(R.id.minute, calendar);
				setupWheel(R.id.seconds, calendar);
				monthWheel.setVisibility(View.GONE);
				yearWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			case 8://Number
				// The number wheel always starts at its first item, minValue, whatever value
				// holds.
				setupWheel(R.id.number, calendar);
				numberWheel.setVisibility(View.VISIBLE);
				yearWheel.setVisibility(View.GONE);
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				secondWheel.setVisibility(View.GONE);
				yearWheel.setVisibility(View.GONE);
				break;
			case 9://mm:ss
				setupWheel(R.id.minute, calendar);
				setupWheel(R.id.seconds, calendar);
				monthWheel.setVisibility(View.GONE);
				yearWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				numberWheel.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Fields the type doesn't pick keep fixed defaults so the Calendar is complete. Type 6 with 14
	 * and "30" selected sets 2012-12-12 14:30:00 (month 12 becomes 11, December), and the "HH:mm"
	 * pattern yields "14:30".
	 */
	private String buildResult() {
		String returnValue = "";
		int year = 2012;
		int month = 12;
		int day = 12;
		int hour = 11;
		int minute = 12;
		int seconds = 0;
		String format = "";
		Calendar calendar = Calendar.getInstance();
		switch (pickerType) {
			case 1:
				year = Integer.parseInt(getSelectedYear());
				format = "yyyy";
				break;
			case 2:
				year = Integer.parseInt(getSelectedYear());
				month = Integer.parseInt(getSelectedMonth());
				format = "yyyy-MM";
				break;
			case 3:
				year = Integer.parseInt(getSelectedYear());
				month = Integer.parseInt(getSelectedMonth());
				day = Integer.parseInt(getSelectedDay());
				format = "yyyy-MM-dd";
				break;
			case 4:
				year = Integer.parseInt(getSelectedYear());
				month = Integer.parseInt(getSelectedMonth());
				day = Integer.parseInt(getSelectedDay());
				hour = Integer.parseInt(getSelectedHour());
				minute = Integer.parseInt(getSelectedMinute());
				format = "yyyy-MM-dd HH:mm";
				break;
			case 5:
				// List and number types return the wheel text as it is, with no date formatting.
				return getSelectedOther();
			case 6:
				hour = Integer.parseInt(getSelectedHour());
				minute = Integer.parseInt(getSelectedMinute());
				format = "HH:mm";
				break;
			case 7:
				hour = Integer.parseInt(getSelectedHour());
				minute = Integer.parseInt(getSelectedMinute());
				seconds = Integer.parseInt(getSelectedSecond());
				format = "HH:mm:ss";
				break;
			case 8:
				return getSelectedNumber();
			case 9:
				minute = Integer.parseInt(getSelectedMinute());
				seconds = Integer.parseInt(getSelectedSecond());
				format = "mm:ss";
				break;
			default:
				break; 
		}
		// Calendar months are zero-based while the month wheel shows 1 to 12.
		month--;
		calendar.set(year, month, day, hour, minute, seconds);
		long timeStamp = calendar.getTimeInMillis();
		// The time goes through a millisecond string and back to a Date, both in the default time
		// zone; a failure there gives an empty result.
		returnValue = formatTime(String.valueOf(timeStamp), pickerType, format);
		return returnValue;//2015-05-13 12:01
	}
	
	/**
	 * Each index is the value's offset from the adapter's first item: year 2015 is index 115 of
	 * 1900..2100, month index equals Calendar.MONTH, day is the day of month minus 1, and hour,
	 * minute and second equal their values.
	 */
	private void setupWheel(int id, Calendar calendar) {

		DateWheelView wheel = findWheel(id);
		switch (id) {
		case R.id.year:
			NumericWheelAdapter yearAdapter = new NumericWheelAdapter(1900, 2100);
			wheel.setAdapter(yearAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.YEAR) - 1900);
			wheel.setLabel(context.getResources().getString(R.string.year));
			// Only year, month and number wheels get listeners; their changes drive the rebuild of
			// the day wheel.
			wheel.addDateChangingListener(changingListener);
			wheel.addDateScrollingListener(scrollingListener);
			break;

		case R.id.month:
			NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
			wheel.setAdapter(monthAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.MONTH));
			wheel.setLabel(context.getResources().getString(R.string.month));
			wheel.addDateChangingListener(changingListener);
			wheel.addDateScrollingListener(scrollingListener);
			break;

		case R.id.day:
			// The day count comes from the wheels, not the Calendar, so the year and month wheels
			// must already be set up.
			NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1,
					getDaysInMonth(getSelectedYear(), getSelectedMonth()));
			wheel.setAdapter(dayAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			wheel.setLabel(context.getResources().getString(R.string.day));
			break;

		case R.id.hour:
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
			wheel.setAdapter(hourAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.HOUR_OF_DAY));
			wheel.setLabel(context.getResources().getString(R.string.hour));
			break;

		case R.id.minute:
			NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59,
					"%02d");
			wheel.setAdapter(minuteAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.MINUTE));
			wheel.setLabel(context.getResources().getString(R.string.minute));
			break;
		case R.id.seconds:
			NumericWheelAdapter secondAdapter = new NumericWheelAdapter(0, 59,
					"%02d");
			wheel.setAdapter(secondAdapter);
			wheel.setCurrentChooseItem(calendar.get(Calendar.SECOND));
			wheel.setLabel(context.getResources().getString(R.string.second));
			break;
		case R.id.number:
			NumericWheelAdapter numberAdapter = new NumericWheelAdapter(getMinValue(), getMaxValue());
			wheel.setAdapter(numberAdapter);
			wheel.setCurrentChooseItem(0);
			wheel.setLabel(getLabel());
			wheel.addDateChangingListener(changingListener);
			wheel.addDateScrollingListener(scrollingListener);
			break;
		case R.id.otherone:
			ListWheelAdapter listAdapter = new ListWheelAdapter(getOtherItems());
			wheel.setAdapter(listAdapter);
			wheel.setLabel(getOtherLabel());
			break;
		}
		// Every configured wheel wraps from its last item back to its first.
		wheel.setCyclic(true);
		wheel.setInterpolator(
				new AnticipateOvershootInterpolator(), true);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is stored before dismissing, so the dismiss listener sees it
				// non-empty and does not also report a cancellation.
				result = buildResult();
				dialog.dismiss();

				if (dateSetListener != null) {
					dateSetListener.onDateSelected(result);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide() does not trigger the dismiss listener, so this click reports the
				// cancellation only once.
				clearResult();
				dialog.hide();

				if (dateSetListener != null) {
					dateSetListener.onDateCancelled(value);
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Handles dismissals that came from neither button, such as a touch outside the
				// dialog.
				if (StringUtils.isEmpty(result)) {
					clearResult();
					if (dateSetListener != null) {
						dateSetListener.onDateCancelled(value);
					}
				}
			}
		});
	}

	/**
	 * Only types 3 and 4 show a day wheel. With the 31st selected (index 30) and the month moved
	 * to April (30 days), 30 <= 30 so the day resets to the 1st; with the 30th (index 29) the
	 * selection is kept.
	 */
	private void updateDayWheel() {
		switch (pickerType) {
		case 3:
		case 4:
			DateWheelView wheel = findWheel(R.id.day);
			wheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(
					getSelectedYear(), getSelectedMonth())));
			// When the stored index is past the new month's last day, the selection falls back to
			// the first day; otherwise the same index is applied again to the new adapter.
			if (getDaysInMonth(getSelectedYear(), getSelectedMonth()) <= findWheel(
					R.id.day).getCurrentItem()) {
				findWheel(R.id.day).setCurrentChooseItem(0);
			} else {
				findWheel(R.id.day).setCurrentChooseItem(
						findWheel(R.id.day).getCurrentItem());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Views are looked up by id on each call instead of using the fields set in initDialog.
	 */
	private DateWheelView findWheel(int id) {

		return (DateWheelView) dialogView.findViewById(id);
	}

	/**
	 * The day is set to 1 before any field is read, so today's date cannot carry over into the
	 * next month; rolling DATE by -1 then wraps to the month's last day without changing month.
	 * "2016", "2" gives 29. Text that isn't a number throws NumberFormatException.
	 */
	public int getDaysInMonth(String year, String month) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year.trim()));
		calendar.set(Calendar.MONTH, Integer.parseInt(month.trim()) - 1);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}

	/**
	 * Returns the adapter's text at the current index, for example "2015" for index 115; the other
	 * getSelected methods work the same way on their wheels.
	 */
	public String getSelectedYear() {

		DateWheelView wheel = findWheel(R.id.year);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedMonth() {

		DateWheelView wheel = findWheel(R.id.month);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedDay() {

		DateWheelView wheel = findWheel(R.id.day);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedHour() {

		DateWheelView wheel = findWheel(R.id.hour);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedMinute() {

		DateWheelView wheel = findWheel(R.id.minute);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedSecond() {

		DateWheelView wheel = findWheel(R.id.seconds);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	public String getSelectedNumber() {

		DateWheelView wheel = findWheel(R.id.number);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}
	
	public String getSelectedOther() {

		DateWheelView other = findWheel(R.id.otherone);
		return other.getAdapter().getItem(other.getCurrentItem());
	}

	public void clearResult() {

		result = "";
	}

	/**
	 * Only types 1 to 4 have a pattern; for the other types, and when parsing fails, the current
	 * time is returned.
	 */
	public static Calendar parseCalendar(String value, int type) {

		String format = "";
		switch (type) {
		case 1:
			format = "yyyy";
			break;
		case 2:
			format = "yyyy-MM";
			break;
		case 3:
			format = "yyyy-MM-dd";
			break;
		case 4:
			format = "yyyy-MM-dd HH:mm";
			break;
		default:
			break;
		}
		Calendar calendar = Calendar.getInstance();

		if (!StringUtils.isEmpty(format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			java.util.Date date = null;
			try {
				date = sdf.parse(value);
				calendar.setTime(date);
			} catch (ParseException e) {
			}
		}
		
		return calendar;
	}
	
	/**
	 * Any exception, such as a non-numeric timeStamp, gives an empty string.
	 */
	public String formatTime(String timeStamp, int type, String format) {
		String returnValue = "";
		try {
			long time = Long.parseLong(timeStamp);
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			returnValue = sdf.format(date);
		} catch (Exception e) {
		}
		return returnValue;
	}

	public void setOnDateSetListener(OnDateSetListener dateSetListener) {

		this.dateSetListener = dateSetListener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The constructor always creates dialogView, so a new title is shown at once.
	 */
	public void setTitle(String title) {
		this.title = title;
		if(dialogView != null){
			TextView tv = (TextView)dialogView.findViewById(R.id.title);
			tv.setText(getTitle());
		}
	}

	public List<String> getOtherItems() {
		return otherItems;
	}

	/**
	 * Read only when show configures the list wheel, so set it before calling show; setOtherLabel,
	 * setMinValue, setMaxValue and setLabel work the same way.
	 */
	public void setOtherItems(List<String> otherItems) {
		this.otherItems = otherItems;
	}

	public String getOtherLabel() {
		return otherLabel;
	}

	public void setOtherLabel(String otherLabel) {
		this.otherLabel = otherLabel;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
}
