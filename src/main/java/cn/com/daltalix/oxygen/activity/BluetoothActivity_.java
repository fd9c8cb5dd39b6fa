/*
 * Binds BluetoothActivity's device list and starts its setup once the layout is installed.
 * onCreate makes injectionHelper the current notifier while it registers this activity and runs
 * the parent's onCreate, then restores the previous notifier and sets the layout. Every
 * setContentView overload notifies injectionHelper, and the callback finds the list view and calls
 * setupViews. IntentBuilder_ starts the activity for a result through a support fragment, a
 * platform fragment or the context, whichever is set first.
 */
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

@SuppressLint("NewApi")
public final class BluetoothActivity_ extends BluetoothActivity implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
  
  private final Map injectedViews = new HashMap<>();

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    injectionHelper.notifyViewChanged(this);
  }
  
  /**
   * The listener is registered with whichever notifier is current, so this has to run after
   * replaceNotifier in onCreate.
   */
  private void injectDependencies(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Runs after every setContentView, so a second layout would call setupViews and initBluetooth
   * again and build a new handler and adapter.
   */
  @Override
  public void onViewChanged(HasViews viewFinder) {
    deviceList = (ListView) viewFinder.internalFindViewById(2131230804);
    setupViews();
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap lasts only for registration and the parent's onCreate. Notifications still reach
    // this activity afterwards, because the overrides call injectionHelper directly.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHelper);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previous);
    // This setContentView triggers notifyViewChanged on injectionHelper.
    setContentView(2131427359);
  }


  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;
    
    public IntentBuilder_(Context context)
    {
      super(context, BluetoothActivity_.class);
    }

    /**
     * With an Activity context the result comes back to that activity; any other context starts
     * the screen with no result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      if(fragmentSupport_ != null){
        fragmentSupport_.startActivityForResult(this.intent,requestCode);
      }else{
        if(fragment_ != null){
          fragment_.startActivityForResult(this.intent,requestCode,lastOptions);
        }else{
          if(context instanceof Activity){
            ActivityCompat.startActivityForResult((Activity)context,this.intent,requestCode,lastOptions);
          }else{
            context.startActivity(this.intent,lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
