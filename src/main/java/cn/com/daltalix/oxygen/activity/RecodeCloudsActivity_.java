/*
 * Extends RecodeCloudsActivity to supply its data service and list view, and moves some of its
 * methods onto other threads. Before the parent's onCreate runs, onCreate makes this activity's
 * notifier current, registers the activity on it and fetches AppDataService, and afterwards it
 * restores the earlier notifier. Each setContentView overload notifies the listener, and the
 * listener binds the pull-to-refresh list. deleteRecord and loadRecords run the parent's body on a
 * background executor. finishRefresh, onRecordDeleted and showLoadingHint post the parent's body
 * to the UI thread. IntentBuilder_ launches the activity for a result from a fragment or a
 * context.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.service.AppDataService;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecodeCloudsActivity_
    extends RecodeCloudsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Listeners registered during init_ are added here, and every setContentView overload asks it
     * to call them back.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> holderMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because this notifier is made current first, registerOnViewChangedListener in init_ adds
        // this activity to its own notifier and not to whichever one was current before; the old
        // one is put back just after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, and it fires onViewChanged, so refreshList
        // is bound and initList() runs at that point.
        setContentView(2131427370);
    }

    /**
     * Runs before super.onCreate, so dataService is already set when the parent's onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after the layout is attached, so internalFindViewById can find
        // the new views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This runs on every setContentView overload, so initList() runs again each time the layout
        // is replaced.
        refreshList = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.c_house));
        initList();
    }

    @Override
    void deleteRecord(final CloudRecorderInfo info) {
        // The Task has an empty id, an empty serial and a zero delay, so the parent's deleteRecord
        // starts at once on a worker thread and the caller returns straight away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecodeCloudsActivity_.super.deleteRecord(info);
                } catch (Throwable e) {
                    // The executor does not drop a failure; it is passed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void finishRefresh() {
        // The parent's finishRefresh runs on the UI thread 100 ms after the call, not at once.
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeCloudsActivity_.super.finishRefresh();
            }

        }, 100L);
    }

    @Override
    void loadRecords() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecodeCloudsActivity_.super.loadRecords();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onRecordDeleted() {
        // Posted with no delay, so the parent's onRecordDeleted can touch views whichever thread
        // calls it.
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeCloudsActivity_.super.onRecordDeleted();
            }

        }, 0L);
    }

    @Override
    void showLoadingHint() {
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeCloudsActivity_.super.showLoadingHint();
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RecodeCloudsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RecodeCloudsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context;
            // the support-fragment path passes no launch options.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
