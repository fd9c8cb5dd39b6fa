/*
 * Supplies RegisterActivity with its data service and views and wires up its clicks. onCreate
 * registers the activity on its own view notifier and fetches AppDataService before the parent's
 * onCreate, then sets the layout. The resulting view-changed callback binds the button, the inputs
 * and the checkbox, attaches the register and privacy-policy click handlers, and then calls
 * setupRegisterPage. IntentBuilder_ launches the activity for a result from a fragment or a
 * context.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.service.AppDataService;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> holderMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then puts the earlier
        // one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which binds the views and runs
        // setupRegisterPage.
        setContentView(2131427371);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before the parent's onCreate runs.
        dataService = AppDataService.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, so each listener below is
        // attached only if its view exists.
        registerButton = ((TextView) hasViews.internalFindViewById(R.id.login));
        accountInput = ((EditText) hasViews.internalFindViewById(R.id.userName));
        passwordInput = ((EditText) hasViews.internalFindViewById(R.id.pwd));
        agreeCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.Commit));
        // The send_msg view only opens the privacy policy, so it is not kept in a field.
        View view_send_msg = hasViews.internalFindViewById(R.id.send_msg);
        if (registerButton!= null) {
            registerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onRegisterClick();
                }

            });
        }
        if (view_send_msg!= null) {
            view_send_msg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.openPrivacyPolicy();
                }

            });
        }
        // Called last so that the title setup runs with the views bound. Since onViewChanged
        // follows every setContentView overload, it runs again on each layout change.
        setupRegisterPage();
    }

    /**
     * Builds an intent for RegisterActivity_. startForResult tries a support fragment, then a
     * platform fragment, then an Activity context, and finally a plain startActivity that returns
     * no result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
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
