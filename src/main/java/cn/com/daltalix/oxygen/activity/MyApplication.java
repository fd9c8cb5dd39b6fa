/*
 * Holds state shared across the app process: a static instance returned by getInstance, an
 * EventBus, a Volley request queue, the current recorder and cloud recorder info, and a login flag
 * mirrored in preferences. onCreate sets the instance, builds the shared services, initialises the
 * image loader and picks the UI language, deriving it from the device locale when none is stored.
 * Login state is kept in PreferenceUtils under isLogin, and login, logout and isLoggedIn all read
 * or write that key. Toasts share one reused Toast object, and activities can be tracked and
 * finished together.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.LanguageUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * @Fields eventBus : 事件分发组件。
     */
    public EventBus eventBus;

    private String deviceId;

    private String userToken;

    private UserInfo userInfo;

    private boolean loggedIn;

    public static boolean debugMode;
    private Recorders recorder;
    private CloudRecorderInfo cloudRecorderInfo;
    public RequestQueue requestQueue;
    // 保存MYApplication
    private static MyApplication instance;
    private Toast toast;
    private List<Activity> activities = new LinkedList<Activity>();

    /**
     * 返回MYApplication
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The first call creates the Toast and later calls only change its text, so one toast object
     * serves every message. Gravity is set again before each show.
     */
    private void showMessage(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads the isLogin preference on every call and overwrites the field, so the stored flag
     * decides the answer, not the field.
     */
    public boolean isLoggedIn() {
        loggedIn = PreferenceUtils.getBoolean(getApplicationContext(), "isLogin");
        return loggedIn;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so resources loaded
        // through this context already use the chosen language.
        super.attachBaseContext(LangSwitcher.applyLocale(base));
    }

    public void logout() {
        PreferenceUtils.putBoolean(getApplicationContext(), "isLogin", false);
        userInfo = null;
        this.loggedIn = false;
    }

    /**
     * Adds the activity only if it is not already listed, so each activity appears at most once;
     * the empty-list branch just skips the contains check.
     */
    public void addActivity(Activity activity) {
        if (activities == null || activities.size() <= 0) {
            activities.add(activity);
        } else if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Calls finish on each tracked activity; the entries stay in the list afterwards.
     */
    public void finishAllActivities() {
        if (activities != null && activities.size() > 0) {
            for (Activity act : activities) {
                act.finish();
            }
        }
    }

    public CloudRecorderInfo getCloudRecorderInfo() {
        return cloudRecorderInfo;
    }

    /**
     * Returns the app's external files path followed by jumper and a trailing separator, so
     * callers can append a file name directly.
     */
    public String getJumperDirectory() {
        String path = getExternalFilesDir(null).getAbsolutePath();
        path += File.separator + "jumper" + File.separator;
        return path;
    }

    public String getDeviceSource() {
        return deviceId;
    }

    public Recorders getRecorder() {
        return recorder;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Reloads the user from CommonUtils on each call, replacing whatever login stored in the
     * field.
     */
    public UserInfo getUserInfo() {
        userInfo = CommonUtils.getUserInfo(getApplicationContext());
        L.d(userInfo.toString());
        return userInfo;
    }

    /**
     * 获取当前安装包的version code
     */
    public int getVersionCode() {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前安装包的version name
     */
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            System.out.println("====info===" + packageInfo.versionName);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback returned when the package lookup fails.
        return "v1.0";
    }

    public void setCloudRecorderInfo(CloudRecorderInfo cloudRecorderInfo) {
        this.cloudRecorderInfo = cloudRecorderInfo;
    }

    public void setRecorder(Recorders recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onCreate() {
        // Set before anything else, so getInstance works during the rest of startup.
        instance = this;
        debugMode = false;
        super.onCreate();
        eventBus = new EventBus();
        requestQueue = Volley.newRequestQueue(this);
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(imageConfig);

        String itemValue = LanguageUtils.getLanguage();
        String language = Locale.getDefault().getLanguage();
        L.d("@@@@@@@@@" + itemValue);
        // With no stored choice, the device language is mapped to the app's codes: ja becomes jp,
        // zh becomes cn, es stays es, and anything else becomes en. The result is saved, so later
        // starts take the stored branch.
        if (itemValue == null || itemValue.length() == 0) {
            if (language.equals("ja")) {
                language = "jp";
            } else if (language.equals("zh")) {
                language = "cn";
            } else if (language.equals("es")) {
                language = "es";
            } else {
                language = "en";
            }
            LanguageUtils.setLanguage(language);
            setLanguage(language);
        } else {
            setLanguage(itemValue);
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserToken(String userToken) {

        this.userToken = userToken;
    }

    /**
     * Saves the user, then sets isLogin, keeping the preference and the field in step for
     * isLoggedIn and logout.
     */
    public void login(UserInfo userInfo) {
        CommonUtils.saveUserInfo(userInfo, getApplicationContext());
        this.userInfo = userInfo;
        PreferenceUtils.putBoolean(getApplicationContext(), "isLogin", true);
        this.loggedIn = true;
    }

    public void showToast(int text) {
        this.showMessage(this.getString(text));
    }

    public void showToast(String text) {
        this.showMessage(text);
    }

    public void setLanguage(String language) {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Any code other than the four known ones keeps this English default; es is built with
        // country ES and variant ES.
        Locale locale = Locale.ENGLISH;
        if (language.equals("cn")) {
            locale = Locale.CHINESE;
        } else if (language.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (language.equals("jp")) {
            locale = Locale.JAPAN;
        } else if (language.equals("es")) {
            locale = new Locale("es", "ES", "ES");
        }

        // From API 24 the setter is used, while older versions assign the public locale field;
        // updateConfiguration then applies it to this Application's resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, dm);

    }
}
