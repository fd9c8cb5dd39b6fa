/*
 * Binds the family-edit layout's views to the fields of UpdateFamilyActivity, attaches its click
 * and check listeners, fills in the data service and a Recorders DAO, and moves some base methods
 * onto a worker thread or the main thread. onCreate makes this instance's notifier current while
 * it registers itself and while the base onCreate runs, then restores the previous notifier. The
 * following setContentView fires onViewChanged, which looks up the views, hooks the listeners and
 * finally calls loadFamilyInfo. The database helper taken in initDependencies is released in
 * onDestroy, so those two calls must stay paired over the activity's life.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.CircleImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;

public final class UpdateFamilyActivity_ extends UpdateFamilyActivity
    implements HasViews,
        OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; each setContentView
     * override notifies it so the view fields are looked up again after any content change.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final Map listeners = new HashMap<>();
    /**
     * Obtained from OpenHelperManager in initDependencies and set back to null in onDestroy after
     * releaseHelper, so it is only usable between those two callbacks.
     */
    private DBHelper dbHelper;

    /**
     * All three overloads call super first so the new views exist before onViewChanged searches
     * for them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Runs before super.onCreate, while viewNotifier is current, so this registration lands on
     * this activity's own notifier. If getDao throws SQLException, only a log line is written and
     * recordersDao is left as it was.
     */
    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            recordersDao = dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            Log.e("UpdateFamilyActivity_", "Could not create DAO Daorecorders", e);
        }
    }

    /**
     * Queues the base implementation on BackgroundExecutor and returns at once, so the caller's
     * thread is never blocked by it; a throwable from the base method is handed to the default
     * uncaught exception handler.
     */
    @Override
    void updateFamily() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UpdateFamilyActivity_.super.updateFamily();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each lookup may return null if the layout lacks that id, which is why listeners are only
     * attached behind null checks. Note the mapping as written: weightInput reads R.id.weightInfo,
     * saveButton reads header_finish and deleteButton reads tv_position.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        nameInput = ((EditText) finder.internalFindViewById(R.id.nameInput));
        ageInput = ((EditText) finder.internalFindViewById(R.id.ageInput));
        heightInput = ((EditText) finder.internalFindViewById(R.id.heightInput));
        weightInput = ((EditText) finder.internalFindViewById(R.id.weightInfo));
        maleButton = ((RadioButton) finder.internalFindViewById(R.id.status_male));
        femaleButton = ((RadioButton) finder.internalFindViewById(R.id.status_female));
        avatar = ((CircleImageView) finder.internalFindViewById(R.id.avatar));
        photoImage = ((ImageView) finder.internalFindViewById(R.id.photoImage));
        saveButton = ((TextView) finder.internalFindViewById(R.id.header_finish));
        deleteButton = ((TextView) finder.internalFindViewById(R.id.tv_position));
        if (photoImage!= null) {
            photoImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showPhotoDialog();
                }
            });
        }
        // A tap on the save view goes through validateInputs rather than saving directly.
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    validateInputs();
                }
            });
        }
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showConfirmDialog();
                }
            });
        }
        // Only the female button is watched; onSexChanged receives the button and its new checked
        // state.
        if (femaleButton!= null) {
            femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    onSexChanged(compoundButton, isChecked);
                }
            });
        }
        // Called last so that loadFamilyInfo sees every field and listener already in place.
        loadFamilyInfo();
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The order matters: swap in viewNotifier, register and inject, run the base onCreate, restore
     * the previous notifier, then setContentView. Restoring before setContentView is fine because
     * notifyViewChanged is called on this instance's own viewNotifier field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_update_family);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call made in initDependencies; dbHelper is cleared afterwards so
        // it is not used after release.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    /**
     * Posts the base method to the main thread with no delay, so a call from a worker thread such
     * as the tasks above still touches views on the main thread.
     */
    @Override
    void setDefaultAvatar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UpdateFamilyActivity_.super.setDefaultAvatar();
            }
        }, 0L);
    }

    /**
     * Same pattern as updateFamily: the base deletion runs on a background task and its throwables
     * go to the default uncaught exception handler.
     */
    @Override
    void deleteMember() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UpdateFamilyActivity_.super.deleteMember();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Like setDefaultAvatar, the base method is always run on the main thread through
     * UiThreadExecutor.
     */
    @Override
    void showAvatarBitmap() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UpdateFamilyActivity_.super.showAvatarBitmap();
            }
        }, 0L);
    }

    /**
     * Builds an Intent aimed at UpdateFamilyActivity_. startForResult picks the launcher in this
     * order: support fragment, platform fragment, an Activity context, and finally a plain
     * startActivity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, UpdateFamilyActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result; for any other context the intent is
                    // started without one and requestCode is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
