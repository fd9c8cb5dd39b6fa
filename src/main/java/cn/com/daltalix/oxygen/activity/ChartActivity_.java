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

import builder.ActivityIntentBuilder;
import injection.ActivityHelper;
import injection.EventHandler;
import injection.ViewFinder;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Assigns backButton and titleView for ChartActivity. IntentBuilder_ launches this class.
 */
public final class ChartActivity_ extends ChartActivity implements ViewFinder, EventHandler
{

  private final ActivityHelper injectionHelper = new ActivityHelper();
  
  private final Map injectedViews = new HashMap<>();

  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    injectionHelper.afterSetContentView(this);
  }

  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    injectionHelper.afterSetContentView(this);
  }

  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    injectionHelper.afterSetContentView(this);
  }
  
  private void injectDependencies(Bundle paramBundle)
  {
    ActivityHelper.beforeCreate(this);
  }

  @Override
  public void bindViews(ViewFinder finder){
    // Only these two views are bound here. tabGroup and indicator are looked up in ChartActivity
    // itself.
    this.backButton = (ImageButton) finder.findView(2131230944);
    this.titleView = (TextView) finder.findView(2131231136);
  }

  @Override
  public View findView(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Unlike the other activities, setContentView runs inside super.onCreate, so injectionHelper
    // is still current when the layout is set.
    ActivityHelper previous = ActivityHelper.setCurrent(injectionHelper);
    injectDependencies(paramBundle);
    super.onCreate(paramBundle);
    // There is no setContentView here because ChartActivity.onCreate already sets the layout.
    ActivityHelper.setCurrent(previous);
  }


  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;
    
    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, ChartActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // This uses the same launch order as the other builders: support Fragment, then platform
      // Fragment, then the Context.
      androidx.fragment.app.Fragment fragmentSupport_ = this.fragmentSupport_;
      if(fragmentSupport_ != null){
        fragmentSupport_.startActivityForResult(this.intent,paramInt);
      }else{
        Fragment fragment_ = this.fragment_;
        if(fragment_ != null){
          fragment_.startActivityForResult(this.intent,paramInt,options);
        }else{
          Context localContext = context;
          if(localContext instanceof Activity){
            ActivityCompat.startActivityForResult((Activity)localContext,this.intent,paramInt,options);
          }else{
            localContext.startActivity(this.intent,options);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
