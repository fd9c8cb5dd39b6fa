/*
 * Wraps FirstActivity so its data service is set before the parent's onCreate runs, and the
 * parent's start is called once a content view is set. onCreate first makes this instance's
 * notifier the current one and registers this activity with it. It then restores the previous
 * notifier and sets the layout, and setting the layout fires onViewChanged. The route override
 * delays the parent's routing. The nested builder launches this screen from a fragment, an
 * activity or any other context.
 */
package cn.com.daltalix.oxygen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.service.AppDataService;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(19)
public final class FirstActivity_
  extends FirstActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> _extras_ = new HashMap<>();
  
  private void initServices(Bundle paramBundle)
  {
    this.dataService = AppDataService.getInstance(this);
    // The listener goes to whichever notifier is current at this moment, and onCreate arranges for
    // that to be viewInjector.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    // Runs after each setContentView call, so the parent's start sees a layout that is already in
    // place.
    start();
  }
  
  @Override
  public View internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  // Runs the parent routing on the UI thread after a 3 second delay
  @Override
  void route()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        // The qualified super call matters: a plain route() here would dispatch back to this
        // override and schedule itself again every 3000 ms instead of running the parent's logic.
        FirstActivity_.super.route();
      }
    }, 3000L);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // replaceNotifier hands back the previously current notifier, which is kept so it can be put
    // back once this activity's listener has been registered.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      initServices(paramBundle);
      super.onCreate(paramBundle);
      OnViewChangedNotifier.replaceNotifier(localNotifier);
    // Runs after the notifier is restored, yet it still reaches viewInjector, because the
    // setContentView overrides below notify the field directly.
    setContentView(2131427399);
  }
  
  @Override
  public void setContentView(int paramInt) {
    super.setContentView(paramInt);
    // Each overload notifies again, so replacing the content later runs onViewChanged, and with it
    // start, once more.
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
      super(paramContext, FirstActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The launch target is picked in order: support fragment, platform fragment, activity
      // context, and otherwise a plain startActivity in which the request code is not passed, so
      // no result comes back.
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
