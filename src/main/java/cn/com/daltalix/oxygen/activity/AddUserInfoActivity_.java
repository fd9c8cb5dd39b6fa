package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import builder.ActivityIntentBuilder;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.CircleImageView;

import executor.BackgroundRunner;
import executor.TaskExecutor;
import injection.ActivityHelper;
import injection.EventHandler;
import injection.ViewFinder;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Adds view binding, listeners and threading to AddUserInfoActivity. IntentBuilder_ launches this
 * class, not the parent.
 */
public final class AddUserInfoActivity_
  extends AddUserInfoActivity
  implements ViewFinder, EventHandler
{
  private final ActivityHelper onViewChangedNotifier_ = new ActivityHelper();
  private final Map<Class<?>, Object> initializerCache = new HashMap<>();
  
  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // afterSetContentView runs after each of the three setContentView overloads, so the helper
    // always sees the layout that was just installed.
    onViewChangedNotifier_.afterSetContentView(this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    onViewChangedNotifier_.afterSetContentView(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    onViewChangedNotifier_.afterSetContentView(this);
  }
  
  private void init_(Bundle paramBundle)
  {
    ActivityHelper.beforeCreate(this);
    // dataService is assigned before super.onCreate runs, so the parent's onCreate can already use
    // it.
    dataService = AppDataService.getInstance(this);
  }
  
  @Override
  void refreshAvatar()
  {
    // The parent's refreshAvatar runs as a TaskExecutor task, so this method returns before that
    // work is done.
    TaskExecutor.execute(new TaskExecutor.Task("", 0L, "")
    {
      @Override
      public void run()
      {
        try
        {
          AddUserInfoActivity_.super.refreshAvatar();
        }
        catch (Throwable localThrowable)
        {
          // Any Throwable from the parent method goes to the default uncaught handler for the
          // executor thread instead of leaving run().
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
  
  @Override
  void showAvatarBitmap()
  {
    // This uses the same off-thread pattern and error routing as refreshAvatar.
    TaskExecutor.execute(new TaskExecutor.Task("", 0L, "")
    {
      @Override
      public void run()
      {
        try
        {
          AddUserInfoActivity_.super.showAvatarBitmap();
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
  
  @Override
  public void bindViews(ViewFinder finder)
  {
    // Fields are looked up before listeners are attached. A view missing from the layout leaves
    // its field null and gets no listener.
    this.submitText = (TextView) finder.findView(2131230787);
    this.avatarView = (CircleImageView) finder.findView(2131231188);
    nameInput = (EditText) finder.findView(2131230882);
    phoneInput = (EditText) finder.findView(2131230880);
    idNumberInput = (EditText) finder.findView(2131230881);
    addressInput = (EditText) finder.findView(2131230885);
    CompoundButton localCompoundButton = (CompoundButton) finder.findView(2131231080);
    View localView1 = this.avatarView;
    if (localView1 != null)
    {
      localView1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          AddUserInfoActivity_.this.onAvatarClick();
        }
      });
    }
    View localView2 = this.submitText;
    if (localView2 != null)
    {
      localView2.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          AddUserInfoActivity_.this.submitForm();
        }
      });
    }
    if (localCompoundButton != null)
    {
      localCompoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
        {
          AddUserInfoActivity_.this.onGenderChecked(paramAnonymousCompoundButton, paramAnonymousBoolean);
        }
      });
    }
    // initViews runs last, after every field and listener above is in place.
    initViews();
  }
  
  @Override
  public View findView(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // setCurrent returns the previously active helper. That helper is restored right after
    // super.onCreate, so this one is current only during creation.
    ActivityHelper localActivityHelper = ActivityHelper.setCurrent(onViewChangedNotifier_);
    init_(paramBundle);
    super.onCreate(paramBundle);
    ActivityHelper.setCurrent(localActivityHelper);
    // The layout is set only after the previous helper is restored. This setContentView then
    // triggers afterSetContentView.
    setContentView(2131427358);
  }
  
  @Override
  void updateHeader()
  {
    // updateHeader and updateForm run the parent's method through BackgroundRunner with a 0 ms
    // delay. Unlike the TaskExecutor methods, no catch wraps them.
    BackgroundRunner.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        AddUserInfoActivity_.super.updateHeader();
      }
    }, 0L);
  }
  
  @Override
  void updateForm()
  {
    BackgroundRunner.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        AddUserInfoActivity_.super.updateForm();
      }
    }, 0L);
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    private Fragment fragment_;
    private androidx.fragment.app.Fragment supportFragment_;
    
    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, AddUserInfoActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The launch order is support Fragment, then platform Fragment, then the Context. Only the
      // last two pass options.
      androidx.fragment.app.Fragment localSupportFragment = supportFragment_;
      if (localSupportFragment != null)
      {
        localSupportFragment.startActivityForResult(intent, paramInt);
      }
      else
      {
        Fragment localFragment = fragment_;
        if (localFragment != null)
        {
          localFragment.startActivityForResult(intent, paramInt, options);
        }
        else
        {
          Context localContext = context;
          if ((localContext instanceof Activity))
          {
            ActivityCompat.startActivityForResult((Activity) localContext, intent, paramInt, options);
          }
          else
          {
            // A non-Activity context cannot receive a result, so the request code is dropped and a
            // plain start is used.
            localContext.startActivity(intent, options);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
