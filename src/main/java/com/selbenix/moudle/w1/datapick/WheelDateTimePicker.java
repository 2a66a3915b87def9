/*
 * Shows a dialog of scrolling wheels that picks a year, year-month, date, date-time, time, a
 * number or a list item, and returns the choice as a string. The constructor stores the type and
 * initial value, and init inflates the layout and binds the buttons. show parses the initial value
 * with parseCalendar, gives the wheels for the current pickerType their adapters and start
 * positions, and hides the rest. On OK, getFormattedValue reads each wheel's current item and
 * formats it. Changes to the year or month wheel rebuild the day wheel through the shared
 * scrolling flag. Closing without a selection hands the initial value back through onDateCancel.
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
 * 时间选择器
 */
public class WheelDateTimePicker {

	private Context context;
	private String title;
	private Dialog dialog; // 弹出dialog
	private View dialogView; // dialog上面显示的view
	private OnDateSetListener dateSetListener; // 设置监听事件

	private Button okButton; // 确定按钮
	private Button cancelButton; // 取消按钮

	private DateWheelView yearWheel; // 年滚轮
	private DateWheelView monthWheel; // 月滚轮
	private DateWheelView dayWheel; // 日滚轮
	private DateWheelView hourWheel; // 时滚轮
	private DateWheelView minuteWheel; // 分滚轮
	private DateWheelView secondsWheel; // 秒滚轮
	private DateWheelView numberWheel; // 数字滚轮

	private DateWheelView otherOneWheel; // 其他1
	private DateWheelView otherTwoWheel; // 其他2
	private DateWheelView otherThreeWheel; // 其他3

	/**
	 * Set while a wheel is being dragged, so changeListener skips the day refresh until
	 * onScrollingFinished runs it once.
	 */
	private boolean scrolling = false; // 滚动状态标志
	/**
	 * Read by updateWheelVisibility, getFormattedValue and refreshDayWheel to choose the wheels,
	 * the output pattern and whether the day wheel is refreshed.
	 */
	public int pickerType = 0; // 选择器类型标志：1:年 2:年月 3:年月日 4:年月日时分 5:其他 6:时分 7:时分秒 8:数字

	/**
	 * selectedValue：点击确定时选中的值，取消时清空；
	 * initialValue：外部传入的初始值，取消时原样返回给外部
	 */
	private String selectedValue = "";
	private String initialValue = "";

	/**
	 * Replaced by computeDialogWidth before the dialog is first laid out, so this starting value
	 * is never used for layout.
	 */
	private int dialogWidth = 440; // dialog宽度

	private String label = ""; // 数字滚轮的标签值
	private int minValue = 1; // 数字滚轮最小值
	private int maxValue = 10; // 数字滚轮最大值
	private List<String> items = new ArrayList<String>(); // 其他选项1对应项
	private String otherLabel = ""; // 其他选项的标签值

	// 滚动监听
	private OnDateScrollingListener scrollListener = new OnDateScrollingListener() {
		@Override
		public void onScrollingStarted(DateWheelView wheel) {
			scrolling = true;
		}

		// A finished drag always rebuilds the day wheel, because changes made during the drag were
		// skipped.
		@Override
		public void onScrollingFinished(DateWheelView wheel) {
			scrolling = false;
			refreshDayWheel();
		}
	};

	// 滚轮监听器
	private OnDateChangingListener changeListener = new OnDateChangingListener() {
		@Override
		public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
			if (!scrolling) { // 不在滚动过程中时才刷新
				refreshDayWheel();
			}
		}
	};

	/**
	 * For types 1 to 4, dateValue should match that type's pattern, otherwise the wheels start at
	 * the current time.
	 */
	public WheelDateTimePicker(Context context, String dateValue, int type) {
		this.context = context;
		pickerType = type;
		initialValue = dateValue;
		title = context.getResources().getString(R.string.please_choose_time);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		dialog = new Dialog(context, R.style.pickerDialog);
		dialogView = View.inflate(context, R.layout.layout_date_time, null);
		okButton = (Button) dialogView.findViewById(R.id.btnok);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		tvTitle.setText(getTitle());
		cancelButton = (Button) dialogView.findViewById(R.id.btncancel);
		yearWheel = (DateWheelView) dialogView.findViewById(R.id.year);
		monthWheel = (DateWheelView) dialogView.findViewById(R.id.month);
		dayWheel = (DateWheelView) dialogView.findViewById(R.id.day);
		hourWheel = (DateWheelView) dialogView.findViewById(R.id.hour);
		minuteWheel = (DateWheelView) dialogView.findViewById(R.id.minute);
		secondsWheel = (DateWheelView) dialogView.findViewById(R.id.seconds);
		numberWheel = (DateWheelView) dialogView.findViewById(R.id.number);
		otherOneWheel = (DateWheelView) dialogView.findViewById(R.id.otherone);
		otherThreeWheel = (DateWheelView) dialogView.findViewById(R.id.otherthree);
		otherTwoWheel = (DateWheelView) dialogView.findViewById(R.id.othertwo);
		computeDialogWidth();
		// The width is in pixels, taken from computeDialogWidth just above, so the metrics must be
		// read before this call.
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.FILL_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		// Runs last because it needs the buttons and the dialog created above.
		bindListeners();
	}

	/**
	 * 设置dialog的宽
	 */
	private void computeDialogWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a 1080 px wide display gives a 1060 px dialog.
		dialogWidth = dm.widthPixels - 20;
	}

	/**
	 * 显示dialog
	 */
	public void show(String dateValue) {
		// Replaces the value from the constructor, so each show can start from a different date.
		initialValue = dateValue;
		// Clears the value from an earlier OK, so the dismiss listener again treats closing
		// without OK as a cancel.
		clearSelectedValue();
		if (dialog == null) {
			init();
		}
		// A visible dialog is closed before its wheels are set up again.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		computeDialogWidth();
		updateWheelVisibility(); // 更新滚轮可见性
		dialog.show();
	}

	/**
	 * 隐藏dialog
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void updateWheelVisibility() {
		Calendar calendar;
		// An empty initial value starts the wheels at the current date and time.
		if (StringUtils.isEmpty(initialValue)) {
			calendar = Calendar.getInstance();
		} else {
			calendar = parseCalendar(initialValue, pickerType);
		}
		switch (pickerType) {
		case 1: // yyyy
			// Year and month are set up before day in every case, because the day wheel's length
			// is read from their current items.
			setupWheel(R.id.year, calendar);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 2: // yyyy-MM
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 3: // yyyy-MM-dd
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			setupWheel(R.id.day, calendar);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 4: // yyyy-MM-dd HH:mm
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			setupWheel(R.id.day, calendar);
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			numberWheel.setVisibility(View.GONE);
			break;
		case 5:
			// Type 5 shows only the list wheel, filled from items with otherLabel as its label.
			setupWheel(R.id.otherone, calendar);
			otherOneWheel.setVisibility(View.VISIBLE);
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 6: // HH:mm
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			monthWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 7: // HH:mm:ss
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			setupWheel(R.id.seconds, calendar);
			monthWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 8:
			// Type 8 shows only the number wheel, ranging from minValue to maxValue and starting
			// at minValue.
			setupWheel(R.id.number, calendar);
			numberWheel.setVisibility(View.VISIBLE);
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondsWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the result from the wheels for the current pickerType; types 5 and 8 return the
	 * wheel's item text directly.
	 */
	private String getFormattedValue() {
		String format = "";
		Calendar calendar = Calendar.getInstance();
		// These fill the calendar fields that the current type has no wheel for; the output
		// pattern leaves them out, so they do not show in the result.
		int year = 2012;
		int month = 12;
		int day = 12;
		int hour = 11;
		int minute = 12;
		int seconds = 0;
		switch (pickerType) {
		case 1: // yyyy
			format = "yyyy";
			year = Integer.parseInt(getYearValue());
			break;
		case 2: // yyyy-MM
			format = "yyyy-MM";
			year = Integer.parseInt(getYearValue());
			month = Integer.parseInt(getMonthValue());
			break;
		case 3: // yyyy-MM-dd
			format = "yyyy-MM-dd";
			year = Integer.parseInt(getYearValue());
			month = Integer.parseInt(getMonthValue());
			day = Integer.parseInt(getDayValue());
			break;
		case 4: // yyyy-MM-dd HH:mm
			format = "yyyy-MM-dd HH:mm";
			year = Integer.parseInt(getYearValue());
			month = Integer.parseInt(getMonthValue());
			day = Integer.parseInt(getDayValue());
			hour = Integer.parseInt(getHourValue());
			minute = Integer.parseInt(getMinuteValue());
			break;
		case 5:
			return findWheel(R.id.otherone).getAdapter().getItem(findWheel(R.id.otherone).getCurrentItem());
		case 6: // HH:mm
			format = "HH:mm";
			hour = Integer.parseInt(getHourValue());
			minute = Integer.parseInt(getMinuteValue());
			break;
		case 7: // HH:mm:ss
			format = "HH:mm:ss";
			hour = Integer.parseInt(getHourValue());
			minute = Integer.parseInt(getMinuteValue());
			seconds = Integer.parseInt(getSecondValue());
			break;
		case 8: // 数字
			return getNumberValue();
		default:
			break;
		}
		// Calendar months count from 0, so the wheel's 1 to 12 is shifted. For example, type 3
		// with wheels at 2024, 02, 29 sets (2024, 1, 29, 11, 12, 0), and the pattern "yyyy-MM-dd"
		// gives "2024-02-29".
		calendar.set(year, month - 1, day, hour, minute, seconds);
		// The calendar is turned into milliseconds, then formatted with the chosen pattern; a
		// failure in formatTime yields an empty string.
		return (formatTime(String.valueOf(calendar.getTimeInMillis()), pickerType, format));
	}

	/**
	 * 设置滚轮的显示值
	 * @param wheelId 滚轮标识
	 * @param calendar 用于设置的日期，主要针对年月日
	 */
	private void setupWheel(int wheelId, Calendar calendar) {
		// The wheel is found again by id, so this works with whichever layout is currently
		// inflated.
		DateWheelView wheel = findWheel(wheelId);
		switch (wheelId) {
		case R.id.year:
			wheel.setAdapter(new NumericWheelAdapter(1900, 2100));
			// The adapter's first item is 1900, so the index is the year minus 1900; 2024 gives
			// index 124.
			wheel.setCurrentChooseItem(calendar.get(Calendar.YEAR) - 1900);
			wheel.setLabel(context.getResources().getString(R.string.year));
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		case R.id.month:
			wheel.setAdapter(new NumericWheelAdapter(1, 12));
			// Calendar.MONTH counts from 0, which matches the index in the 1 to 12 adapter; March
			// is 2 and shows "3".
			wheel.setCurrentChooseItem(calendar.get(Calendar.MONTH));
			wheel.setLabel(context.getResources().getString(R.string.month));
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		case R.id.day:
			// The day count comes from the year and month wheels' current items, not from
			// calendar, so those wheels must already hold their adapters.
			wheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(getYearValue(), getMonthValue())));
			wheel.setLabel(context.getResources().getString(R.string.day));
			wheel.setCurrentChooseItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			break;
		case R.id.hour:
			wheel.setAdapter(new NumericWheelAdapter(0, 23));
			wheel.setLabel(context.getResources().getString(R.string.hour));
			// Hour, minute and second always start at the first item, whatever time calendar
			// holds.
			wheel.setCurrentChooseItem(0);
			break;
		case R.id.minute:
			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.minute));
			wheel.setCurrentChooseItem(0);
			break;
		case R.id.otherone:
			wheel.setAdapter(new ListWheelAdapter(getItems()));
			wheel.setLabel(getOtherLabel());
			break;
		case R.id.seconds: // 秒滚轮
			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.second));
			wheel.setCurrentChooseItem(0);
			break;
		case R.id.number:
			wheel.setAdapter(new NumericWheelAdapter(getMinValue(), getMaxValue()));
			wheel.setCurrentChooseItem(0);
			wheel.setLabel(getLabel());
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		default:
			break;
		}
		// Every wheel set up here wraps around, so scrolling past the last item returns to the
		// first.
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator(), true);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		// selectedValue is set before dismiss, so the dismiss listener sees a value and does not
		// report a cancel.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectedValue = getFormattedValue();
				dialog.dismiss();
				if (dateSetListener != null) {
					dateSetListener.onDateSet(selectedValue);
				}
			}
		});
		// Clearing first means a dismissal never carries an earlier value; the listener gets the
		// value passed to show or the constructor.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearSelectedValue();
				dialog.dismiss();
				if (dateSetListener != null) {
					dateSetListener.onDateCancel(initialValue);
				}
			}
		});
		// Any dismissal that happens while selectedValue is empty, such as a touch outside,
		// reports the initial value through onDateCancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (StringUtils.isEmpty(selectedValue)) {
					clearSelectedValue();
					if (dateSetListener != null) {
						dateSetListener.onDateCancel(initialValue);
					}
				}
			}
		});
	}

	/**
	 * 当年月改变时，监听刷新日滚轮
	 */
	private void refreshDayWheel() {
		// Only types 3 and 4 show a day wheel, so the other types need no refresh.
		switch (pickerType) {
		case 3:// yyyy-MM-dd
		case 4: // yyyy-MM-dd HH:mm
			findWheel(R.id.day).setAdapter(new NumericWheelAdapter(1, getDaysInMonth(getYearValue(), getMonthValue())));
			// The index counts from 0, so an index at or beyond the new day count points past the
			// month's end. For example, the 31st (index 30) in a 30-day month resets to the 1st.
			if (getDaysInMonth(getYearValue(), getMonthValue()) <= findWheel(R.id.day).getCurrentItem()) {
				findWheel(R.id.day).setCurrentChooseItem(0);
			} else {
				// The same index is applied again after the adapter was replaced, so the selected
				// day stays put when it still exists.
				findWheel(R.id.day).setCurrentChooseItem(findWheel(R.id.day).getCurrentItem());
			}
			break;
		}
	}

	/**
	 * 根据id找到view
	 * @param wheelId 滚轮ID，用于代表每一个滚轮
	 * @return 返回对应滚轮id的view
	 */
	private DateWheelView findWheel(int wheelId) {
		return (DateWheelView) dialogView.findViewById(wheelId);
	}

	/**
	 * 查询当前月份有多少天
	 * @param year yyyy
	 * @param month MM
	 * @return 返回当前月份的天数
	 */
	public int getDaysInMonth(String year, String month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year.trim()));
		calendar.set(Calendar.MONTH, Integer.parseInt(month.trim()) - 1);
		calendar.set(Calendar.DATE, 1);
		// Rolling day 1 back by one wraps to the last day of the same month without changing the
		// month. "2024","2" gives 29 and "2023","2" gives 28. Input that is not a number throws
		// NumberFormatException.
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * Each getter returns the wheel adapter's text at the current index; the caller parses it as
	 * needed.
	 */
	public String getYearValue() {
		return findWheel(R.id.year).getAdapter().getItem(findWheel(R.id.year).getCurrentItem());
	}

	public String getMonthValue() {
		return findWheel(R.id.month).getAdapter().getItem(findWheel(R.id.month).getCurrentItem());
	}

	public String getDayValue() {
		return findWheel(R.id.day).getAdapter().getItem(findWheel(R.id.day).getCurrentItem());
	}

	public String getHourValue() {
		return findWheel(R.id.hour).getAdapter().getItem(findWheel(R.id.hour).getCurrentItem());
	}

	public String getMinuteValue() {
		return findWheel(R.id.minute).getAdapter().getItem(findWheel(R.id.minute).getCurrentItem());
	}

	public String getSecondValue() {
		return findWheel(R.id.seconds).getAdapter().getItem(findWheel(R.id.seconds).getCurrentItem());
	}
	
	public String getNumberValue() {
		return findWheel(R.id.number).getAdapter().getItem(findWheel(R.id.number).getCurrentItem());
	}

	/**
	 * 清除上次选中的内容，在点击取消按钮的时候需要调用此方法
	 */
	public void clearSelectedValue() {
		selectedValue = "";
	}

	public interface OnDateSetListener {
		public void onDateSet(String selectedValue);

		public void onDateCancel(String initialValue);
	}

	/**
	 * 解析时间字符串
	 * @param dateValue 时间字符串
	 * @param pickerType 时间格式
	 * @return 时间
	 */
	public static Calendar parseCalendar(String dateValue, int pickerType) {
		// Only types 1 to 4 have a pattern; for any other type the current time is returned
		// without parsing.
		Calendar calendar = null;
		String format = "";
		switch (pickerType) {
		case 1: // yyyy
			format = "yyyy";
			break;
		case 2: // yyyy-MM
			format = "yyyy-MM";
			break;
		case 3: // yyyy-MM-dd
			format = "yyyy-MM-dd";
			break;
		case 4: // yyyy-MM-dd HH:mm
			format = "yyyy-MM-dd HH:mm";
			break;
		}
		calendar = Calendar.getInstance();
		// The pattern uses the default locale of SimpleDateFormat, and the input must match it
		// from the start.
		if (!StringUtils.isEmpty(format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				calendar.setTime(sdf.parse(dateValue));
			} catch (ParseException e) {
				// A string that cannot be parsed falls back to the current time rather than
				// failing.
				return calendar;
			}
		}
		return calendar;
	}

	/**
	 * timeStamp must be a decimal millisecond count; a bad number or a bad pattern returns an
	 * empty string.
	 */
	public String formatTime(String timeStamp, int pickerType, String format) {
		String s = "";
		try {
			Date date = new Date(Long.parseLong(timeStamp));
			s = new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
		}
		return s;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		dateSetListener = listener;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Updates the visible title when the view already exists; otherwise init reads it through
		// getTitle.
		if (dialogView != null) {
			TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
			tvTitle.setText(getTitle());
		}
	}

	public List<String> getItems() {
		return items;
	}

	public String getOtherLabel() {
		return otherLabel;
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
