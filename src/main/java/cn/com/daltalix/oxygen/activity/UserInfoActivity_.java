/*
 * Binds the member list, the logout view and the add-member view to the fields of UserInfoActivity
 * and hooks their clicks, then calls setupList. onCreate registers this as listener on its own
 * notifier while the base onCreate runs and restores the previous notifier afterwards. The
 * setContentView call then notifies viewNotifier, which runs onViewChanged. The intent builder
 * starts this screen, either for a result or plainly.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;

public final class UserInfoActivity_ extends UserInfoActivity
    implements HasViews,
        OnViewChangedListener
{

    /**
     * Receives this activity as listener in initDependencies; the setContentView overrides notify
     * it after every content change.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final Map listeners = new HashMap<>();

    /**
     * super runs first so findViewById in onViewChanged sees the new layout.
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
     * Only registers the view listener; this screen needs no injected services.
     */
    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Views missing from the layout come back null and are skipped by the checks below.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        listView = ((ListView) finder.internalFindViewById(R.id.lv_member));
        // The tv_title1 header view is what receives the logout click.
        logoutButton = ((TextView) finder.internalFindViewById(R.id.tv_title1));
        // Kept as a local because only its click handler is needed.
        View addMemberView = finder.internalFindViewById(R.id.iv_addmember);
        if (logoutButton!= null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logout();
                }
            });
        }
        if (addMemberView!= null) {
            addMemberView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openAddFamily();
                }
            });
        }
        // Runs last so that listView is already bound when setupList fills it.
        setupList();
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Swap in viewNotifier, register, run the base onCreate, restore the previous notifier, then
     * load activity_userinfo, which triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_userinfo);
    }

    /**
     * startForResult prefers a support fragment, then a platform fragment, then an Activity
     * context; any other context starts the screen without a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, UserInfoActivity_.class);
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
