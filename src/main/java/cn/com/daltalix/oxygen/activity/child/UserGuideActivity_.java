/*
 * Subclass of UserGuideActivity that calls the parent's initViews once its layout has been set.
 * onCreate installs its own notifier, registers itself, runs the parent onCreate, restores the
 * previous notifier and then sets the layout. That last call reaches onViewChanged through the
 * setContentView overrides. IntentBuilder_ starts this activity from a context or a fragment.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserGuideActivity_ extends UserGuideActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Holds the listener registered during onCreate, and is notified by each setContentView
     * override.
     */
    private final OnViewChangedNotifier injectionHolder = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> boundObjects = new HashMap<Class<?>, Object>();

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify follows super.setContentView, so initViews sees the new layout's views.
        injectionHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injectionHolder.notifyViewChanged(this);
    }

    private void initInjections(Bundle savedInstanceState)
    {
        // Goes to injectionHolder, because onCreate has installed it as the current notifier just
        // before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // Runs on every content-view change, not only the first one.
        initViews();
    }

    @Override
    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swapping the notifier in before, and back out after, limits registration to this
        // activity's own notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHolder);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Set after the restore. The overrides notify injectionHolder directly, so initViews still
        // runs.
        setContentView(2131427376);
    }

    /**
     * Fluent launcher whose intent targets UserGuideActivity_.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder
    {
        private androidx.fragment.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context)
        {
            super(context, UserGuideActivity_.class);
        }

        // Starts through whichever fragment is set, else through the context
        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // The support fragment takes priority and gets no options bundle. A non-Activity
            // context starts the activity without a result.
            if (supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if ((context instanceof Activity))
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
