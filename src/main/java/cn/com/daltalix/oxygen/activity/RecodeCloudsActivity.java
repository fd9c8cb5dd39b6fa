/*
 * Shows the member's cloud-stored records in a pull-to-refresh list, five per page, and handles
 * deleting a record and opening a record's PDF. Requests go through DataSerVice with Volley
 * listeners. Replies and errors become events posted on the application event bus, which this
 * activity receives in its onEvent methods to show toasts and the loading dialog. pageIndex and
 * loadedPage track paging, and selectedId ties a long-pressed row to its delete. openPdfPending
 * and memberId carry a PDF request from the adapter.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import event.DismissDialogEvent;
import event.NetworkErrorEvent;
import event.ShowLoadingEvent;
import event.TimeoutEvent;
import event.ToastEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.CloudRecorderPdfInfo;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.FileDownloader;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.ActionDialog;
import cn.com.daltalix.oxygen.view.LoadingDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import adapter.RequestHandler;

public class RecodeCloudsActivity extends Activity implements RequestHandler.TokenListener {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LangSwitcher.applyLocale(newBase));
    }

    PullToRefreshListView refreshList;
    DataSerVice dataService;
    RequestHandler adapter;
    List recordList;
    List pdfList;
    ListView innerListView;
    ActionDialog actionDialog;
    private String memberId;

    private LoadingDialog loadingDialog;


    /**
     * Page that the next loadRecords call requests; pages start at 1.
     */
    int pageIndex = 1;
    /** The last page that came back with records; a pull up asks for the one after it. */
    int loadedPage = 1;
    /**
     * Id of the record last long-pressed; deleteRecord sends it and onRecordDeleted removes rows
     * carrying it.
     */
    int selectedId = 0;
    /**
     * Set before each PDF request; PdfListener downloads and opens a PDF only while it is true.
     */
    private boolean openPdfPending = false;
    private int permissionRequestCode = 3;

    void initList() {
        recordList = new ArrayList();
        pdfList = new ArrayList();
        // Both pull directions are enabled: pulling down reloads page 1 and pulling up asks for
        // the next page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(refreshListener);
        innerListView = refreshList.getRefreshableView();


        adapter = new RequestHandler(this, recordList);
        // This activity is the adapter's TokenListener, and onPdfRequested is its callback.
        adapter.setTokenListener(this);
        innerListView.setAdapter(adapter);
        refreshList.setRefreshing();

        innerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Any failure in the row lookup is caught and printed, for example a long press on
                // the header row at position 0, which gives index -1. The press is still consumed
                // by returning true.
                try {
                    // the pull-to-refresh list puts a header row before the records
                    selectedId = ((CloudRecorderInfo) recordList.get(position - 1)).id;
                    final CloudRecorderInfo info = (CloudRecorderInfo) recordList.get(position - 1);

                    actionDialog = new ActionDialog(RecodeCloudsActivity.this, new ActionDialog.ActionClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share only closes the dialog. Delete shows a loading message, sends
                            // the request, then closes the dialog. Any other id returns without
                            // dismissing it.
                            switch (v.getId()) {
                                case R.id.action_share:
                                    break;
                                case R.id.action_delete:
                                    MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(getString(R.string.please_wait_while_deleting_the_record)));
                                    deleteRecord(info);
                                    break;
                                default:
                                    return;
                            }
                            actionDialog.dismiss();
                        }
                    });
                    actionDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
        // Resets paging so the first load asks for page 1.
        pageIndex = 1;
        Log.e("Dana", "CurrentPageIndex----------------> " + pageIndex);
    }

    public void dismissLoading() {
        // Skips cancelling while the activity is finishing or before any dialog has been created.
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * selectedId and info come from the same long-pressed row. The row leaves recordList in
     * onRecordDeleted, after a successful reply.
     */
    void deleteRecord(CloudRecorderInfo info) {
        dataService.deleteCloudRecorder(selectedId, new DeleteListener(), new ErrorHandler());
    }



    /**
     * Does nothing when no user is logged in. The member id comes from preferences and falls back
     * to the first family member's mid. If both are missing, a null or empty id is sent. Each call
     * asks for five records on page pageIndex.
     */
    void loadRecords() {
        if (MyApplication_.getInstance().isLoggedIn()) {
            showLoadingHint();
            // This local shadows the memberId field, which keeps the value last passed to
            // onPdfRequested.
            String memberId = PreferenceUtils.getString(this, "member_id");
            if (memberId == null || memberId.equals("")) {
                ArrayList<Familyinfo> list = MyApplication_.getInstance().getUserInfo().usermember;
                if (list != null && list.size() > 0) {
                    memberId = "" + list.get(0).mid;
                }
            }
            dataService.getCloudRecorderList(memberId, 5, pageIndex, new ListListener(), new ErrorHandler());
        }
    }

    public void onEvent(DismissDialogEvent event) {
        dismissLoading();
    }

    public void onEvent(NetworkErrorEvent event) {
        dismissLoading();
        MyApplication_.getInstance().showToast(R.string.no_network);
    }

    public void onEvent(ToastEvent event) {
        dismissLoading();
        if (event.message != null) {
            MyApplication_.getInstance().showToast(event.message);
        } else {
            MyApplication_.getInstance().showToast(R.string.error_unknown);
        }
    }

    public void onEvent(TimeoutEvent event) {
        dismissLoading();
        MyApplication_.getInstance().showToast(R.string.request_timeout);
    }

    public void onEvent(ShowLoadingEvent event) {
        if (event.message != null) {
            showLoadingMessage(event.message);
        } else {
            showLoading();
        }
    }


    public void onEvent(Result<?> event) {
        dismissLoading();
    }

    /**
     * Uses the error's own message only for 401, 404 and 422. Any other status gives "Server
     * downtime", and an error with no response at all gives "error".
     */
    public String errorMessage(VolleyError error) {
        if (error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            switch (statusCode) {
                case 401:
                case 404:
                case 422:
                    return error.getMessage();
                default:
                    return "Server downtime";
            }
        }
        return "error";

    }

    public boolean isNetworkError(Object error) {
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return true;
        }
        return false;
    }


    public boolean isServerError(Object error) {
        if (error instanceof ServerError || error instanceof AuthFailureError) {
            return true;
        }
        return false;
    }


    /**
     * Pull down restarts at page 1 and pull up asks for the page after the last one loaded, so a
     * failed or empty page is asked for again. pageIndex must be set before loadRecords reads it.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            pageIndex = 1;
            loadRecords();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            pageIndex = loadedPage + 1;
            loadRecords();

        }
    };

    public class ErrorHandler implements Response.ErrorListener {


        /**
         * Stops the refresh spinner first, then posts one event chosen by error type. The checks
         * run in order: timeout, then server or auth failure, then network, then parse. Server
         * errors carry errorMessage's text, so a 404 shows the server's own message.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            finishRefresh();
            if (error instanceof TimeoutError) {
                MyApplication_.getInstance().eventBus.post(new TimeoutEvent());
            } else if (isServerError(error)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(errorMessage(error)));
                return;
            } else if (isNetworkError(error)) {
                MyApplication_.getInstance().eventBus.post(new NetworkErrorEvent());
            } else if (error instanceof ParseError) {
                Log.e("Dana", "解析报错", error.getCause());
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.errorunkwon)));
            } else {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.error_unknown)));
            }

        }
    }


    public class ListListener implements Response.Listener {

        boolean firstLoad = true;

        /**
         * Checks run in order: null result, then null data (the server's msgbox is shown), then
         * empty data, then records. Page 1 replaces recordList and builds a new adapter, so a pull
         * down drops older pages. Later pages append through addData, and loadedPage then
         * advances; for example, a full page 3 sets loadedPage to 3. finishRefresh runs in every
         * case.
         */
        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            if (CommonUtils.isResultNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.error_unknown)));
            } else if (CommonUtils.isDataNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
            } else if (CommonUtils.isDataEmpty(result)) {
                if (pageIndex == 1) {
                    MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624043)));
                } else {
                    MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.no_records_hint)));
                }
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
            } else {
                if (pageIndex == 1) {
                    // recordList now refers to the reply's list, which is the list onRecordDeleted
                    // later removes from.
                    recordList = result.data;
                    adapter = new RequestHandler(RecodeCloudsActivity.this, recordList);
                    adapter.setTokenListener(RecodeCloudsActivity.this);
                    innerListView.setAdapter(adapter);
                } else {
                    adapter.addData(result.data);
                }
                loadedPage = pageIndex;
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());

            }
            finishRefresh();
        }
    }



    class DeleteListener implements Response.Listener {
        /**
         * A msg of 1 counts as success and is checked before the data checks; on success the rows
         * with selectedId leave the list. A reply with empty data only dismisses the dialog, while
         * null data or any other case shows failed_delete.
         */
        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            if (CommonUtils.isResultNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.error_unknown)));
            } else if (result.msg == 1) {
                Log.e("TAg", "=======删除结果是=====" + result.msgbox);
                onRecordDeleted();
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
            } else if (CommonUtils.isDataNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.failed_delete)));
            } else if (CommonUtils.isDataEmpty(result)) {
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
            } else {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.failed_delete)));
            }

        }
    }






    class PdfListener implements Response.Listener {

        /**
         * Receives the value FileDownloader hands back. An empty or null path opens nothing;
         * otherwise FetalPDFActivity is started with ACTION_VIEW and the path parsed as a Uri.
         */
        private void openPdf(Object response) {
            String pdfFile = (String) response;
            if (TextUtils.isEmpty(pdfFile)) {
                return;
            }
            Uri path = Uri.parse(pdfFile);
            Intent pdfIntent = new Intent(RecodeCloudsActivity.this, FetalPDFActivity.class);
            pdfIntent.setAction(Intent.ACTION_VIEW);
            pdfIntent.setData(path);
            startActivity(pdfIntent);
        }

        /**
         * On a non-empty reply the whole list is kept in pdfList, but only the first entry's
         * pdfPath is downloaded and opened.
         */
        @Override
        public void onResponse(Object response) {
            Result result = (Result) response;
            if (CommonUtils.isResultNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(R.string.error_unknown)));
            } else if (CommonUtils.isDataNull(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
            } else if (CommonUtils.isDataEmpty(result)) {
                MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624043)));
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
            } else {
                pdfList = result.data;
                if (openPdfPending) {
                    new FileDownloader(((CloudRecorderPdfInfo) pdfList.get(0)).pdfPath, 1003, path -> openPdf(path)).startDownload();
                }
                MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());

            }
        }
    }

    /**
     * Only request code 3 is handled. A grant repeats the PDF request for the memberId last given
     * to onPdfRequested. A denial, or an empty result from a cancelled dialog, shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdfPending = true;
                    dataService.getCloudRecorderPdf(memberId, new PdfListener(), new ErrorHandler());
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onPdfRequested(String memberId) {
        // Keeps memberId so that a later permission grant can repeat the same request.
        this.memberId = memberId;
        openPdfPending = true;
        dataService.getCloudRecorderPdf(memberId, new PdfListener(), new ErrorHandler());
    }

    void onRecordDeleted() {
        MyApplication_.getInstance().showToast(R.string.success_delete);
        // Removes every row whose id equals selectedId, so rows sharing that id all go.
        recordList.removeIf(record -> ((CloudRecorderInfo) record).id == selectedId);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The onEvent handlers receive events only between onResume and onPause; while paused,
        // this activity is off the bus.
        MyApplication_.getInstance().eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication_.getInstance().eventBus.unregister(this);
    }

    /**
     * Called on every list reply and every error, so the pull spinner always stops.
     */
    void finishRefresh() {
        refreshList.onRefreshComplete();
    }

    void showLoadingHint() {
        MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(getString(R.string.what_you_need_to_wait)));
    }

    public void showLoading() {
        showLoadingMessage("");
    }

    /**
     * Creates the dialog once and reuses it. The message is set only when the dialog was not
     * already showing, so a second loading event keeps the first text. showLoading passes an empty
     * string.
     */
    public void showLoadingMessage(String message) {
        if (!isFinishing() && loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(message);
        }
    }

    String pendingMessage = null;
}
