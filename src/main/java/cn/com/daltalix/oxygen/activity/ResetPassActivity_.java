/*
 * Subclass wiring ResetPassActivity. onCreate registers the activity on its own notifier and
 * assigns dataService before the superclass onCreate. setContentView then triggers onViewChanged,
 * which binds the password field, attaches onSubmit to the submit button and calls initView.
 * requestReset is overridden to run the inherited call on a background thread. IntentBuilder_,
 * obtained through intentBuilder, starts the activity.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import cn.com.daltalix.oxygen.service.AppDataService;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;

public final class ResetPassActivity_
  extends ResetPassActivity
  implements HasViews, OnViewChangedListener
{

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
    // dataService is assigned here, before super.onCreate and the layout, so it is ready before
    // any click can reach requestReset.
    this.dataService = AppDataService.getInstance(this);
  }

  public static IntentBuilder_ intentBuilder(Context context)
  {
    return new IntentBuilder_(context);
  }

  @Override
  public View internalFindViewById(final int resId)
  {
    return findViewById(resId);
  }

  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    // A lookup returns null when the layout lacks that id. Casting null to EditText passes, and
    // the click listener is set only when the button exists.
    View passwordView = paramViewFinder.internalFindViewById(2131230893);
    View submitButton = paramViewFinder.internalFindViewById(2131231031);
    this.newPasswordInput = ((EditText) passwordView);
    if (submitButton != null) {
      submitButton.setOnClickListener(new View.OnClickListener()
      {

        public void onClick(View view)
        {
          ResetPassActivity_.this.onSubmit();
        }
      });
    }
    // initView runs last, after the fields are bound, each time a content view is set.
    initView();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    injectExtras(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(2131427361);
  }

  /**
   * Queues the request on BackgroundExecutor so the network call stays off the UI thread.
   */
  @Override
  void requestReset(final String email, final String password)
  {
    // The task is queued with zero delay, so it can run on a worker as soon as one is free.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {

      @Override
      public void execute()
      {
        try {
          // ResetPassActivity_.super calls the parent's requestReset directly. A plain
          // requestReset call would re-enter this override and queue another task again and again.
          ResetPassActivity_.super.requestReset(email, password);
        } catch (Throwable e) {
          // Any throwable is passed to the default uncaught-exception handler instead of being
          // dropped inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder_(Context context)
    {
      super(context, ResetPassActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Same dispatch order as the other builders: support fragment, framework fragment, Activity,
      // then a plain start with no result.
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
