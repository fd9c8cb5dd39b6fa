/*
 * Lets the user pick one of four interface languages and offers a static helper that wraps a
 * context in the saved language's locale; DayActivity uses it in attachBaseContext.
 * refreshLanguageChecks marks the current language and builds the broadcast intent. Each switch
 * method saves the code through LanguageUtils and the application, updates the check marks, sends
 * that intent to the receiver class and closes the screen. The switch methods rely on
 * refreshLanguageChecks having run first, since it is the only place switchIntent is set.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.com.daltalix.oxygen.activity.MyApplication;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.util.LanguageUtils;

import java.util.Locale;

public class LangSwitcher extends TopBaseActivity {
    Intent switchIntent;
    RelativeLayout cnRow;
    RelativeLayout enRow;
    RelativeLayout esRow;
    RelativeLayout jpRow;
    ImageView cnCheck;
    ImageView enCheck;
    ImageView jpCheck;
    ImageView esCheck;

    /**
     * The locale is applied only on API 24 and above; older versions get the base context back
     * unchanged.
     */
    public static Context applyLocale(Context base) {
        if (Build.VERSION.SDK_INT >= 24) {
            return createLocaleContext(base);
        }
        return base;
    }

    @RequiresApi(api = 24)
    private static Context createLocaleContext(Context base) {
        Resources res = base.getResources();
        Locale locale;
        String lang = LanguageUtils.getLanguage(base);
        switch (lang) {
        case "cn":
            locale = Locale.CHINESE;
            break;
        case "en":
            locale = Locale.ENGLISH;
            break;
        case "jp":
            locale = Locale.JAPAN;
            break;
        case "es":
            locale = new Locale("es", "ES", "ES");
            break;
        default:
            locale = Locale.ENGLISH;
        }
        Configuration config = res.getConfiguration();
        // Both the single locale and the locale list are set so resource lookup on API 24+ uses
        // only the chosen language.
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        // Returns a new context built from the changed configuration.
        return base.createConfigurationContext(config);
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return false;
    }

    @Override
    public void handleResult(Result result) {
    }

    /**
     * Shows the check mark for the current language and hides the others. An unrecognised code
     * leaves all four as they were.
     */
    void refreshLanguageChecks() {
        showBackButton();
        setRightText(2131624088);
        switch (LanguageUtils.getLanguage()) {
        case "cn":
            cnCheck.setVisibility(View.VISIBLE);
            enCheck.setVisibility(View.GONE);
            jpCheck.setVisibility(View.GONE);
            esCheck.setVisibility(View.GONE);
            break;
        case "en":
            cnCheck.setVisibility(View.GONE);
            enCheck.setVisibility(View.VISIBLE);
            jpCheck.setVisibility(View.GONE);
            esCheck.setVisibility(View.GONE);
            break;
        case "jp":
            cnCheck.setVisibility(View.GONE);
            enCheck.setVisibility(View.GONE);
            jpCheck.setVisibility(View.VISIBLE);
            esCheck.setVisibility(View.GONE);
            break;
        case "es":
            esCheck.setVisibility(View.VISIBLE);
            cnCheck.setVisibility(View.GONE);
            enCheck.setVisibility(View.GONE);
            jpCheck.setVisibility(View.GONE);
            break;
        }
        // Explicit intent: the action plus this package's receiver class, so the broadcast goes
        // only to that receiver.
        switchIntent = new Intent("com.jumper.help.switchlang");
        switchIntent.setClassName(this, "cn.com.daltalix.oxygen.receiver.SwitchReceiver");
    }

    /**
     * Saves the choice in both LanguageUtils and the application, broadcasts it, and closes the
     * screen.
     */
    void switchToCn() {
        LanguageUtils.setLanguage("cn");
        cnCheck.setVisibility(View.VISIBLE);
        enCheck.setVisibility(View.GONE);
        jpCheck.setVisibility(View.GONE);
        esCheck.setVisibility(View.GONE);
        MyApplication.getInstance().setLanguage("cn");
        sendBroadcast(switchIntent);
        finish();
        // Applied after finish so these animations are used for the closing transition.
        overridePendingTransition(2130772002, 2130772003);
    }

    /**
     * Same steps as switchToCn with "en", so the stored code, the check marks and the broadcast
     * stay in agreement.
     */
    void switchToEn() {
        LanguageUtils.setLanguage("en");
        cnCheck.setVisibility(View.GONE);
        enCheck.setVisibility(View.VISIBLE);
        jpCheck.setVisibility(View.GONE);
        esCheck.setVisibility(View.GONE);
        MyApplication.getInstance().setLanguage("en");
        sendBroadcast(switchIntent);
        finish();
        overridePendingTransition(2130772002, 2130772003);
    }

    /**
     * Same sequence for "jp", which createLocaleContext turns into Locale.JAPAN on later startups.
     */
    void switchToJp() {
        LanguageUtils.setLanguage("jp");
        cnCheck.setVisibility(View.GONE);
        enCheck.setVisibility(View.GONE);
        jpCheck.setVisibility(View.VISIBLE);
        esCheck.setVisibility(View.GONE);
        MyApplication.getInstance().setLanguage("jp");
        sendBroadcast(switchIntent);
        finish();
        overridePendingTransition(2130772002, 2130772003);
    }

    /**
     * Same sequence for "es"; the broadcast needs switchIntent, which only refreshLanguageChecks
     * creates.
     */
    void switchToEs() {
        LanguageUtils.setLanguage("es");
        cnCheck.setVisibility(View.GONE);
        enCheck.setVisibility(View.GONE);
        jpCheck.setVisibility(View.GONE);
        esCheck.setVisibility(View.VISIBLE);
        MyApplication.getInstance().setLanguage("es");
        sendBroadcast(switchIntent);
        finish();
        overridePendingTransition(2130772002, 2130772003);
    }
}
