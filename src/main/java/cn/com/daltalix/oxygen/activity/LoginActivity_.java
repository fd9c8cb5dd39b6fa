/*
 * Binds LoginActivity to its layout. The data service is set and this activity is registered with
 * its own notifier before the parent's onCreate. Setting the layout then fires onViewChanged,
 * which binds both input fields and sends the login button and the forgot link to onViewClick. It
 * finishes with setupViews. onCreate restores the previously current notifier before setting the
 * layout. A static factory returns the nested builder, which starts this screen for a result from
 * whichever caller it holds.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.service.AppDataService;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
  extends LoginActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> _extras_ = new HashMap<>();
  
  private void initServices(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both steps finish before super.onCreate, so the parent can already use the data service.
    this.dataService = AppDataService.getInstance(this);
  }
  
  /**
   * Gives callers a builder that already targets LoginActivity_ for the given context.
   */
  public static IntentBuilder_ intentBuilder(Context paramContext)
  {
    return new IntentBuilder_(paramContext);
  }
  
  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.emailInput = ((EditText)paramHasViews.internalFindViewById(2131230892));
    this.passwordInput = ((EditText)paramHasViews.internalFindViewById(2131230894));
    // The two clickable views are only used for wiring and are not kept in fields. onViewClick
    // later tells them apart by id.
    View loginButton = paramHasViews.internalFindViewById(2131230955);
    View forgotPasswordView = paramHasViews.internalFindViewById(2131230908);
    // A view missing from the layout returns null and is left without a listener.
    if (loginButton != null) {
      loginButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          LoginActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    if (forgotPasswordView != null) {
      forgotPasswordView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          LoginActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    // setupViews runs after the fields are bound. It runs again on each later setContentView,
    // which adds the toolbar actions again.
    setupViews();
  }
  
  @Override
  public View internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The swap lasts only for registration. Without it, initServices would attach this listener to
    // whichever notifier was current before.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      initServices(paramBundle);
      super.onCreate(paramBundle);
      OnViewChangedNotifier.replaceNotifier(localNotifier);
    // Setting the layout triggers onViewChanged through the overrides below.
    setContentView(2131427365);
  }
  
  @Override
  public void setContentView(int paramInt) {
    super.setContentView(paramInt);
    this.viewInjector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView) {
    super.setContentView(paramView);
    this.viewInjector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
    super.setContentView(paramView, paramLayoutParams);
    this.viewInjector.notifyViewChanged(this);
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment supportFragment_;
    
    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, LoginActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The caller is chosen in order: support fragment, platform fragment, activity context, and
      // otherwise a plain startActivity in which the request code is not used.
      if (this.supportFragment_ != null) {
        this.supportFragment_.startActivityForResult(this.intent, paramInt);
      }
      else if (this.fragment_ != null) {
        this.fragment_.startActivityForResult(this.intent, paramInt, this.lastOptions);
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, paramInt, this.lastOptions);
      } else {
        this.context.startActivity(this.intent, this.lastOptions);
      }
      return new PostActivityStarter(this.context);
    }
  }
}
