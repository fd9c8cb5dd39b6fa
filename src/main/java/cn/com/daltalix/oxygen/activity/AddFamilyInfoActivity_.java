/*
 * Binds AddFamilyInfoActivity to its layout and moves some of its calls onto other threads.
 * onCreate makes its own notifier current, registers itself and gets the data service, then
 * restores the old notifier and sets the layout. That triggers onViewChanged, which finds the form
 * views, attaches the avatar, submit and two switch listeners, and runs initViews. submitMember
 * runs the parent's request on a background thread, while refreshAvatar and showAvatarBitmap post
 * the parent's view updates to the UI thread. IntentBuilder_ starts this activity for a result
 * from whatever context it holds.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFamilyInfoActivity_ extends AddFamilyInfoActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; every setContentView overload notifies them
     * once the view is set.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map extraValues = new HashMap();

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

    private void initServices(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
    }

    void submitMember() {
        // Zero delay and an empty serial key, so the task is not queued behind other serial tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Calls the parent method directly; calling submitMember here would only post
                    // another task.
                    AddFamilyInfoActivity_.super.submitMember();
                } catch (Throwable throwable) {
                    // A throwable goes to the default uncaught-exception handler with the worker
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void onViewChanged(HasViews hasViews) {
        // A lookup may return null; only the views that get listeners are null-checked.
        submitText = (TextView) hasViews.internalFindViewById(2131230787);
        avatarView = (CircleImageView) hasViews.internalFindViewById(2131231188);
        nameInput = (EditText) hasViews.internalFindViewById(2131230789);
        ageInput = (EditText) hasViews.internalFindViewById(2131230880);
        heightInput = (EditText) hasViews.internalFindViewById(2131230881);
        weightInput = (EditText) hasViews.internalFindViewById(2131230885);
        CompoundButton flagButton = (CompoundButton) hasViews.internalFindViewById(2131231079);
        CompoundButton genderButton = (CompoundButton) hasViews.internalFindViewById(2131231080);
        if (avatarView != null) {
            avatarView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    showPhotoDialog();
                }
            });
        }
        if (submitText != null) {
            submitText.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    submitForm();
                }

            });
        }
        if (flagButton != null) {
            // The flag switch goes to onFlagChecked and the gender switch to onGenderChecked,
            // which sets female.
            flagButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean flag) {
                    onFlagChecked(button, flag);
                }

            });
        }
        if (genderButton != null) {
            genderButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean flag) {
                    onGenderChecked(button, flag);
                }

            });
        }
        // Runs once the views are bound, so initViews can set up the title bar and cropFile.
        initViews();
    }

    public View internalFindViewById(int i) {
        return findViewById(i);
    }

    public void onCreate(Bundle bundle) {
        // The listener must register while injector is current; the previous notifier is restored
        // before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        initServices(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(2131427357);
    }

    void refreshAvatar() {
        // The parent's avatar reset is posted to the main thread with no delay, whether it comes
        // from onActivityResult or the dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                AddFamilyInfoActivity_.super.refreshAvatar();
            }

        }, 0L);
    }

    void showAvatarBitmap() {
        // The camera bitmap is set on the avatar view from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddFamilyInfoActivity_.super.showAvatarBitmap();
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * Uses support fragment, then framework fragment, then activity; a plain context can only
         * start the activity without a result.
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
            super(context, cn.com.daltalix.oxygen.activity.AddFamilyInfoActivity_.class);
        }
    }

}
