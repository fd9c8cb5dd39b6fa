/*
 * Subclass wiring ToUpdateUserActivity. onCreate registers the activity on its own notifier during
 * the superclass onCreate and then sets the layout. The setContentView overrides fire
 * onViewChanged, which binds the list and logout views, attaches the logout and add-member clicks,
 * and calls loadMembers. IntentBuilder_ starts the activity with or without a result.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;

public final class ToUpdateUserActivity_
  extends ToUpdateUserActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  private final Map viewTags = new HashMap();

  @Override
  public View internalFindViewById(final int resId)
  {
    return findViewById(resId);
  }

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
  public void onViewChanged(HasViews paramViewFinder)
  {
    // The casts happen at lookup, so a view of another type under these ids throws
    // ClassCastException. A missing view gives null.
    ListView localListView = (ListView)paramViewFinder.internalFindViewById(2131231187);
    TextView localTextView = (TextView)paramViewFinder.internalFindViewById(2131230956);
    View localView = paramViewFinder.internalFindViewById(2131230788);
    this.listView = localListView;
    this.logoutButton = localTextView;
    // Each listener is attached only if its view exists, so a layout without the logout or add
    // view still loads.
    if (this.logoutButton != null) {
      this.logoutButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ToUpdateUserActivity_.this.logout();
        }
      });
    }

    if (localView != null) {
      localView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ToUpdateUserActivity_.this.openAddFamily();
        }
      });
    }
    // loadMembers uses listView, so it must come after the assignments above.
    loadMembers();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // The binder is current only during super.onCreate and is restored afterwards, as in the other
    // generated activities.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    injectExtras(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout fires the binder, so onViewChanged and loadMembers run inside onCreate.
    setContentView(2131427405);
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder_(Context context)
    {
      super(context, ToUpdateUserActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Support fragment first, then framework fragment, then an Activity context; any other
      // context starts the activity without a result.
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
