/*
 * Binds HelpActivity to its layout. Before the parent's onCreate, the data service is set and this
 * activity is registered with its own notifier. Setting the layout then fires onViewChanged, which
 * looks up four clickable rows and the version label. It gives every present row a listener that
 * forwards to onItemClick, and finally calls initViews. onCreate swaps the notifier in only for
 * registration and restores the previous one before setting the layout. The nested builder starts
 * this screen for a result from whichever caller it holds.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

public final class HelpActivity_
  extends HelpActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> _extras_ = new HashMap<>();
  
  private void initServices(Bundle paramBundle)
  {
    // Registration happens while onCreate has viewInjector current, which is how the later
    // setContentView reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.dataService = AppDataService.getInstance(this);
  }
  
  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.userInfoLayout = ((RelativeLayout)paramHasViews.internalFindViewById(2131230918));
    this.langSwitchLayout = ((RelativeLayout)paramHasViews.internalFindViewById(2131230915));
    this.updateLayout = ((RelativeLayout)paramHasViews.internalFindViewById(2131230794));
    this.guideLayout = ((RelativeLayout)paramHasViews.internalFindViewById(2131231186));
    // versionText must be bound here, because initViews writes the version name into it at the end
    // of this method.
    this.versionText = ((TextView)paramHasViews.internalFindViewById(2131230917));
    // The four rows each get their own listener, but every one forwards to onItemClick, which
    // tells them apart by view id. A row missing from the layout comes back null and simply stays
    // unclickable.
    if (this.userInfoLayout != null) {
      this.userInfoLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HelpActivity_.this.onItemClick(paramAnonymousView);
        }
      });
    }
    if (this.langSwitchLayout != null) {
      this.langSwitchLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HelpActivity_.this.onItemClick(paramAnonymousView);
        }
      });
    }
    if (this.updateLayout != null) {
      this.updateLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HelpActivity_.this.onItemClick(paramAnonymousView);
        }
      });
    }
    if (this.guideLayout != null) {
      this.guideLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HelpActivity_.this.onItemClick(paramAnonymousView);
        }
      });
    }
    // Called last, after all lookups, since it uses the bound views. It runs again if the content
    // view is replaced.
    initViews();
  }
  
  @Override
  public View internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The previous notifier is kept and put back once initServices has registered this activity.
    OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      initServices(paramBundle);
      super.onCreate(paramBundle);
      OnViewChangedNotifier.replaceNotifier(localNotifier);
    // This call is what runs the binding, through the setContentView overrides below.
    setContentView(2131427364);
  }
  
  @Override
  public void setContentView(int paramInt) {
    super.setContentView(paramInt);
    // Each overload re-notifies, so every content change rebinds the rows and calls initViews
    // again.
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
      super(paramContext, HelpActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The caller is chosen in order: support fragment, platform fragment, activity context, and
      // otherwise a plain startActivity that ignores the request code.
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
