/*
 * Wraps MainActivity so that the AppDataService instance, a database helper and two ORMLite DAOs
 * exist before the base onCreate runs, and so that view fields and click listeners are bound
 * whenever a layout is set. onCreate swaps in its own OnViewChangedNotifier, registers this
 * activity with it, opens the helper, runs the base onCreate and then sets the device_status
 * layout. Each setContentView call then reaches onViewChanged, which binds views and ends with
 * initialize(). onDestroy gives back the helper taken in initDatabase, the alarm start and stop
 * calls are moved off the calling thread, and IntentBuilder_ builds intents that launch this
 * class.
 */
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MainActivity that opens the database helper and DAOs before the base onCreate, binds
 * views after each setContentView, and runs the alarm calls through BackgroundExecutor.execute.
 */
@SuppressLint("NewApi")
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    /**
     * Registration goes to whichever notifier is current, so this must run after onCreate has
     * swapped in viewHelper. A failed getDao is only logged, so the matching DAO field keeps
     * whatever value it had and code using it must cope with that.
     */
    private void initDatabase(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        // getHelper takes a use of the shared helper, and releaseHelper in onDestroy gives it
        // back, so the two calls must stay paired.
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            equipmentDao = dbHelper.getDao(EquipmentInfo.class);
        } catch (SQLException e) {
            Log.e(MainActivity_.class.getSimpleName(), "Could not create DAO daoEquipmentdb", e);
        }
        try {
            recordDao = dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            Log.e(MainActivity_.class.getSimpleName(), "Could not create DAO Daorecorders", e);
        }
    }
    /**
     * Holds this activity as its listener; each setContentView overload notifies it, which is what
     * drives onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Held from initDatabase until onDestroy, where it is cleared after the helper is released.
     */
    private DBHelper dbHelper;

    private final Map<Class<?>, Object> extras = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaces, which is restored once super.onCreate
        // returns, so the swap covers only initDatabase and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Runs before the base onCreate so that dataService, dbHelper and both DAOs are already
        // set if the base onCreate uses them.
        initDatabase(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, and the override below then runs
        // viewHelper.notifyViewChanged(this) on it.
        setContentView(R.layout.device_status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with getHelper in initDatabase; it runs after super.onDestroy, so the base
        // teardown can still use the DAOs.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload ends with notifyViewChanged(this), so replacing the content
        // view repeats the same step.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    /**
     * The base playAlarm runs in a task given to BackgroundExecutor.execute instead of directly.
     * Anything it throws goes to the default uncaught-exception handler rather than being lost
     * inside the task.
     */
    @Override
    void playAlarm() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.playAlarm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an intent aimed at MainActivity_ and starts it from whichever caller it holds.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Picks the starter in a fixed order: support fragment, then platform fragment, then an
         * Activity context, so a result goes back to the most specific holder that is set. The
         * support-fragment branch passes no options bundle, and the last branch uses plain
         * startActivity, where requestCode is not used at all.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is bound to the context, whichever branch ran.
            return new PostActivityStarter(context);
        }

    }

    /**
     * Assigns every view field and then attaches click handlers. Each listener is guarded by a
     * null check because internalFindViewById returns null for ids absent from the current layout.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.breathImage = ((ImageView) finder.internalFindViewById(R.id.BreathImage));
        this.oxygenValue = ((TextView) finder.internalFindViewById(R.id.OXYGEN_VALUE));
        this.bmpValue = ((TextView) finder.internalFindViewById(R.id.BMP_VALUE));
        this.piValue = ((TextView) finder.internalFindViewById(R.id.PI_VALUE));
        this.idleHintOne = ((TextView) finder.internalFindViewById(R.id.IDLE_HINT_ONE));
        this.titleText = ((TextView) finder.internalFindViewById(R.id.TITLE_TEXT));
        this.recordHintOne = ((TextView) finder.internalFindViewById(R.id.RECORD_HINT_ONE));
        this.batteryText = ((TextView) finder.internalFindViewById(R.id.BATTERY_TEXT));
        this.recordHintTwo = ((TextView) finder.internalFindViewById(R.id.RECORD_HINT_TWO));
        this.connectHint = ((TextView) finder.internalFindViewById(R.id.CONNECT_HINT));
        this.oxygenAlert = ((TextView) finder.internalFindViewById(R.id.OXYGEN_ALERT));
        this.bmpAlert = ((TextView) finder.internalFindViewById(R.id.BMP_ALERT));
        this.piAlert = ((TextView) finder.internalFindViewById(R.id.PI_ALERT));
        this.oxygenRange = ((TextView) finder.internalFindViewById(R.id.OXYGEN_RANGE));
        this.bmpRange = ((TextView) finder.internalFindViewById(R.id.BMP_RANGE));
        this.piRange = ((TextView) finder.internalFindViewById(R.id.PI_RANGE));
        this.connectedHint = ((TextView) finder.internalFindViewById(R.id.CONNECTED_HINT));
        this.sectorBar1 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar1));
        this.sectorBar2 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar2));
        this.sectorBar3 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar3));
        this.sectorBar4 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar4));
        this.sectorBar5 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar5));
        this.sectorBar6 = ((ProgressBar) finder.internalFindViewById(R.id.sectorBar6));
        this.label15s = ((TextView) finder.internalFindViewById(R.id.label_15s));
        this.label30s = ((TextView) finder.internalFindViewById(R.id.label_30s));
        this.label45s = ((TextView) finder.internalFindViewById(R.id.label_45s));
        this.label60s = ((TextView) finder.internalFindViewById(R.id.label_60s));
        this.label75s = ((TextView) finder.internalFindViewById(R.id.label_75s));
        this.macText = ((TextView) finder.internalFindViewById(R.id.labelExtra));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawerLayout));
        this.drawerTitleText = ((TextView) finder.internalFindViewById(R.id.DrawerTitleText));
        this.drawerSubText = ((TextView) finder.internalFindViewById(R.id.DrawerSubText));
        this.chartContainer = ((RelativeLayout) finder.internalFindViewById(R.id.chartContainer));
        this.alarmSwitch = ((CheckBox) finder.internalFindViewById(R.id.alarmSwitch));
        this.userNameText = ((TextView) finder.internalFindViewById(R.id.userNameText));
        this.drawerList = ((ListView) finder.internalFindViewById(R.id.left_drawer));
        this.avatarView = ((CircleImageView) finder.internalFindViewById(R.id.avatarView));
        // These three views only receive listeners, so they are looked up into locals and no field
        // keeps them.
        View view_homeTabPanel = finder.internalFindViewById(R.id.homeTabPanel);
        View view_homeFab1 = finder.internalFindViewById(R.id.homeFab1);
        View view_homeFab2 = finder.internalFindViewById(R.id.homeFab2);
        // The alarm switch is the one view routed to toggleAlarmSwitch; all the others share
        // handleClick, which receives the clicked view and so has to tell them apart by its id.
        View view_alarmSwitch = alarmSwitch;
        if (view_alarmSwitch!= null) {
            view_alarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleAlarmSwitch();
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
        // idleHintOne and the two record hints reuse the fields assigned above, so these blocks
        // must stay after the field assignments.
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
        // Runs after every field and listener is set, and runs again on each later setContentView,
        // so initialize is called once per layout change rather than once per activity.
        initialize();
    }

    @Override
    public View internalFindViewById(int id) {
        // Searches the activity's current content view, so the result depends on which layout was
        // set last.
        return this.findViewById(id);
    }

    /**
     * Same pattern as playAlarm: the base stopAlarm runs inside a BackgroundExecutor task, so this
     * call returns before the base stopAlarm has finished.
     */
    @Override
    void stopAlarm() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.stopAlarm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
