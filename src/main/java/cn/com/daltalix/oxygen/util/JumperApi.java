/*
 * Builds signed request URLs for a remote handler endpoint; none of the code here sends a request.
 * Each public method passes an API method name and alternating name/value arguments to buildUrl.
 * buildUrl first calls buildParams, which turns the pairs into JSON with an added "lang" entry,
 * URL-encodes it and encrypts it with DesUtils. buildUrl then appends the method, the params and
 * an MD5 sign to the base URL. The base URL is read from a system property on every call, so
 * setting that property changes all later URLs. Any exception is printed and the caller gets ""
 * instead of a URL.
 */
package cn.com.daltalix.oxygen.util;

import android.util.Log;

import cn.com.daltalix.oxygen.activity.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; callers use it without an instance.
 */
public abstract class JumperApi {

    /** System property that points the API at another server (e.g. a test server on this machine). */
    public static final String API_URL_PROPERTY = "oxygen.api";

    /**
     * activateDevice("D1", "U1") passes four arguments, which buildParams reads as the pairs
     * device_no=D1 and user_id=U1. Every other public method has this same shape and differs only
     * in the method name and the pairs.
     */
    public static String activateDevice(String device_no, String user_id) {
        try {
            String url = buildUrl("jumper.device.active", "device_no", device_no, "user_id", user_id);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in encoding, encryption or JSON building ends here, and the empty string
            // is the only error signal the caller gets.
            return "";
        }
    }

    /**
     * user_id is an int here but a String in activateDevice, so the JSON holds {"user_id":5} here
     * versus {"user_id":"5"} there.
     */
    public static String addMember(int user_id, String name, String age, String user_img_url, String sex, String height, String weight) {
        try {
            String url = buildUrl("jumper.user.information.addmember", "user_id", user_id, "name", name, "age", age, "user_img_url", user_img_url, "sex", sex, "height", height, "weight", weight);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String deleteMember(String member_id) {
        try {
            String url = buildUrl("jumper.user.information.delete", "member_id", member_id);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String deleteHeartRate(int id) {
        try {
            String url = buildUrl("jumper.record.heartrate.delete", "id", id);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * phone_type is fixed at 0 and goes into the JSON as a number, not a string.
     */
    public static String getVersion() {
        try {
            String url = buildUrl("jumper.helper.version.get", "phone_type", 0);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDayIntervalList(String member_id, String start_day, String end_day) {
        try {
            String url = buildUrl("jumper.record.heartrate.getdayintervallist", "member_id", member_id, "start_day", start_day, "end_day", end_day);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDayList(String member_id, String add_time) {
        try {
            String url = buildUrl("jumper.record.heartrate.getdaylist", "member_id", member_id, "add_time", add_time);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSmsCode(String email) {
        try {
            String url = buildUrl("jumper.helper.sms.get", "email", email, "type", 1);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String lookHeartRate(String mb_id) {
        try {
            String url = buildUrl("jumper.record.heartrate.look", "id", mb_id);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMonthList(String member_id, String year_month) {
        try {
            String url = buildUrl("jumper.record.heartrate.getmonthlist", "member_id", member_id, "year_month", year_month);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getHeartRateList(String member_id, int page_size, int page_index) {
        try {
            String url = buildUrl("jumper.record.heartrate.getlist", "member_id", member_id, "page_size", page_size, "page_index", page_index);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getYearList(String member_id, String year) {
        try {
            String url = buildUrl("jumper.record.heartrate.getyearlist", "member_id", member_id, "year", year);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String authSms(String email, String verified_code) {
        try {
            String url = buildUrl("jumper.helper.sms.auth", "email", email, "verified_code", verified_code);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String addUser(String email, String password, String device_ids) {
        try {
            String url = buildUrl("jumper.user.information.add", "email", email, "password", password, "device_ids", device_ids);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String resetPassword(String email, String password) {
        try {
            String url = buildUrl("jumper.user.password.reset", "email", email, "password", password);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String updateMember(String member_id, String name, String age, String sex, String height, String weight) {
        try {
            String url = buildUrl("jumper.user.information.update",
                    "member_id", member_id,
                    "name", name,
                    "age", age,
                    "sex", sex,
                    "height", height,
                    "weight", weight);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String updateUserImage(String user_member_id, String user_img, String file_name) {
        try {
            String url = buildUrl("jumper.user.image.update", "user_member_id", user_member_id, "user_img", user_img, "file_name", file_name);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The three averages are doubles, so they enter the JSON as numbers such as 97.5 rather than
     * as quoted strings.
     */
    public static String uploadHeartRate(String member_id, String title, String add_time, double averageOxygen, double averagePulseRate, double averagePI) {
        try {
            String url = buildUrl("jumper.record.heartrate.upload", "member_id", member_id, "title", title, "add_time", add_time, "average_oxygen", averageOxygen, "average_pulse_rate", averagePulseRate, "average_pi", averagePI);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The password goes into the JSON params before encryption; buildParams strips it only from
     * the copy it writes to the debug log.
     */
    public static String login(String email, String password, int mobileType, String device_ids) {
        try {
            String url = buildUrl("jumper.user.login", "email", email, "password", password, "mobile_type", mobileType, "device_ids", device_ids);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The result is base + "method=" + method, then an optional "&params=" + params, then "&sign="
     * + MD5. For method "jumper.record.heartrate.delete" with encrypted params P, the sign is
     * md5(secret + "method" + "jumper.record.heartrate.delete" + "params" + P + secret). Whoever
     * checks the sign must join the same pieces in the same order.
     */
    private static String buildUrl(String method, Object... objects) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String url;
        // 对参数进行处理
        String params = buildParams(objects);
        // With null params, both the query and the signed text leave params out, so the sign
        // covers only the method name.
        if (params == null) {
            // The default base ends in "?", so "method=" follows it directly; a value set in the
            // property must end the same way for the query to form correctly.
            url = System.getProperty(API_URL_PROPERTY, "https://api.example/fomobile/api/handler.do?")
                    + "method="
                    + method
                    + "&sign="
                    + Md5Utils.md5("YOUR_SIGN_SECRET" + "method" + method
                    + "YOUR_SIGN_SECRET");
        } else {
            url = System.getProperty(API_URL_PROPERTY, "https://api.example/fomobile/api/handler.do?")
                    + "method="
                    + method
                    + "&params="
                    + params
                    + "&sign="
                    + Md5Utils.md5("YOUR_SIGN_SECRET" + "method" + method + "params"
                    + params + "YOUR_SIGN_SECRET");
        }

        // In debug mode the finished URL, including the encrypted params and the sign, is logged
        // under the tag "ApiLog".
        if (MyApplication.debugMode) {
            Log.e("ApiLog", "====================== url ======================");
            Log.d("ApiLog", url);
        }
        return url;
    }


    /**
     * Reads the arguments as name, value, name, value. An odd count makes objects[++i] run past
     * the end and throw, and the public caller turns that into "". For example, ("id", 7) gives
     * {"id":7,"lang":...}.
     */
    private static String buildParams(Object... objects) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // 将键值对参数转为 JSON 并加密
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < objects.length; i++) {
            // A null name throws here when toString is called on it.
            String name = objects[i].toString();
            // The ++i here, together with the loop's own i++, moves forward two places per pair.
            Object value = objects[++i];
            // accumulate is used rather than put, so a repeated name becomes a JSON array of both
            // values instead of overwriting the first.
            jsonObject.accumulate(name, value);
        }
        // "lang" is added after the caller's pairs, upper-cased from LanguageUtils. A caller that
        // passes its own "lang" would end up with an array through accumulate.
        jsonObject.accumulate("lang", LanguageUtils.getLanguage().toUpperCase());
        // This one JSON string feeds both the debug log copy and the encryption.
        String paramsJson = jsonObject.toString();
        if (MyApplication.debugMode) {
            Log.e("ApiLog", "====================== Params ======================");
            // 日志中不输出密码
            JSONObject loggedParams = new JSONObject(paramsJson);
            loggedParams.remove("password");
            Log.d("ApiLog", loggedParams.toString());
        }
        // The JSON is URL-encoded as UTF-8 before encryption, so the encrypted text is the encoded
        // form (spaces become "+", for example).
        String encode = URLEncoder.encode(paramsJson, "utf-8");
        // The DesUtils output is returned as it is, and buildUrl adds it to the URL without
        // encoding it again.
        String s = DesUtils.encrypt(encode, "YOUR_KEY");
        return s;
    }
}
