/*
 * Binds ForgotPassActivity to its layout: the data service is set before the parent's onCreate.
 * Once setContentView runs, onViewChanged looks up the email field and the submit view, wires the
 * submit click to submit, and then calls initToolbar. onCreate makes this instance's notifier
 * current while it registers itself, then restores the previous notifier and sets the layout, and
 * that is what triggers the binding. The nested builder starts this screen for a result from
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.service.AppDataService;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgotPassActivity_
  extends ForgotPassActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> _extras_ = new HashMap<>();
  
  private void initServices(Bundle paramBundle)
  {
    // Both steps finish before super.onCreate, so the parent already has the data service and the
    // listener is attached to viewInjector.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.dataService = AppDataService.getInstance(this);
  }
  
  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.emailInput = ((EditText)paramHasViews.internalFindViewById(2131230892));
    this.submitView = ((TextView)paramHasViews.internalFindViewById(2131230907));
    // A view missing from the layout comes back null, so the click listener is only attached when
    // the submit view exists.
    if (this.submitView != null) {
      this.submitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          ForgotPassActivity_.this.submit();
        }
      });
    }
    // initToolbar runs after the views are bound, and it runs again on every later setContentView.
    initToolbar();
  }
  
  @Override
  public View internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The returned notifier is the previously current one, and it is restored right after
    // registration.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      initServices(paramBundle);
      super.onCreate(paramBundle);
      OnViewChangedNotifier.replaceNotifier(localNotifier);
    // Setting the layout here triggers onViewChanged through the overrides below.
    setContentView(2131427363);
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
      super(paramContext, ForgotPassActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The caller is chosen in order: support fragment, platform fragment, activity context, and
      // otherwise a plain startActivity that drops the request code.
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
