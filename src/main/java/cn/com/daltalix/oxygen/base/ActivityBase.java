/*
 * Base activity that ties a loading dialog to request events sent through the application's event
 * bus. If isEventBusEnabled returns true, onCreate registers the activity on the bus; by default
 * onPause unregisters it, onResume registers it again, and onDestroy removes any registration
 * still left. Error, timeout and toast events close the dialog, call the onRequestFinished hook
 * and show a message. A Result event closes the dialog and passes the result to handleResult.
 */
package cn.com.daltalix.oxygen.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import event.DismissDialogEvent;
import event.NetworkErrorEvent;
import event.ToastEvent;
import event.TimeoutEvent;
import event.ShowLoadingEvent;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.view.LoadingDialog;

public abstract class ActivityBase extends TransparentStateBarActivity {
	/**
	 * Created by the first showLoadingWithMessage call and reused after that; it is null until
	 * then.
	 */
	private LoadingDialog loadingDialog;
	InputMethodManager inputMethodManager=null;
	/**
	 * Gets every Result delivered to onEvent(Result), after the loading dialog has been cancelled.
	 */
	@SuppressWarnings("rawtypes")
	public abstract void handleResult(Result result);

	@Override
	public Resources getResources() {
		// Every call resets the shared configuration to defaults, so system settings such as font
		// scale do not reach this activity's resources; the chosen language is kept.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		config.setLocales(res.getConfiguration().getLocales());
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 数据请求出错
	 * 
	 * @param errorEvent
	 */
	public void onEvent(NetworkErrorEvent errorEvent) {
		dismissLoadingDialog();
		onRequestFinished();
		MyApplication_.getInstance().showToast(R.string.network_get_data_error);
	}

	/**
	 * 取消dialog
	 * 
	 * @param dismissDialogEvent
	 */
	public void onEvent(DismissDialogEvent dismissDialogEvent) {
		dismissLoadingDialog();
	}

	/**
	 * 显示toast
	 * 
	 * @param toastEvent
	 */
	public void onEvent(ToastEvent toastEvent) {
		dismissLoadingDialog();
		onRequestFinished();
		// A null message falls back to the generic failure string.
		if (toastEvent.message != null) {
			MyApplication_.getInstance().showToast(toastEvent.message);
		} else {
			MyApplication_.getInstance().showToast(R.string.oprate_fail);
		}
	}

	/**
	 * 数据请求超时
	 * 
	 * @param timeoutEvent
	 */
	public void onEvent(TimeoutEvent timeoutEvent) {
		dismissLoadingDialog();
		onRequestFinished();
		MyApplication_.getInstance().showToast(R.string.network_error_timeout);
	}

	public void onEventMainThread(ShowLoadingEvent showLoadingEvent) {
		String msg = showLoadingEvent.message;
		if (msg != null) {
			showLoadingWithMessage(msg);
		} else {
			showLoading();
		}
	}

	public void onEvent(Result<?> result) {
		// 取消dialog

		dismissLoadingDialog();

		// 处理result
		handleResult(result);
	}

	public void dismissLoadingDialog() {
		// Does nothing while the activity is finishing; the null check covers calls made before
		// any loading dialog was shown.
		if (!isFinishing()) {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}
	}

	/**
	 * 网络请求完成, 子类有需要覆盖
	 */
	public void onRequestFinished() {
	}

	public abstract boolean isEventBusEnabled();
	public abstract boolean isInputMethodEnabled();

	/**
	 * Defaults to true; a subclass that returns false stays registered, and keeps getting events,
	 * while paused.
	 */
	public boolean shouldUnregisterOnPause() {
		return true;
	}

	public void showLoading() {
		showLoadingWithMessage("");
	}

	public void showLoadingWithMessage(String message) {
		// The dialog is built only once; while the activity is finishing, nothing is created or
		// shown.
		if (!isFinishing() && loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!isFinishing()) {
			loadingDialog.show();
			loadingDialog.setMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (isEventBusEnabled()) {
			MyApplication_.getInstance().eventBus.register(this);
		}
		if (isInputMethodEnabled()) {
			inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The activity may not be registered here, because it registers only when enabled and
		// onPause may already have removed it.
		if (MyApplication_.getInstance().eventBus.isRegistered(this)) {
			MyApplication_.getInstance().eventBus.unregister(this);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (isEventBusEnabled() && shouldUnregisterOnPause()) {
			MyApplication_.getInstance().eventBus.unregister(this);
		}
		// Any exception here, such as a null focused view or a manager that was never fetched, is
		// printed and ignored so that pausing goes on.
		try {
			if (isInputMethodEnabled()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The registration check keeps the first resume after onCreate from registering the
		// activity a second time.
		if (isEventBusEnabled() && !MyApplication_.getInstance().eventBus.isRegistered(this)) {
			MyApplication_.getInstance().eventBus.register(this);
		}
	}
}
