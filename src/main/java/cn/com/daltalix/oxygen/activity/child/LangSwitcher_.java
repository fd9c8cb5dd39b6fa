/*
 * Subclass of LangSwitcher that finds the language rows and check marks once the layout is set,
 * and routes each row's tap to the matching switch method. In onCreate it installs its own
 * OnViewChangedNotifier, registers itself, runs the parent onCreate, restores the previous
 * notifier, and then sets the layout. Each setContentView override then calls onViewChanged, which
 * looks up the views, attaches click handlers and refreshes the check marks. IntentBuilder_ builds
 * and starts intents that launch this activity.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LangSwitcher_ extends LangSwitcher
        implements HasViews, OnViewChangedListener
{
    /**
     * Holds the listener registered during onCreate. Each setContentView override notifies it,
     * which is what makes onViewChanged run after a layout is set.
     */
    private final OnViewChangedNotifier injectionHolder = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> boundObjects = new HashMap<Class<?>, Object>();

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify comes after super.setContentView so the new layout's views already exist when
        // onViewChanged looks them up.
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
        // Registers with whichever notifier is current. During onCreate that is injectionHolder,
        // because replaceNotifier installed it just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // findViewById returns null for an id the current layout lacks, which is why each row is
        // null-checked before a listener is attached.
        cnRow = (RelativeLayout) finder.internalFindViewById(2131231109);
        enRow = (RelativeLayout) finder.internalFindViewById(2131231110);
        esRow = (RelativeLayout) finder.internalFindViewById(2131231111);
        jpRow = (RelativeLayout) finder.internalFindViewById(2131231112);
        enCheck = (ImageView) finder.internalFindViewById(2131230938);
        cnCheck = (ImageView) finder.internalFindViewById(2131230937);
        esCheck = (ImageView) finder.internalFindViewById(2131230939);
        jpCheck = (ImageView) finder.internalFindViewById(2131230940);
        // Each row calls the switch method of its own language. The order
        // in which listeners are registered has no effect.
        if (cnRow != null)
        {
            cnRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switchToCn();
                }
            });
        }
        if (enRow != null)
        {
            enRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switchToEn();
                }
            });
        }
        if (jpRow != null)
        {
            jpRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switchToJp();
                }
            });
        }
        if (esRow != null)
        {
            esRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switchToEs();
                }
            });
        }
        // Called last, once all eight row and check fields hold the views from the current layout.
        refreshLanguageChecks();
    }

    @Override
    public View internalFindViewById(int id)
    {
        // Serves as the finder passed to onViewChanged, so lookups go through the activity's own
        // view hierarchy.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The swap makes any listener registration in initInjections and super.onCreate go to
        // injectionHolder. The later restore leaves the previous notifier as it was for other
        // code.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHolder);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Runs after the restore, which still works because the setContentView overrides notify
        // injectionHolder directly rather than the current global notifier.
        setContentView(2131427401);
    }

    /**
     * Fluent launcher whose intent targets LangSwitcher_. It inherits the context, intent and
     * lastOptions fields from ActivityIntentBuilder.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder
    {
        /**
         * When set, the activity is started through this fragment, so the result comes back to
         * that fragment.
         */
        private androidx.fragment.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context)
        {
            super(context, LangSwitcher_.class);
        }

        // Starts through whichever fragment is set, else through the context
        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // The support-fragment branch takes priority and passes no options bundle. The
            // platform-fragment and Activity branches pass lastOptions.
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
                // A context that is not an Activity cannot receive a result, so this branch starts
                // the activity without one and drops requestCode.
                context.startActivity(intent, lastOptions);
            }
            // The returned starter is built from the same context that was used to build the
            // intent.
            return new PostActivityStarter(context);
        }
    }
}
