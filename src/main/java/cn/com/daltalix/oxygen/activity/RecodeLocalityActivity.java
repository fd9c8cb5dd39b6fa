/*
 * Lists the local recordings of the current family member, deletes one through a swipe menu and
 * uploads those not yet sent. onResume registers the activity on the application event bus,
 * reloads the records from the Recorders DAO, and attaches a fresh adapter and swipe menu; onPause
 * unregisters it. An "upload" string event runs startUpload, which queues the unsent records and
 * hands them to uploadPending. The upload loop reports through the bus: progress as
 * ShowLoadingEvent, failures as ToastEvent and completion as DismissDialogEvent, and the handlers
 * here turn these into the loading dialog and toasts. recordDao, listView and dataService are not
 * assigned here; RecodeLocalityActivity_ sets them.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import adapter.RecordListAdapter;

import event.DismissDialogEvent;
import event.ShowLoadingEvent;
import event.ToastEvent;

import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenu;
import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenuItem;
import cn.com.daltalix.oxygen.swipemenulistview.SwipeMenuListView;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.FileUploader;
import cn.com.daltalix.oxygen.util.JumperApi;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.util.ProgressRequestBody;
import cn.com.daltalix.oxygen.view.LoadingDialog;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecodeLocalityActivity extends Activity implements RecordListAdapter.Callback {

    DataSerVice dataService;
    SwipeMenuListView listView;
    RecordListAdapter adapter;
    /**
     * One event object is reused for every progress message, and onResume replaces it.
     */
    ShowLoadingEvent progressEvent;

    Dao<Recorders, Integer> recordDao;

    /**
     * Backs the adapter and is indexed by swipe-menu positions; loadRecords swaps in a new list,
     * so the adapter must be built after loadRecords runs.
     */
    List<Recorders> localRecords;

    List<Recorders> cache;

    /**
     * Holds the ids queued by the latest startUpload; its size is the total shown in each progress
     * message.
     */
    Set<Integer> uploadIds  = null;

    /**
     * 上传队列
     */
    List<Recorders> uploadQueue;

    /**
     * Made on first use and then reused; hideLoading cancels it but keeps the reference.
     */
    private LoadingDialog loadingDialog;

    /**
     * On the main thread, as the toast below: startUpload posts the ShowLoadingEvent while the
     * bus is still delivering "upload", so the dialog opens only after the upload has started,
     * and a dismissal from the upload thread could come before it and leave it open.
     */
    public void onEventMainThread(DismissDialogEvent event) {
        hideLoading();
    }

    /**
     * Upload failures arrive here, so the dialog is closed before the message is shown.
     */
    public void onEventMainThread(ToastEvent event) {
        hideLoading();
        MyApplication_.getInstance().showToast(event.message);
    }

    /**
     * A null message opens the dialog with empty text; progress events carry the text to show.
     */
    public void onEvent(ShowLoadingEvent event) {
        String msg = event.message;
        if (null != msg) {
            showLoadingMessage(msg);
        } else {
            showLoading();
        }
    }

    /**
     * Only "upload" is acted on. Without a login, the login screen opens and nothing is queued.
     */
    public void onEvent(String str) {
        if ("upload".equals(str)) {
            if (MyApplication_.getInstance().isLoggedIn()) {
                startUpload();
            } else {
                startActivity(new Intent(RecodeLocalityActivity.this, LoginActivity_.class));
            }
        }
    }

    /**
     * The result is truncated toward zero, so 65 dp at density 1.5 gives 97 px (97.5 truncated).
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * There is only one item, so its index is 0, which onMenuItemClick maps to delete.
     */
    private void createSwipeMenu(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(new ColorDrawable(Color.parseColor("#43bfb9")));
        item.setWidth(dpToPx(65));
        item.setIcon(2131165435);
        menu.addMenuItem(item);
    }

    /**
     * position indexes localRecords, the same list the adapter shows; any index other than 0 does
     * nothing.
     */
    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        Recorders record = localRecords.get(position);
        switch (index) {
            case 0:
                deleteRecord(record);
                break;
        }
    }

    /**
     * Queues records in state 0 or 2, so a record left at 2 by an interrupted upload is picked up
     * again. Each call starts a new queue, so a record is queued once and the last index is one
     * not yet uploaded.
     */
    private void startUpload() {
        uploadIds = new HashSet<>();
        uploadQueue = new ArrayList<>();

        try {
            for (Recorders record : localRecords) {
                if (record.state == 0 || record.state == 2) {
                    uploadIds.add(record.id);
                    uploadQueue.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing queued, only a toast shows: no dialog opens and uploadPending is not
        // called.
        if (uploadIds.size() == 0) {
            MyApplication_.getInstance().showToast(2131624103);
            return;
        }

        // The dialog opens once the bus has delivered "upload", with the upload already started.
        // uploadPending dismisses it after the last queued index succeeds, and the toast of any
        // failed upload closes it.
        MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
        uploadPending();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LangSwitcher.applyLocale(newBase));
    }

    /**
     * Ignores both arguments and only shows a toast.
     */
    @Override
    public void onItemAction(int state, int position) {
        Toast.makeText(this, 2131624221, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loops over the upload queue and skips records already in state 1. State 2 marks an upload
     * in progress. It goes back to 0 on failure and becomes 1 on success.
     */
    void uploadPending() {
        // Records are uploaded one after another on the calling thread, and a failed record does
        // not stop the loop.
        for (int i = 0; i < uploadQueue.size(); i++) {
            if (uploadQueue.get(i).state != 1) {
                File oxyFile = new File(uploadQueue.get(i).oxyFilePath);
                File bmpFile = new File(uploadQueue.get(i).bmpFilePath);
                Log.e("sss", uploadQueue.get(i).oxyFilePath + ":" + uploadQueue.get(i).bmpFilePath);
                // Marked as in progress before the upload blocks; this state is held only in
                // memory.
                uploadQueue.get(i).state = 2;//上传中

                refreshList();
                // The member id comes from the "member_id" preference and falls back to the first
                // family member's mid when it is empty.
                String uid= PreferenceUtils.getString(RecodeLocalityActivity.this,"member_id");
                if("".equals(uid)||uid==null){
                    uid = MyApplication_.getInstance().getUserInfo().usermember.get(0).mid+"";
                }
                try {
                    Result result = FileUploader.upload(oxyFile, bmpFile,
                                    JumperApi.uploadHeartRate( uid, "demo", uploadQueue.get(i).addTime,
                                            uploadQueue.get(i).average_oxy, uploadQueue.get(i).average_bmp, uploadQueue.get(i).average_pi),
                                    null,
                            new UploadProgressListener(i));
                    System.out.println("result============" + result);
                    // A null result and a result without data both put the record back to state 0.
                    // The first case toasts a fixed message and the second toasts the server's
                    // msgbox text.
                    if (CommonUtils.isResultNull(result)) {
                        MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
                        uploadQueue.get(i).state = 0;
                    } else if (CommonUtils.isDataNull(result)) {
                        uploadQueue.get(i).state = 0;
                        MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
                    } else {
                        try {
                            if (i == (uploadQueue.size() - 1)) {
                                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
                            }
                            // Only a success is written to the database, so states 0 and 2 are
                            // never stored.
                            uploadQueue.get(i).state = 1;
                            recordDao.update(uploadQueue.get(i));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624110)));
                    uploadQueue.get(i).state = 0;
                    refreshList();
                    MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
                }
            }
        }


    }

    /**
     * Removes the record by equality from the list; a failure here is only logged.
     */
    void removeRecord(Recorders record) {
        try {
            localRecords.remove(record);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no dialog has been made yet or if the activity is finishing.
     */
    public void hideLoading() {
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * The record is still removed from the list when the database delete throws, because the
     * SQLException is only logged.
     */
    void deleteRecord(Recorders record) {
        try {
            recordDao.delete(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        removeRecord(record);
    }

    /**
     * The query orders by id descending (orderBy with false). With no member_id preference and no
     * family members, the fixed id "-10" is used. On SQLException, localRecords keeps its earlier
     * value, which is the empty list onResume has just made.
     */
    void loadRecords() {


        try {
            String uid= PreferenceUtils.getString(RecodeLocalityActivity.this,"member_id");
            if("".equals(uid)||uid==null){
                ArrayList<Familyinfo>  familys =MyApplication_.getInstance().getUserInfo().usermember;
                if(familys!=null&&familys.size()>0){
                    uid  =  familys.get(0).mid+"";
                }
                else {
                    uid  = "-10";
                }
            }
            localRecords = recordDao.queryBuilder().orderBy("id",false).where().eq("family_id",uid ).query();
        } catch (SQLException e) {
            Log.d("Terry", "获取本地数据失败", e);
        }
    }

    void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        showLoadingMessage("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so no bus events reach a paused activity.
        MyApplication_.getInstance().eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication_.getInstance().eventBus.register(this);
        // Every resume rebuilds these lists, the progress event and the adapter from the database.
        cache = new ArrayList<>();
        localRecords = new ArrayList<>();
        uploadQueue = new ArrayList<>();
        progressEvent = new ShowLoadingEvent();
        loadRecords();

        // Built after loadRecords, so it wraps the queried list and not the empty one made above.
        adapter = new RecordListAdapter(this, localRecords);
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        listView.setMenuCreator(this::createSwipeMenu);

        listView.setOnMenuItemClickListener((position,menu,index)->{
            onMenuItemClick(position, menu, index);
        });
    }

    public void showLoadingMessage(String msg) {
        // The dialog is made only once; if the activity is finishing, none is made or shown.
        if (!isFinishing() && loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (!isFinishing()) {
            loadingDialog.show();
            loadingDialog.setMessage(msg);
        }
    }


    /**
     * Keeps a fixed queue index and file lengths that are read once at construction.
     */
    class UploadProgressListener implements ProgressRequestBody.ProgressListener {
        public int index;
        long oxyFileLength;
        long bmpFileLength;

        public UploadProgressListener(int i) {
            index = i;
            oxyFileLength =  new File(uploadQueue.get(i).oxyFilePath).length();
            bmpFileLength = new File(uploadQueue.get(i).bmpFilePath).length();
        }

        @Override
        public void onProgress(long progress) {
            // Progress is measured against the oxy file length only, so 512 of 2048 bytes gives
            // 25. With a zero length the float division yields infinity or NaN, and the cast turns
            // these into Integer.MAX_VALUE or 0.
            int per = (int) (1.0f * progress / oxyFileLength * 100.0f);
            // Passed as index + 1, so the first record reads as 1.
            showUploadProgress(index + 1, per);
        }
    }

    /**
     * Reuses progressEvent, filling fixed text around the queued count and this index, and posts
     * it so that onEvent(ShowLoadingEvent) shows it in the dialog.
     */
    void showUploadProgress(int index, int percent) {
        try {
            progressEvent.setMessage("\u5171" + uploadIds.size() + "\u6587\u4ef6   \u7b2c" + index + "\u4e2a\u8bb0\u5f55\u6b63\u5728\u4e0a\u4f20");
            MyApplication_.getInstance().eventBus.post(progressEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
