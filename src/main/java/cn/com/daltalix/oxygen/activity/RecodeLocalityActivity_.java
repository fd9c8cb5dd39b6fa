/*
 * Supplies RecodeLocalityActivity with its data service, ORMLite helper, Recorders DAO and list
 * view, and moves its work onto the right threads. Before the parent's onCreate, it registers on
 * its own view notifier and fetches the service, the helper and the DAO; after it, setting the
 * layout binds the list view. uploadPending and deleteRecord run on a background executor.
 * removeRecord, refreshList and showUploadProgress post the parent's body to the UI thread. This
 * keeps the blocking upload loop and the database delete off the main thread while their view
 * updates return to it. onDestroy releases the helper taken in init_.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;
import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenuListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecodeLocalityActivity_
    extends RecodeLocalityActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Taken from OpenHelperManager in init_ and released in onDestroy; each getHelper needs a
     * matching releaseHelper.
     */
    private DBHelper dbHelper;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> holderMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent's onCreate and before onResume, so listView is bound before
        // onResume attaches the adapter.
        setContentView(2131427369);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        dbHelper =  OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // If the DAO cannot be made, the error is logged and recordDao stays null.
            recordDao = dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            Log.e("RecodeLocalityActivity_", "Could not create DAO Daorecorders", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper obtained in init_, and dbHelper is cleared so it is not used after
        // release.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the list is bound here; its adapter and menu listeners are set in onResume.
        listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.history_list));
    }

    @Override
    void uploadPending() {
        // Each upload blocks, so the whole loop runs on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecodeLocalityActivity_.super.uploadPending();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void removeRecord(Recorders record) {
        // The parent's deleteRecord calls this from the worker thread, so the list removal and
        // adapter notification are posted to the UI thread.
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeLocalityActivity_.super.removeRecord(record);
            }

        }, 0L);
    }

    @Override
    void deleteRecord(Recorders record) {
        // The database delete runs on a worker thread, and the list update follows through
        // removeRecord.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecodeLocalityActivity_.super.deleteRecord(record);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshList() {
        // The upload loop calls this from the worker thread, so the adapter notification is posted
        // back to the UI thread.
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeLocalityActivity_.super.refreshList();
            }

        }, 0L);
    }

    @Override
    void showUploadProgress(final int index, final int percent) {
        // Each progress callback posts one UI task, and every task reuses the same event object.
        UiThreadExecutor.runTask("",new Runnable() {

            @Override
            public void run() {
                RecodeLocalityActivity_.super.showUploadProgress(index, percent);
            }

        }, 0L);
    }

    /**
     * Builds an intent for RecodeLocalityActivity_. startForResult tries a support fragment, then
     * a platform fragment, then an Activity context, and finally a plain startActivity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RecodeLocalityActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RecodeLocalityActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
