/*
 * Subclass of ReportActivity wired through AndroidAnnotations. onCreate puts the activity's own
 * notifier in place while the superclass runs, restores the previous notifier, and then sets the
 * layout. Each setContentView overload notifies that binder, which calls back onViewChanged and so
 * runs setupPage once the view tree exists. IntentBuilder_ builds an intent for this class and
 * picks the component that starts it.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;

public final class ReportActivity_
  extends ReportActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Holds the listeners registered during onCreate; notifyViewChanged hands this activity, as a
   * view finder, to each of them.
   */
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  private final Map viewTags = new HashMap();

  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.binder.notifyViewChanged(this);
  }

  public void setContentView(View v)
  {
    super.setContentView(v);
    this.binder.notifyViewChanged(this);
  }

  public void setContentView(View v, ViewGroup.LayoutParams params)
  {
    super.setContentView(v, params);
    this.binder.notifyViewChanged(this);
  }

  private void injectExtras(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public View internalFindViewById(final int resId)
  {
    return findViewById(resId);
  }

  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    setupPage();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // The static current notifier is swapped for this binder so injectExtras registers the
    // activity on it. It is put back after super.onCreate so that later registrations do not land
    // on this activity's binder.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    injectExtras(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after the notifier is restored, but the overridden setContentView still fires this
    // binder, so setupPage runs here.
    setContentView(2131427372);
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder_(Context context)
    {
      super(context, ReportActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Start order is support fragment, then framework fragment, then an Activity context, so the
      // result goes to the most specific caller. Any other context cannot receive a result, so it
      // only starts the activity and requestCode is dropped.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else {
        if (this.fragment != null) {
          this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        } else {
          if ((this.context instanceof Activity)) {
            ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
          } else {
            this.context.startActivity(this.intent, this.lastOptions);
          }
        }
      }
      return new PostActivityStarter(this.context);
    }
  }
}
