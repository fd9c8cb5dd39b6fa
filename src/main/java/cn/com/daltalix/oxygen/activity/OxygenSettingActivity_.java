/*
 * Binds OxygenSettingActivity's view fields and checkbox handlers once its layout is attached, and
 * builds intents that open this subclass. onCreate installs annotationHelper as the current
 * OnViewChangedNotifier so that injectBeans registers this activity with it. It then restores the
 * previous notifier after the parent's onCreate. Each setContentView overload notifies
 * annotationHelper, which calls back onViewChanged to look up views by id, attach listeners and
 * run initViews. IntentBuilder_ wraps an intent for OxygenSettingActivity_ and starts it from a
 * support fragment, a fragment or a context.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Serves as both the view source (HasViews) and the callback (OnViewChangedListener) for its own
 * notifier, so the parent class never looks up these views itself.
 */
public final class OxygenSettingActivity_
    extends OxygenSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewChanged is reached only through its notifyViewChanged calls in
     * the setContentView overloads.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final Map viewMap = new HashMap();

    public OxygenSettingActivity_()
    {
    }

    /**
     * Assigns every view field first, then attaches the listeners, and calls initViews last so it
     * runs with all fields and handlers in place.
     */
    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // Each lookup goes through internalFindViewById, so an id absent from the attached layout
        // leaves the field null instead of throwing, because findViewById returns null.
        oxygenLayout = (LinearLayout)viewfinder.internalFindViewById(2131230984);
        bmpLayout = (LinearLayout)viewfinder.internalFindViewById(2131230812);
        piLayout = (LinearLayout)viewfinder.internalFindViewById(2131230992);
        oxyMaxText = (TextView)viewfinder.internalFindViewById(2131230982);
        oxyMinText = (TextView)viewfinder.internalFindViewById(2131230983);
        bmpMaxText = (TextView)viewfinder.internalFindViewById(2131230807);
        bmpMinText = (TextView)viewfinder.internalFindViewById(2131230809);
        piMinText = (TextView)viewfinder.internalFindViewById(2131230991);
        piMaxText = (TextView)viewfinder.internalFindViewById(2131230990);
        titleView = (TextView)viewfinder.internalFindViewById(2131231136);
        saveButton = (TextView)viewfinder.internalFindViewById(2131231105);
        backButton = (ImageButton)viewfinder.internalFindViewById(2131230944);
        maxOxygenBtn = (CheckBox)viewfinder.internalFindViewById(2131230724);
        minOxygenBtn = (CheckBox)viewfinder.internalFindViewById(2131230725);
        maxBmpBtn = (CheckBox)viewfinder.internalFindViewById(2131230808);
        minBmpBtn = (CheckBox)viewfinder.internalFindViewById(2131230810);
        maxPiBtn = (CheckBox)viewfinder.internalFindViewById(2131230993);
        minPiBtn = (CheckBox)viewfinder.internalFindViewById(2131230994);
        // A listener is attached only when its checkbox was found. All six forward the toggled
        // button and its new checked state to the parent's onBtnToggled, so one handler serves
        // every checkbox.
        if(maxOxygenBtn != null)
            maxOxygenBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minOxygenBtn != null)
            minOxygenBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(maxBmpBtn != null)
            maxBmpBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minBmpBtn != null)
            minBmpBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(maxPiBtn != null)
            maxPiBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minPiBtn != null)
            minPiBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        // If initViews changes a checkbox's checked state, that change already reaches
        // onBtnToggled, because the listeners were attached just above.
        initViews();
    }

    /**
     * Lets the notifier read views from this activity; it forwards to Activity.findViewById, so
     * results depend on whichever content view is attached at the time.
     */
    @Override
    public View internalFindViewById(int i)
    {
        return findViewById(i);
    }

    /**
     * The bundle is not used. The static register call adds this activity to the notifier
     * installed at that moment, which onCreate arranges to be annotationHelper.
     */
    private void injectBeans(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * injectBeans runs before super.onCreate. The notifier returned by replaceNotifier is restored
     * only after the parent's onCreate returns. The layout is set after that, so the parent's
     * onCreate runs with no content view from this class.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectBeans(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, so notifyViewChanged, onViewChanged and
        // initViews all run here, at the very end of onCreate.
        setContentView(2131427373);
    }

    /**
     * All three overloads call notifyViewChanged(this) after super, so it runs only once the new
     * content view is attached.
     */
    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        annotationHelper.notifyViewChanged(this);
    }

    /**
     * Builds an intent aimed at OxygenSettingActivity_, so the started screen gets the view wiring
     * above.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * Launch order is support fragment first, then platform fragment, then an Activity
         * context. The support-fragment call passes no options. With any other Context,
         * startActivity is used, so i is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int i)
        {
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if(fragment != null)
            {
                fragment.startActivityForResult(intent, i, lastOptions);
            } else
            {
                Context context = this.context;
                if(context instanceof Activity)
                {
                    Activity activity = (Activity)context;
                    ActivityCompat.startActivityForResult(activity, intent, i, lastOptions);
                } else
                {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The starter wraps this builder's context, whichever branch launched the intent.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, OxygenSettingActivity_.class);
        }
    }

}
