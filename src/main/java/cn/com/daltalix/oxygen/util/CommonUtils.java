/*
 * Static helpers used across the app: keyboard toggling, dp-to-pixel conversion, date-string
 * arithmetic on the yyyy-MM-dd pattern, regex input checks and ListView sizing. A UserInfo is
 * persisted in two steps. serialize turns Java serialization bytes into a URL-encoded string, and
 * saveUserInfo stores that string under the "user" preference. getUserInfo reads the string back,
 * and deserialize undoes the two encodings in reverse order. No method keeps state between calls,
 * and each builds its own formatter or pattern.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;

import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommonUtils {
    public static void toggleSoftInput(final EditText editText, final String mode) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any mode other than "open" hides the keyboard.
                if (mode.equals("open")) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 200);
    }

    public static UserInfo deserialize(String serialized) throws IOException, ClassNotFoundException {
        long startMillis = System.currentTimeMillis();

        // The input must be text produced by serialize. URL-decoding comes first, then ISO-8859-1
        // maps each char back to exactly one byte, which restores the original bytes because that
        // charset covers 0–255 one to one.
        String str = URLDecoder.decode(serialized, "UTF-8");
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        // A stream holding some other type fails here with ClassCastException.
        UserInfo object = (UserInfo) ois.readObject();
        ois.close();
        bais.close();

        long endMillis = System.currentTimeMillis();
        Log.d("serial", "反序列化耗时为:" + (endMillis - startMillis));
        return object;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10.3 dp at
        // density 1.5 gives 15.45 + 0.5 = 15.95, which truncates to 15.
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPxCeil(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.8 rounds up any fraction of 0.2 or more. At density 1.5, 10.2 dp gives 15.3 +
        // 0.8 = 16.1, so 16, where dpToPx would give 15.
        return (int) (dp * scale + 0.8f);
    }

    public static boolean isEmail(String str) {
        // String.matches must cover the whole string, so text around a valid address fails.
        return str.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    public static String getDateOnly(String dt) {
        if (TextUtils.isEmpty(dt))
            return "";
        // A non-empty input shorter than 10 characters throws StringIndexOutOfBoundsException. A
        // "yyyy-MM-dd HH:mm:ss" string keeps only its date part.
        return dt.substring(0, 10);
    }

    public static String padTwoDigits(int i) {
        // For example, 7 gives "07" and 12 gives "12".
        return (i >= 10) ? i + "" : "0" + i;
    }

    public static String formatMinutesSeconds(int second) {
        int m = 0;
        int s = 0;
        // Exactly 60 takes the else branch. So 60 gives "60s", 61 gives "1m1s" and 125 gives
        // "2m5s".
        if (second > 60) {
            m = second / 60;
            s = second % 60;
            return m + "m" + s + "s";
        } else {
            return "" + second + "s";
        }
    }

    public static String getCurrentDate() {
        Calendar ca = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(ca.getTime());
    }

    public static String getCurrentDateTime() {
        Calendar ca = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(ca.getTime());
    }

    /**
     * Returns null when str does not parse as yyyy-MM-dd. num may be negative, and Calendar rolls
     * across month and year ends, so the 31st of a month plus 1 gives the 1st of the next month.
     */
    public static String addDays(String str, int num) {
        SimpleDateFormat sd = null;
        String ctime = null;
        try {
            sd = new SimpleDateFormat("yyyy-MM-dd");
            Date d;
            d = sd.parse(str);
            Calendar cd = new GregorianCalendar();
            cd.setTime(d);
            cd.add(Calendar.DATE, num);// 在该日期上加num天
            ctime = sd.format(cd.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ctime;
    }

    public static int getDaysInMonth(String date) {
        Calendar c = Calendar.getInstance();
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        try {
            // If parsing fails, the calendar keeps the current time, so the method returns the
            // length of the current month.
            Date date1 = format.parse(date);
            c.setTime(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 按所有子项的高度加分隔线高度设置ListView的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        float totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height. A fresh
            // row view is inflated for every position.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only gaps between rows get a divider. Three rows of 40 px with a 2 px divider give 120 +
        // 2 × 2 = 124.
        params.height = (int) (totalHeight + listView.getDividerHeight() * (count - 1));
        listView.setLayoutParams(params);
    }

    public static long daysBetween(String startDate, String endDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both strings must be yyyy-MM-dd, or ParseException reaches the caller.
        Date date1 = sdf.parse(startDate);
        Date date2 = sdf.parse(endDate);
        long ts = (date2.getTime() - date1.getTime());
        // Milliseconds are divided by 86,400,000 and rounded, so a span with a 23-hour day (a
        // clock change) still counts whole days. Argument order does not matter because of abs.
        long days = Math.abs(Math.round(ts / (1000.0 * 60 * 60 * 24)));
        return days;
    }

    public static boolean isResultNull(Result result) {
        return result == null;
    }

    public static boolean isDataEmpty(Result result) {
        // Throws if result or its data is null, so check isResultNull and isDataNull first.
        return result.data.isEmpty();
    }

    public static boolean isDataNull(Result result) {
        return result.data == null;
    }

    public static boolean isDigits(String str) {
        Boolean allDigits = false;
        Pattern pattern;
        // The star allows zero digits, so an empty string counts as all digits. Only ASCII 0–9
        // match.
        pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        allDigits = isNum.matches();
        return allDigits;
    }

    public static boolean isNumeric(String str) {
        // A sign, digits, and digits after each dot: "1.5" passes, "1,5" and "1a5" do not.
        Pattern pattern = Pattern.compile("[\\+-]?[0-9]+((\\.)[0-9])*[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static void saveUserInfo(UserInfo user, Context context) {
        String str = null;
        try {
            // If serialization throws, the exception is only logged and the earlier "user" value
            // stays in place.
            str = serialize(user);
            PreferenceUtils.putString(context, "user", str);
            L.d("序列化后：" + str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static UserInfo getUserInfo(Context context) {
        UserInfo object = null;
        // The string is the one saveUserInfo stored. A decoding failure is logged and null is
        // returned.
        String userStr = PreferenceUtils.getString(context, "user");
        try {
            object = deserialize(userStr);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String serialize(UserInfo obj) throws IOException {
        long startMillis = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // UserInfo and everything it references must be Serializable, or writeObject throws
        // NotSerializableException.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // ISO-8859-1 gives one char per byte. URL-encoding then makes the binary text safe to
        // store as a preference string.
        String str = baos.toString("ISO-8859-1");
        str = URLEncoder.encode(str, "UTF-8");
        oos.close();
        baos.close();
        Log.d("serial", "serialize str =" + str);
        long endMillis = System.currentTimeMillis();
        Log.d("serial", "序列化耗时为:" + (endMillis - startMillis));
        return str;
    }
}
