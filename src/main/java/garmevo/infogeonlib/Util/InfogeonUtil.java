/*
 * Gathers static helpers for the app's screens and services. It reads the stored session cookie
 * and token from private preferences, reports device and network facts, and shows toasts and
 * dialogs. It also does clock arithmetic in Unix seconds on the device's local calendar, samples
 * and compresses images, and checks module completion against the local database. Date text makes
 * a round trip through these helpers: parseDay turns "dd-MM-yyyy" or "yyyy-M-d" text into a local
 * midnight, getUnixTimeFromDate and getLastUnixTimeFromDate bound that day, and getDateByYear
 * writes a time back in a form parseDay reads. The formatting helpers share one private formatter
 * that turns unparseable input into "" instead of throwing, and no method writes a static field.
 */
package garmevo.infogeonlib.Util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

/**
 * Static helpers shared by the screens and services. All times are Unix SECONDS; calendar days
 * are the device's local days.
 */
public class InfogeonUtil {

    /** Folder under getExternalFilesDir() holding the recorded voice answers (<nid>/<name>.mp3). */
    public static String VOICE_DIRECTORY_NAME = "InfogeonVoice";

    // ---------------------------------------------------------------- session, device, network

    /** The stored session: "Cookie" (session_name=sessid) and "token" (CSRF token), "" when logged out. */
    public static HashMap<String, String> getCookieToken(Context context) {
        // Both values come from the private "infogeon" preferences. A key that was never written
        // reads as "", so a logged-out caller still gets a map holding both keys, with empty
        // values rather than missing entries.
        SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        HashMap<String, String> cookieToken = new HashMap<String, String>();
        cookieToken.put("Cookie", sharedPreferences.getString("Cookie", ""));
        cookieToken.put("token", sharedPreferences.getString("token", ""));
        return cookieToken;
    }

    /**
     * True only when the system has a connectivity service and its active network reports
     * connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service lookup gives null, because the getActiveNetworkInfo call
        // below would otherwise throw.
        if (cm == null) {
            return false;
        }
        // With no active network getActiveNetworkInfo gives null, and the null check turns that
        // into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Each call makes a fresh random UUID and returns it in its 36-character hyphenated text form.
     */
    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Null gives false. Surrounding spaces are ignored because the text is trimmed before the
     * platform's email pattern is matched.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static int getWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Fills a new metrics object from the window service's default display. getWidth and getHeight
     * each make their own call, so a rotation between the two calls shows in their results.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // ---------------------------------------------------------------- messages

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A toast that carries a title line above the message. */
    public static void showCustomToast(Context context, String msg, String title) {
        // Title and message share one toast, joined by a newline, because a plain toast has no
        // separate title.
        Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomLongToast(Context context, String msg, String title) {
        Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_LONG).show();
    }

    public static void showDialog(Context context, String msg, String title) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    /** Tints the overscroll glow of the app's scrolling views. */
    public static void ChangeEdgeEffect(Context context, int color) {
        // Any failure is printed and swallowed, so a failed tint does not stop the screen that
        // asked for it.
        try {
            Resources resources = context.getResources();
            for (String name : new String[]{"overscroll_glow", "overscroll_edge"}) {
                // Each name is looked up among the platform's own drawables. getIdentifier gives 0
                // for a name that does not exist, and that name is skipped.
                int id = resources.getIdentifier(name, "drawable", "android");
                if (id != 0) {
                    Drawable drawable = resources.getDrawable(id);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- clock (Unix seconds)

    public static String getUnixTime() {
        return String.valueOf(getLongUnixTime());
    }

    public static long getLongUnixTime() {
        // Integer division drops the milliseconds, so the result is whole seconds, rounded down.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Moves the day first and then sets the clock fields, with Calendar carrying across month and
     * year ends. Dayoffset 1 therefore gives the next local day at hour:00:00.000. Milliseconds
     * are cleared so the division by 1000 is exact; for example, hour 17 with offset 0 gives today
     * at 17:00:00.
     */
    private static long todayAt(int hour, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Today 00:00:00. */
    public static long getMorningStartUnixTime() {
        return todayAt(0, 0);
    }

    /** Today 12:00:00, the end of the morning. */
    public static long getMorningUnixTime() {
        return todayAt(12, 0);
    }

    /** Today 17:00:00, the end of the afternoon. */
    public static long getAfternoonUnixTime() {
        return todayAt(17, 0);
    }

    /** Tomorrow 00:00:00. */
    public static long getMorningNextDayStartUnixTime() {
        return todayAt(0, 1);
    }

    /** Today 00:00:00, as text. */
    public static String startOfDayTimeStamp() {
        return String.valueOf(todayAt(0, 0));
    }

    /**
     * Start (00:00:00) of a date written "dd-MM-yyyy" or, as the lead date picker writes it,
     * "yyyy-M-d". Text that is not a date (callers pass "0") gives 0.
     */
    public static int getUnixTimeFromDate(String date) {
        Calendar calendar = parseDay(date);
        // parseDay gives null for text that is not a date, such as the "0" callers pass, and that
        // becomes 0.
        return calendar == null ? 0 : (int) (calendar.getTimeInMillis() / 1000);
    }

    /** The last second (23:59:59) of a date written like getUnixTimeFromDate's; 0 for no date. */
    public static int getLastUnixTimeFromDate(String date) {
        Calendar calendar = parseDay(date);
        // 86399 is one day of 86400 seconds less one, so on a 24-hour day the result is 23:59:59
        // of that same day.
        return calendar == null ? 0 : (int) (calendar.getTimeInMillis() / 1000 + 86399);
    }

    /**
     * Picks the field order by the length of the first part. Four characters means year-month-day;
     * any other length means day-month-year. Months are 1-based in the text and shifted to
     * Calendar's 0-based months. Null, fewer than three parts or non-numeric parts land in the
     * catch and give null.
     */
    private static Calendar parseDay(String date) {
        try {
            String[] parts = date.trim().split("-");
            int day, month, year;
            if (parts[0].length() == 4) {
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
            } else {
                day = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                year = Integer.parseInt(parts[2]);
            }
            Calendar calendar = Calendar.getInstance();
            // clear() wipes the current time's fields, milliseconds included, so the calendar
            // holds exactly local midnight of the given day.
            calendar.clear();
            calendar.set(year, month - 1, day, 0, 0, 0);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(String timestamp, String pattern) {
        try {
            // The timestamp is in seconds and multiplied by 1000 for Date. Locale.US keeps month
            // names and AM/PM in English whatever the device language. Null, blank or non-numeric
            // input is caught and gives "".
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(timestamp.trim()) * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDate(String timestamp) {
        return format(timestamp, "dd MMM yyyy");
    }

    public static String getTimeFromTimestamp(String timestamp) {
        return format(timestamp, "hh:mm a");
    }

    public static String getDateAndTime(String timestamp) {
        return format(timestamp, "dd MMM yyyy, hh:mm a");
    }

    /** The date in the lead date picker's form "yyyy-M-d", which getUnixTimeFromDate reads back. */
    public static String getDateByYear(String timestamp) {
        // This pattern writes no leading zeros, and its first part is the four-digit year.
        // parseDay therefore reads the text year first, so the round trip through
        // getUnixTimeFromDate lands on the same local day.
        return format(timestamp, "yyyy-M-d");
    }

    /** How long ago a time was: "just now", "5 minutes ago", "3 hours ago", "2 days ago". */
    public static String getTimeDifference(String createTime) {
        try {
            // A time in the future gives a negative difference, which is below 60 and reads "just
            // now". Each unit is whole and rounded down: 7300 seconds gives 7300 / 3600 = 2, "2
            // hours ago".
            long seconds = getLongUnixTime() - Long.parseLong(createTime.trim());
            if (seconds < 60) {
                return "just now";
            } else if (seconds < 3600) {
                return plural(seconds / 60, "minute") + " ago";
            } else if (seconds < 86400) {
                return plural(seconds / 3600, "hour") + " ago";
            }
            return plural(seconds / 86400, "day") + " ago";
        } catch (Exception e) {
            return "";
        }
    }

    /** Whole calendar days since a time: "Today", "1 day", "4 days". */
    public static String getTimeDifferenceInDays(String date) {
        Calendar then = Calendar.getInstance();
        try {
            then.setTimeInMillis(Long.parseLong(date.trim()) * 1000);
        } catch (Exception e) {
            return "";
        }
        // Local midnight of the given time's day is compared with today's midnight, so only
        // calendar days count, not elapsed hours.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(then.get(Calendar.YEAR), then.get(Calendar.MONTH), then.get(Calendar.DAY_OF_MONTH));
        // Adding 43200 (half a day) before the whole-day division rounds to the nearest day, so a
        // 23- or 25-hour day at a daylight-saving change still counts as one. For a time late
        // yesterday: 86400 + 43200 = 129600, / 86400 = 1, "1 day". A time on a later day gives a
        // negative count and "Today".
        long days = (getMorningStartUnixTime() - day.getTimeInMillis() / 1000 + 43200) / 86400;
        return days <= 0 ? "Today" : plural(days, "day");
    }

    private static String plural(long n, String unit) {
        // Only exactly 1 drops the "s", so 0 reads "0 days".
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    /** A viewing time in seconds as text ("1 hr 2 min 5 sec"); "" when there is none. */
    public static String getDocumentViewingTime(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        // Each part is added only when non-zero. Example: 3725 gives 1 hr, then 3725 % 3600 = 125
        // gives 2 min, then 3725 % 60 = 5 gives "1 hr 2 min 5 sec". 3600 gives just "1 hr" once
        // the trailing space is trimmed.
        String text = "";
        if (seconds >= 3600) {
            text += seconds / 3600 + " hr ";
        }
        if (seconds % 3600 >= 60) {
            text += (seconds % 3600) / 60 + " min ";
        }
        if (seconds % 60 > 0) {
            text += seconds % 60 + " sec";
        }
        return text.trim();
    }

    /** A stored form date (Unix seconds or "yyyy-MM-dd"/"dd-MM-yyyy") for display. */
    public static String changeDateFormat(Context context, String value) {
        // Text of six or more digits only is taken as Unix seconds, so dashed date text never
        // reaches getDate. Other text goes through parseDay, and text it cannot read is returned
        // unchanged.
        if (value != null && value.trim().matches("\\d{6,}")) {
            return getDate(value);
        }
        Calendar calendar = value == null ? null : parseDay(value);
        return calendar == null ? value : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(calendar.getTime());
    }

    /** A stored form time ("HH:mm", 24 hours) for display ("hh:mm a"). */
    public static String changeTimeFormat(Context context, String value) {
        try {
            // Example: "14:30" parses and prints as "02:30 PM". Text that does not parse, or null,
            // is returned as given.
            Date time = new SimpleDateFormat("HH:mm", Locale.US).parse(value.trim());
            return new SimpleDateFormat("hh:mm a", Locale.US).format(time);
        } catch (Exception e) {
            return value;
        }
    }

    public static String getPeriodicTypeNameByNumber(String periodicType) {
        // Each constant is the receiver of equals, so null or an unknown value falls through to
        // "".
        if (ReportFormConstant.DAILY.equals(periodicType)) {
            return "Daily";
        } else if (ReportFormConstant.WEEKLY.equals(periodicType)) {
            return "Weekly";
        } else if (ReportFormConstant.MONTHLY.equals(periodicType)) {
            return "Monthly";
        }
        return "";
    }

    /** Pulse-check question type label -> key: text 1, number 2, yes/no 3. */
    public static int getQuestionKey(Context context, String questionTypeName) {
        // Compares against the localized labels from resources. Any other label, null included,
        // counts as yes/no (3).
        if (context.getString(R.string.text).equals(questionTypeName)) {
            return 1;
        } else if (context.getString(R.string.number).equals(questionTypeName)) {
            return 2;
        }
        return 3;
    }

    // ---------------------------------------------------------------- images

    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** Decodes an image file sampled down to about reqWidth x reqHeight; null when it can't be read. */
    public static Bitmap decodeBitmapPath(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image's size into options, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int inSampleSize = 1;
            // Doubles the sample size only while the next halving still keeps both sides at or
            // above the request, so sampling never shrinks either side below it. Example:
            // 4000x3000 asked at 1000x750 goes to 2 (2000x1500), then 4 (1000x750); 8 would give
            // 500 wide, so 4 is used.
            while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- modules

    /**
     * Runs off the UI thread after a quiz: when every document of the module is completed, the
     * module is stored as completed now.
     */
    public static void checkUserPassedModule(Context context, String mid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new InfogeonDatabaseHandler(context).getWritableDatabase();
            // One query counts the module's document rows and, in the same pass, how many of them
            // have doc_completed=1.
            cursor = db.rawQuery("SELECT COUNT(*), SUM(CASE WHEN doc_completed=1 THEN 1 ELSE 0 END) FROM module_documents WHERE mid=?",
                    new String[]{mid});
            int documents = 0, completed = 0;
            if (cursor.moveToFirst()) {
                documents = cursor.getInt(0);
                completed = cursor.getInt(1);
            }
            cursor.close();
            // A module with no document rows is never marked. Otherwise every row must be
            // completed.
            if (documents > 0 && completed == documents) {
                ContentValues values = new ContentValues();
                values.put("completed_date", getUnixTime());
                // The condition only fills a null, empty or "0" completed_date. A later check
                // after another quiz therefore keeps the first completion time.
                db.update("modules", values, "mid=? AND (completed_date IS NULL OR completed_date='' OR completed_date='0')", new String[]{mid});
                System.out.println("module completed>>>" + mid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
