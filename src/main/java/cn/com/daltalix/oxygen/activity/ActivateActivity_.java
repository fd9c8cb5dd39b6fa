/*
 * Binds ActivateActivity to its layout, data service and equipment DAO. onCreate makes its own
 * notifier current while initDependencies registers this object as a listener, then restores the
 * previous notifier. Setting the layout then fires onViewChanged, which finds the code field and
 * the two buttons, routes their clicks to activateDevice and openScanner, and calls initViews. The
 * ORMLite helper taken for the DAO is released in onDestroy. IntentBuilder_ starts this activity
 * for a result from a fragment, a support fragment, an activity or a plain context.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.service.AppDataService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivateActivity_ extends ActivateActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; each setContentView overload notifies them
     * once the view is set.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private DBHelper dbHelper;
    private final Map pendingExtras = new HashMap();

    public void setContentView(int i) {
        super.setContentView(i);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this);
    }

    private void initDependencies(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        // The helper taken here is matched by the releaseHelper call in onDestroy.
        dbHelper = (DBHelper) OpenHelperManager.getHelper(this, cn.com.daltalix.oxygen.db.DBHelper.class);
        try {
            daoEquipmentdb = dbHelper.getDao(EquipmentInfo.class);
        } catch (SQLException e) {
            // On failure daoEquipmentdb stays unset and the error is only logged.
            Log.e("ActivateActivity_", "Could not create DAO daoEquipmentdb", e);
        }
    }

    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout yields null; the two buttons are null-checked before
        // listeners are attached.
        codeInput = (EditText) hasViews.internalFindViewById(2131230883);
        View activateButton = hasViews.internalFindViewById(2131230783);
        View scanButton = hasViews.internalFindViewById(2131231202);
        if (activateButton != null) {
            activateButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    activateDevice();
                }

            });
        }
        if (scanButton != null) {
            scanButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    openScanner();
                }

            });
        }
        // Runs after every lookup, so initViews works on the views found above.
        initViews();
    }

    public View internalFindViewById(int i) {
        return findViewById(i);
    }

    public void onCreate(Bundle bundle) {
        // Order matters: the listener must register while injector is current, and super.onCreate
        // runs with it in place before the old notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        initDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override above, which triggers onViewChanged.
        setContentView(2131427356);
    }

    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        // Dropped after release so this activity holds no reference to the released helper.
        dbHelper = null;
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * Uses the first starter available: support fragment, then framework fragment, then an
         * activity; a plain context cannot receive a result, so it only starts the activity.
         */
        public PostActivityStarter startForResult(int i) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, i);
            } else
            if (fragment != null) {
                fragment.startActivityForResult(intent, i, lastOptions);
            } else
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, i, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context) {
            super(context, cn.com.daltalix.oxygen.activity.ActivateActivity_.class);
        }
    }

}
