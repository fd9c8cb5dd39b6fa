package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import builders.ActivityIntentBuilder;
import views.ActivityHelper;
import views.EventHandler;
import views.ViewFinder;

public final class UserInfoGotoActivity_ extends UserInfoGotoActivity
    implements ViewFinder,
        EventHandler
{

    private final ActivityHelper viewNotifier = new ActivityHelper();
    private final Map listeners = new HashMap<>();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.attach(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.attach(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.attach(this);
    }

    private void initDependencies(Bundle savedInstanceState) {
        ActivityHelper.initialize(this);
    }

    @Override
    public void bindViews(ViewFinder finder) {
        setupView();
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHelper previousNotifier = ActivityHelper.swap(viewNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        ActivityHelper.swap(previousNotifier);
        setContentView(R.layout.activity_userinfo);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, UserInfoGotoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
