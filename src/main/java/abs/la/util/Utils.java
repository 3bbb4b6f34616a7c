package abs.la.util;

import abs.la.LaLog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date, list and screen helpers shared by the app.
 *
 * Dates come in three forms: millis (timestamps, and dates stored at local midnight), day numbers
 * (fromDateToLong: days since 1970-01-01 of the local calendar date, so today - 1 is yesterday)
 * and Calendar days of week (1 = Sunday ... 7 = Saturday).
 */
public class Utils {

	private static final String TAG = Utils.class.getName();

	private Utils() {
	}

	/**
	 * Local midnight (00:00:00.000) of the day of the given time.
	 */
	public static long getDateAtMidnightTimestamp(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Day number of the local calendar date of the given date: days since 1970-01-01.
	 */
	public static long fromDateToLong(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
	}

	/**
	 * Local midnight of the given day number; the inverse of fromDateToLong.
	 */
	public static Date fromLongToDate(long dayNumber) {
		return new Date(LocalDate.ofEpochDay(dayNumber).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	/**
	 * The date as a yyyyMMdd number, for file names.
	 */
	public static long fromDateToLongForLog(Date date) {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
	}

	/**
	 * The time of day as "HH:mm:ss".
	 */
	public static String formatTime(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * Calendar.DAY_OF_WEEK of the date: 1 = Sunday ... 7 = Saturday.
	 */
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static boolean isDateToday(long millis) {
		return getDateAtMidnightTimestamp(millis) == getDateAtMidnightTimestamp(System.currentTimeMillis());
	}

	public static Date getSysDate() {
		return new Date();
	}

	public static long getTsLong() {
		return System.currentTimeMillis();
	}

	/**
	 * The date as "dd/MM/yyyy".
	 */
	public static String getDayMonthAndYear(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
	}

	/**
	 * The date in the device's date format, followed by the time in its time format when withTime.
	 */
	public static String formatDateUsingDeviceSettings(Context context, Date date, boolean withTime) {
		String text = android.text.format.DateFormat.getDateFormat(context).format(date);
		if (withTime) {
			text += " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
		}
		return text;
	}

	/**
	 * The ids separated by commas ("1,2,3"), for an SQL in (...) list.
	 */
	public static String getInStatementForList(List<Long> ids) {
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id.longValue());
		}
		return sb.toString();
	}

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * s followed by count times c.
	 */
	public static String fillStringWithChars(String s, String c, int count) {
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Shows and returns a spinning, non-cancelable progress dialog.
	 */
	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		return ProgressDialog.show(context, title, message, true, false);
	}

	public static void closeKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboardForced(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * The device id sent at login (the same id the settings store as uuid).
	 */
	public static String getDeviceId(Activity activity) {
		return new DeviceUuidFactory(activity.getApplicationContext()).getDeviceUuid().toString();
	}

	/**
	 * Writes a heap dump (hprof) into the Download folder and returns its file name; on failure the
	 * error is logged and the name is returned all the same.
	 */
	public static String exportHeapDumpToFile(Context context) {
		String fileName = "LinenAssistantHeapDump_" + fromDateToLongForLog(new Date()) + "_"
				+ formatTime(new Date()).replace(":", "") + ".hprof";
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			Debug.dumpHprofData(new File(dir, fileName).getAbsolutePath());
		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return fileName;
	}
}
