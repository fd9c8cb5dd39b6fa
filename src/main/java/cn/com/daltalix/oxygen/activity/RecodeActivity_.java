/*
 * Supplies RecodeActivity's header views and builds intents that open this subclass. onCreate
 * installs annotationHelper as the current notifier while injectBeans registers this activity and
 * the parent's onCreate runs. The parent's setContentView call lands in the override here, which
 * notifies annotationHelper. onViewChanged then assigns backButton, titleView and actionView
 * before the parent touches them.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecodeActivity_
    extends RecodeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final Map viewMap = new HashMap();

   public RecodeActivity_()
    {
    }

    /**
     * Assigns only the three header fields; tabGroup and tabIndicator are looked up by the parent
     * itself.
     */
    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        backButton = (ImageButton)viewfinder.internalFindViewById(2131230944);
        titleView = (TextView)viewfinder.internalFindViewById(2131231136);
        actionView = (TextView)viewfinder.internalFindViewById(2131231035);
    }

    @Override
    public View internalFindViewById(int i)
    {
        return findViewById(i);
    }

    /**
     * Registers with the notifier current at call time, which onCreate has set to
     * annotationHelper; the bundle is not used.
     */
    private void injectBeans(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Unlike OxygenSettingActivity_, no layout is set after super.onCreate. The parent sets its
     * own layout, and the setContentView overrides below then notify annotationHelper.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectBeans(bundle);
        super.onCreate(bundle);
        // Restoring the previous notifier does not affect later notifications, which the
        // setContentView overrides send straight to annotationHelper.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Every overload notifies only after super attaches the view, so onViewChanged finds the views
     * of the new layout.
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
     * Same launch order as in OxygenSettingActivity_: support fragment, platform fragment,
     * Activity, then a plain context with no result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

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
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            // Targets RecodeActivity_, the subclass that fills the header fields.
            super(context, RecodeActivity_.class);
        }
    }

}
