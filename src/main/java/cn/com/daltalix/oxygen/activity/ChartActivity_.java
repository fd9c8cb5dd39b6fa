/*
 * Binds ChartActivity's back button and title so that its onCreate can use them. onCreate makes
 * injectionHelper current while it registers this activity and runs the parent's onCreate, then
 * restores the previous notifier. The parent's own setContentView call goes through the overrides
 * here, which notify injectionHelper and fill backButton and titleView before the parent touches
 * them. No layout is set here after super.onCreate. IntentBuilder_ starts the activity for a
 * result from a support fragment, a platform fragment or the launching context.
 */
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartActivity_ extends ChartActivity implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
  
  private final Map injectedViews = new HashMap<>();

  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    injectionHelper.notifyViewChanged(this);
  }
  
  private void injectDependencies(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Only the two title-bar views are bound here. The parent looks up the tab group and the
   * indicator itself.
   */
  @Override
  public void onViewChanged(HasViews finder){
    this.backButton = (ImageButton) finder.internalFindViewById(2131230944);
    this.titleView = (TextView) finder.internalFindViewById(2131231136);
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHelper);
    // Registration must come before super.onCreate, because the parent's onCreate sets the layout
    // and the notification it triggers needs this activity as a listener.
    injectDependencies(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previous);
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

    /**
     * The fields are copied into locals before they are tested. Launch order: support fragment,
     * platform fragment, Activity with a result, otherwise a plain start that drops the request
     * code.
     */
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      androidx.fragment.app.Fragment fragmentSupport_ = this.fragmentSupport_;
      if(fragmentSupport_ != null){
        fragmentSupport_.startActivityForResult(this.intent,paramInt);
      }else{
        Fragment fragment_ = this.fragment_;
        if(fragment_ != null){
          fragment_.startActivityForResult(this.intent,paramInt,lastOptions);
        }else{
          Context localContext = context;
          if(localContext instanceof Activity){
            ActivityCompat.startActivityForResult((Activity)localContext,this.intent,paramInt,lastOptions);
          }else{
            localContext.startActivity(this.intent,lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
