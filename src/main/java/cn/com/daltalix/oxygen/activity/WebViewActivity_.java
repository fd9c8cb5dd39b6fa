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

import q2.a_2;
import q2.c_2;

public final class WebViewActivity_
    extends WebViewActivity
    implements a_2, q2.b_2
{

    private final c_2 injector = new c_2();
    private final Map viewCache = new HashMap();

    public WebViewActivity_()
    {
    }

    @Override
    public void setContentView(int i)
    {
        // Binding runs after every setContentView variant, so the views it looks up already exist
        // in the layout.
        super.setContentView(i);
        injector.a(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.a(this);
    }

    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        // Only keys that are present overwrite fields; a missing bundle or key keeps the current
        // value.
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

    /**
     * Runs before super.onCreate, so url and autoLoad are already filled when the base class
     * onCreate runs. The bundle argument is not read.
     */
    private void restoreState(Bundle bundle)
    {
        c_2.b(this);
        readIntentExtras();
    }

    @Override
    public void a(a_2 viewfinder)
    {
        webView = (WebView)viewfinder.c(2131230960);
        progressBar = (ProgressBar)viewfinder.c(2131230959);
        // setupViews runs only after both view fields are assigned.
        setupViews();
    }

    @Override
    public View c(int i)
    {
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        c_2 previousNotifier = c_2.c(injector);
        restoreState(bundle);
        super.onCreate(bundle);
        // The value returned by the first c_2.c call is handed back here, so the swap covers only
        // restoreState and super.onCreate.
        c_2.c(previousNotifier);
        setContentView(2131427377);
    }

    @Override
    public void setIntent(Intent intent)
    {
        // Re-reads extras so url follows the new intent; keys the new intent lacks keep their old
        // values.
        super.setIntent(intent);
        readIntentExtras();
    }


    public static class IntentBuilder_ extends p2.a_2
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        @Override
        public PostActivityStarter d(int i)
        {
            // Order: support fragment, then fragment, then an Activity context. A plain Context
            // goes through startActivity, so request code i is not used and no result returns.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(b, i);
            } else
            if (fragment != null)
            {
                fragment.startActivityForResult(b, i, c);
            } else
            if (a instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)a, b, i, c);
            } else
            {
                a.startActivity(b, c);
            }
            return new PostActivityStarter(a);
        }

        public IntentBuilder_ url(String s)
        {
            // Same key that readIntentExtras reads back.
            return (IntentBuilder_)super.a("mUrl", s);
        }

        public IntentBuilder_(Context context)
        {
            super(context, WebViewActivity_.class);
        }
    }

}
