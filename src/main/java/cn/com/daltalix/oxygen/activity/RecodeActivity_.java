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

import q2.a_2;
import q2.b_2;
import q2.c_2;

/**
 * Assigns RecodeActivity's three title-bar views. The tab host, radio group and indicator are
 * looked up by the parent itself.
 */
public final class RecodeActivity_
    extends RecodeActivity
    implements a_2, b_2
{

    private final c_2 annotationHelper = new c_2();
    private final Map viewMap = new HashMap();

   public RecodeActivity_()
    {
    }

    @Override
    public void a(a_2 viewfinder)
    {
        uploadButton = (ImageButton)viewfinder.c(2131230944);
        titleView = (TextView)viewfinder.c(2131231136);
        actionView = (TextView)viewfinder.c(2131231035);
    }

    @Override
    public View c(int i)
    {
        return findViewById(i);
    }

    private void injectBeans(Bundle bundle)
    {
        c_2.b(this);
    }

    /**
     * Unlike OxygenSettingActivity_, no layout is set after super.onCreate. The parent sets its
     * own layout, and the setContentView overrides below then call annotationHelper.a(this).
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        c_2 activityhelper = c_2.c(annotationHelper);
        injectBeans(bundle);
        super.onCreate(bundle);
        c_2.c(activityhelper);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        annotationHelper.a(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        annotationHelper.a(this);
    }

    public static class IntentBuilder_ extends p2.a_2
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * Same launch order as the other builders. The request code is lost when the Context is
         * not an Activity.
         */
        @Override
        public PostActivityStarter d(int i)
        {
            if(supportFragment != null)
                supportFragment.startActivityForResult(b, i);
            else
            if(fragment != null)
            {
                fragment.startActivityForResult(b, i, c);
            } else
            {
                Context context = a;
                if(context instanceof Activity)
                {
                    Activity activity = (Activity)a;
                    ActivityCompat.startActivityForResult(activity, b, i, c);
                } else
                {
                    a.startActivity(b, c);
                }
            }
            return new PostActivityStarter(a);
        }

        public IntentBuilder_(Context context)
        {
            super(context, RecodeActivity_.class);
        }
    }

}
