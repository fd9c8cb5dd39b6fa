/*
 * Extends WebViewActivity to bind its views and intent extras, and builds launch intents for it.
 * onCreate makes this instance's notifier the current one, registers the activity as a view
 * listener, reads the extras and then sets the layout. Each setContentView call fires the
 * notifier, so onViewChanged looks up the web view and progress bar and calls setupViews only once
 * a layout exists. IntentBuilder_ stores the URL under the same "mUrl" key that readIntentExtras
 * reads back.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map viewCache = new HashMap();

    public WebViewActivity_()
    {
    }

    /**
     * All three overloads notify listeners after the layout changes, so the views are looked up
     * again and setupViews runs again after every layout swap.
     */
    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this);
    }

    /**
     * Each key is copied only when present, so a missing key leaves the field unchanged, and a
     * null extras bundle changes nothing.
     */
    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("mUrl"))
            {
                url = bundle.getString("mUrl");
            }
            if (bundle.containsKey("shareUrl"))
            {
                autoLoad = bundle.getBoolean("shareUrl");
            }
        }
    }

    public static IntentBuilder_ intentBuilder(Context context)
    {
        return new IntentBuilder_(context);
    }

    private void restoreState(Bundle bundle)
    {
        // onCreate has just made injector the current notifier, so this registration goes to this
        // activity's own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // Both lookups go through internalFindViewById, so they find nothing until a layout has
        // been set; setupViews runs only after both fields are assigned.
        webView = (WebView)viewfinder.internalFindViewById(2131230960);
        progressBar = (ProgressBar)viewfinder.internalFindViewById(2131230959);
        setupViews();
    }

    @Override
    public View internalFindViewById(int i)
    {
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        restoreState(bundle);
        super.onCreate(bundle);
        // The notifier returned by the first call is handed back here, so the swap covers only
        // restoreState and super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The activity registered on injector itself, so setting the layout after the notifier is
        // restored still reaches onViewChanged.
        setContentView(2131427377);
    }

    @Override
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Re-reading keeps url and autoLoad in step with a replacement intent.
        readIntentExtras();
    }


    public static class IntentBuilder_ extends ActivityIntentBuilder
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * The launcher is chosen in this order: support fragment, platform fragment, then an
         * Activity context. A plain context falls back to startActivity, and the request code is
         * not used.
         */
        @Override
        public PostActivityStarter startForResult(int i)
        {
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, i);
            } else
            if (fragment != null)
            {
                fragment.startActivityForResult(intent, i, lastOptions);
            } else
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ url(String s)
        {
            return (IntentBuilder_)super.extra("mUrl", s);
        }

        public IntentBuilder_(Context context)
        {
            super(context, WebViewActivity_.class);
        }
    }

}
