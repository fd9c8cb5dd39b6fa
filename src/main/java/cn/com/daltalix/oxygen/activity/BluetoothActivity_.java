package cn.com.daltalix.oxygen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import builder.ActivityIntentBuilder;
import injection.ActivityHelper;
import injection.EventHandler;
import injection.ViewFinder;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Binds deviceList and runs setupViews once the layout is set. IntentBuilder_ launches this class.
 */
@SuppressLint("NewApi")
public final class BluetoothActivity_ extends BluetoothActivity implements ViewFinder, EventHandler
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
  public void bindViews(ViewFinder viewFinder) {
    // deviceList must be assigned before setupViews. A later scan start sets its adapter and click
    // listener.
    deviceList = (ListView) viewFinder.findView(2131230804);
    // setupViews calls initBluetooth, which sets the handler, adapter and scanner used by every
    // later scan.
    setupViews();
  }

  @Override
  public View findView(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The previous helper is restored after super.onCreate, so this one is current only during
    // creation.
    ActivityHelper previous = ActivityHelper.setCurrent(injectionHelper);
    injectDependencies(paramBundle);
    super.onCreate(paramBundle);
    ActivityHelper.setCurrent(previous);
    // This setContentView triggers afterSetContentView on injectionHelper.
    setContentView(2131427359);
  }


  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;
    
    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, BluetoothActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // Support Fragment is tried first, then platform Fragment, then the Context. Only the last
      // two pass options, and a non-Activity context loses the request code.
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
