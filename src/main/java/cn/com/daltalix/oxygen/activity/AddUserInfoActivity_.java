/*
 * Adds view binding and UI-thread dispatch to AddUserInfoActivity. onCreate registers this
 * activity as a listener on its own notifier, fetches the AppDataService, runs the parent's
 * onCreate and then sets the layout. Each setContentView call fires onViewChanged, which looks up
 * the form views by id, attaches click and check listeners that call back into the parent's
 * handlers, and runs initViews. Four parent methods are overridden so that their bodies run as
 * tasks posted to the UI thread. IntentBuilder_ starts the activity for a result from a support
 * fragment, a platform fragment or the launching context, in that order of preference.
 */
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.view.CircleImageView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

public final class AddUserInfoActivity_
  extends AddUserInfoActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds this activity as its listener from init_ onward, and is told of every new layout by the
   * setContentView overrides.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> initializerCache = new HashMap<>();
  
  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // notifyViewChanged runs after each of the three setContentView overloads, so the notifier
    // always sees the layout that was just installed.
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  /**
   * dataService is assigned before super.onCreate runs, so the parent's onCreate and the later
   * initViews call can already use it.
   */
  private void init_(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    dataService = AppDataService.getInstance(this);
  }
  
  @Override
  void refreshAvatar()
  {
    // The parent's refreshAvatar sets the image view, so it is posted to the UI thread and this
    // method returns before that work is done.
    UiThreadExecutor.runTask("", new Runnable()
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
          // Any Throwable from the parent method goes to the default uncaught handler instead of
          // leaving run().
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    }, 0L);
  }
  
  @Override
  void showAvatarBitmap()
  {
    // This uses the same UI-thread posting and error routing as refreshAvatar.
    UiThreadExecutor.runTask("", new Runnable()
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
    }, 0L);
  }
  
  /**
   * Each view is looked up by id on the current layout, and findViewById returns null for an id
   * the layout lacks. Listeners are attached only to views that were found, but the four input
   * fields are assigned without a check. initViews runs last, after every field and listener is in
   * place.
   */
  @Override
  public void onViewChanged(HasViews finder)
  {
    this.submitText = (TextView) finder.internalFindViewById(2131230787);
    this.avatarView = (CircleImageView) finder.internalFindViewById(2131231188);
    nameInput = (EditText) finder.internalFindViewById(2131230882);
    ageInput = (EditText) finder.internalFindViewById(2131230880);
    heightInput = (EditText) finder.internalFindViewById(2131230881);
    weightInput = (EditText) finder.internalFindViewById(2131230885);
    // The compound button is not kept in a field; it is only needed long enough to attach the
    // gender listener.
    CompoundButton localCompoundButton = (CompoundButton) finder.internalFindViewById(2131231080);
    if (this.avatarView != null)
    {
      this.avatarView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          AddUserInfoActivity_.this.showPhotoDialog();
        }
      });
    }
    if (this.submitText != null)
    {
      this.submitText.setOnClickListener(new View.OnClickListener()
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
    initViews();
  }
  
  /**
   * Lets the notifier find views in this activity's own window through findViewById.
   */
  @Override
  public View internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // replaceNotifier returns the previous notifier. That notifier is restored right after
    // super.onCreate, so this one is current only during creation.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ must run after replaceNotifier: the static registerOnViewChangedListener adds the
    // listener to whichever notifier is current, here onViewChangedNotifier_.
    init_(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the previous notifier is restored. This setContentView then
    // triggers notifyViewChanged.
    setContentView(2131427358);
  }
  
  @Override
  void uploadAvatar()
  {
    // uploadAvatar and updateUser run the parent's method on the UI thread with a 0 ms delay.
    // Unlike the avatar methods above, no catch wraps them.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        AddUserInfoActivity_.super.uploadAvatar();
      }
    }, 0L);
  }
  
  @Override
  void updateUser()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        AddUserInfoActivity_.super.updateUser();
      }
    }, 0L);
  }
  
  /**
   * Builds an intent aimed at AddUserInfoActivity_ and picks who launches it.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {
    private Fragment fragment_;
    private androidx.fragment.app.Fragment supportFragment_;
    
    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, AddUserInfoActivity_.class);
    }
    
    /**
     * The first launcher that is set wins: support fragment, then platform fragment, then the
     * context. Only an Activity context can take a result back. Any other context gets a plain
     * startActivity, so the request code is dropped; with an application Context, for example, a
     * request code of 5 never comes back. The support-fragment path also passes no lastOptions.
     */
    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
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
          localFragment.startActivityForResult(intent, paramInt, lastOptions);
        }
        else
        {
          Context localContext = context;
          if ((localContext instanceof Activity))
          {
            ActivityCompat.startActivityForResult((Activity) localContext, intent, paramInt, lastOptions);
          }
          else
          {
            localContext.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
