package cn.com.daltalix.oxygen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.CircleImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import q2.a_2;
import q2.b_2;
import q2.c_2;

/**
 * Subclass of MainActivity that opens the database helper and DAOs before the base onCreate, binds
 * views after each setContentView, and runs the alarm calls through o2.a_2.e.
 */
@SuppressLint("NewApi")
public final class MainActivity_ extends MainActivity implements a_2, b_2 {

    /**
     * The helper must be obtained before the DAO lookups below. If a lookup throws, the error is
     * logged and that DAO field is not assigned, so later users must allow for it being unset.
     */
    private void initDatabase(Bundle savedInstanceState) {
        c_2.b(this);
        dataService = AppDataService.getInstance(this);
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            dao = dbHelper.getDao(EquipmentInfo.class);
        } catch (SQLException e) {
            Log.e(MainActivity_.class.getSimpleName(), "Could not create DAO daoEquipmentdb", e);
        }
        try {
            recordDao = dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            Log.e(MainActivity_.class.getSimpleName(), "Could not create DAO Daorecorders", e);
        }
    }
    private final c_2 viewHelper = new c_2();
    private DBHelper dbHelper;

    private final Map<Class<?>, Object> extras = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // c_2.c returns the value it replaces. That value is restored once super.onCreate returns,
        // so the swap covers only initDatabase and the base onCreate.
        c_2 previousNotifier = c_2.c(viewHelper);
        // Runs before super.onCreate so dataService, dbHelper and the DAOs are assigned when the
        // base class starts using them.
        initDatabase(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.c(previousNotifier);
        // The layout is set only after the base onCreate, and the override below then runs
        // viewHelper.a(this) on it.
        setContentView(R.layout.device_status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with OpenHelperManager.getHelper in initDatabase. ORMLite counts helper users, so
        // every get needs exactly one release or the database stays open.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload ends with viewHelper.a(this), so replacing the content
        // view repeats the same step.
        viewHelper.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.a(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.a(this);
    }

    /**
     * The base playAlarm is wrapped in a task given to o2.a_2.e instead of being called directly.
     * Anything it throws goes to the default uncaught-exception handler rather than being lost
     * inside the task.
     */
    @Override
    void playAlarm() {
        o2.a_2.e(new o2.a_2.b_2("", 0, "") {
            @Override
            public void g() {
                try {
                    MainActivity_.super.playAlarm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch for MainActivity_ and picks who starts it.
     */
    public static class IntentBuilder_
            extends p2.a_2 {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The first match wins: support fragment, then platform fragment, then an Activity
         * context. A plain Context has no result channel, so in that branch requestCode is ignored
         * and a normal start is made.
         */
        @Override
        public PostActivityStarter d(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(b, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(b, requestCode, c);
                } else {
                    if (a instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) a, b, requestCode, c);
                    } else {
                        a.startActivity(b, c);
                    }
                }
            }
            return new PostActivityStarter(a);
        }

    }

    /**
     * Assigns every view field and then attaches click handlers. Each listener is guarded by a
     * null check because c returns null for ids absent from the current layout.
     */
    @Override
    public void a(a_2 finder) {
        this.breathImage = ((ImageView) finder.c(R.id.BreathImage));
        this.oxygenValue = ((TextView) finder.c(R.id.OXYGEN_VALUE));
        this.bmpValue = ((TextView) finder.c(R.id.BMP_VALUE));
        this.piValue = ((TextView) finder.c(R.id.PI_VALUE));
        this.idleHintOne = ((TextView) finder.c(R.id.IDLE_HINT_ONE));
        this.titleText = ((TextView) finder.c(R.id.TITLE_TEXT));
        this.recordHintOne = ((TextView) finder.c(R.id.RECORD_HINT_ONE));
        this.batteryText = ((TextView) finder.c(R.id.BATTERY_TEXT));
        this.recordHintTwo = ((TextView) finder.c(R.id.RECORD_HINT_TWO));
        this.connectHint = ((TextView) finder.c(R.id.CONNECT_HINT));
        this.oxygenAlert = ((TextView) finder.c(R.id.OXYGEN_ALERT));
        this.bmpAlert = ((TextView) finder.c(R.id.BMP_ALERT));
        this.piAlert = ((TextView) finder.c(R.id.PI_ALERT));
        this.oxygenRange = ((TextView) finder.c(R.id.OXYGEN_RANGE));
        this.bmpRange = ((TextView) finder.c(R.id.BMP_RANGE));
        this.piRange = ((TextView) finder.c(R.id.PI_RANGE));
        this.connectedHint = ((TextView) finder.c(R.id.CONNECTED_HINT));
        this.sectorBar1 = ((ProgressBar) finder.c(R.id.sectorBar1));
        this.sectorBar2 = ((ProgressBar) finder.c(R.id.sectorBar2));
        this.sectorBar3 = ((ProgressBar) finder.c(R.id.sectorBar3));
        this.sectorBar4 = ((ProgressBar) finder.c(R.id.sectorBar4));
        this.sectorBar5 = ((ProgressBar) finder.c(R.id.sectorBar5));
        this.sectorBar6 = ((ProgressBar) finder.c(R.id.sectorBar6));
        this.label15s = ((TextView) finder.c(R.id.label_15s));
        this.label30s = ((TextView) finder.c(R.id.label_30s));
        this.label45s = ((TextView) finder.c(R.id.label_45s));
        this.label60s = ((TextView) finder.c(R.id.label_60s));
        this.label75s = ((TextView) finder.c(R.id.label_75s));
        this.labelExtra = ((TextView) finder.c(R.id.labelExtra));
        this.drawerLayout = ((DrawerLayout) finder.c(R.id.drawerLayout));
        this.drawerTitleText = ((TextView) finder.c(R.id.DrawerTitleText));
        this.drawerSubText = ((TextView) finder.c(R.id.DrawerSubText));
        this.chartContainer = ((RelativeLayout) finder.c(R.id.chartContainer));
        this.alarmSwitch = ((CheckBox) finder.c(R.id.alarmSwitch));
        this.userNameText = ((TextView) finder.c(R.id.userNameText));
        this.drawerList = ((ListView) finder.c(R.id.left_drawer));
        this.avatarView = ((CircleImageView) finder.c(R.id.avatarView));
        View view_homeTabPanel = finder.c(R.id.homeTabPanel);
        View view_homeFab1 = finder.c(R.id.homeFab1);
        View view_homeFab2 = finder.c(R.id.homeFab2);
        // The alarm checkbox has its own handler; the tab panel, both fabs and the hint texts
        // below all share handleClick.
        View view_alarmSwitch = alarmSwitch;
        if (view_alarmSwitch!= null) {
            view_alarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alarmSwitch();
                }
            }
            );
        }
        if (view_homeTabPanel!= null) {
            view_homeTabPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        if (view_homeFab1!= null) {
            view_homeFab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        if (view_homeFab2!= null) {
            view_homeFab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        View view_idleHintOne = idleHintOne;
        if (view_idleHintOne!= null) {
            view_idleHintOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        View view_recordHintOne = recordHintOne;
        if (view_recordHintOne!= null) {
            view_recordHintOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        View view_recordHintTwo = recordHintTwo;
        if (view_recordHintTwo!= null) {
            view_recordHintTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(view);
                }
            }
            );
        }
        // Called last so it runs after every view field and listener is in place.
        initialize();
    }

    @Override
    public View c(int id) {
        return this.findViewById(id);
    }

    /**
     * Same wrapping as playAlarm, with exceptions forwarded to the default uncaught-exception
     * handler.
     */
    @Override
    void stopAlarm() {
        o2.a_2.e(new o2.a_2.b_2("", 0, "") {
            @Override
            public void g() {
                try {
                    MainActivity_.super.stopAlarm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
