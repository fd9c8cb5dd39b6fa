/*
 * Wraps the app's HTTP calls: each method builds a URL with JumperApi, wraps it in a Volley
 * request that parses a Result of the expected entity type through Gson, and adds it to the shared
 * queue held by MyApplication_. Many calls first post a ShowLoadingEvent on the application event
 * bus. Where the shared listeners are used, GsonResponseListener vets the parsed Result and posts
 * it back on the bus, tagged with a method name, and ErrorHandler turns each Volley failure into a
 * bus event. Callers that pass their own listeners get the outcome directly instead. Results
 * therefore arrive asynchronously, after the method has returned.
 */
package cn.com.daltalix.oxygen.service;

import android.content.Context;
import android.util.Log;

import event.ShowLoadingEvent;
import event.ToastEvent;
import event.TimeoutEvent;
import event.NetworkErrorEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import cn.com.daltalix.network.volley.GsonListRequest;
import cn.com.daltalix.network.volley.MultipartRequest;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.CloudRecorderPdfInfo;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.MonthRecorde;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UpdateImage;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.entity.VersionInfo;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.JumperApi;

import com.google.gson.reflect.TypeToken;

import java.io.File;

public abstract class DataSerVice {

	/**
	 * Used only to look up string resources for the toast texts posted by the listeners below.
	 */
	Context appContext;

	public DataSerVice() {
		// Reads the application singleton, so MyApplication_ must already hold an instance when
		// any subclass is constructed.
		appContext = MyApplication_.getInstance().getApplicationContext();
	}

	public void getEquipmentInfo(String mac, String version) {
		// The loading event is posted before the request is queued, so it comes before any Result
		// or error event this call produces.
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		
		String url = JumperApi.activateDevice(mac, version);
		// The anonymous TypeToken subclass keeps the full generic type Result<EquipmentInfo> at
		// run time, which Gson needs to build the nested entity; a plain class literal would lose
		// the type argument. No tag is given, so handleResult leaves result.method as Gson parsed
		// it.
		GsonListRequest<Result<EquipmentInfo>> request = new GsonListRequest<Result<EquipmentInfo>>(
				url,
				new TypeToken<Result<EquipmentInfo>>() {
				}.getType(),
				new GsonResponseListener(), 
				new ErrorHandler(), 
				true);
		// Adding to the queue returns at once; the listener or ErrorHandler runs later, when the
		// queue delivers the response.
		MyApplication_.getInstance().requestQueue.add(request);

	}
	
	/**
	 * 添加用户
	 * 
	 * @param device_id
	 *            设备ID
	 * @param token
	 *            用户令牌
	 * @param name
	 *            用户名称
	 * @param weight
	 *            体重
	 * @param height
	 *            身高
	 * @param gender
	 *            性别
	 * @param birthday
	 *            生日
	 */
	public void addMember(int device_id, String token, String name,
			String weight, String height, String gender, String birthday) {
		// Unlike deleteMember, this request posts no loading event before it runs.
		String url = JumperApi.addMember(device_id, token, name, weight,height, gender, birthday);
		// The tag given to GsonResponseListener is written into result.method, which is how bus
		// subscribers tell this Result apart from other UserInfo results such as login or update.
		GsonListRequest<Result<UserInfo>> request = new GsonListRequest<Result<UserInfo>>(
				url,
				new TypeToken<Result<UserInfo>>() {
				}.getType(),
				new GsonResponseListener("jumper.user.information.addmember"),
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	
	
	/**
	 * 删除用户
	 * 
	 * @param user_id
	 *            用户id
	 */
	public void deleteMember(String user_id) {
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		String url = JumperApi.deleteMember(user_id);
		GsonListRequest<Result<UserInfo>> request = new GsonListRequest<Result<UserInfo>>(
				url,
				new TypeToken<Result<UserInfo>>() {}.getType(),
				new GsonResponseListener("jumper.user.information.delete"),
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	
	 /**删除多个心率记录
	  * 
	  * @param ids 心率id数字
	 */
	public void deleteCloudRecorder(int ids,Response.Listener listener,Response.ErrorListener error){
		// Caller-supplied listeners replace the shared ones here, so the response skips
		// GsonResponseListener's checks, no Result reaches the event bus, and no loading event is
		// posted.
		String url = JumperApi.deleteHeartRate(ids);
		GsonListRequest<Result<CloudRecorderInfo>> request = new GsonListRequest<Result<CloudRecorderInfo>>(
				url,
				new TypeToken<Result<CloudRecorderInfo>>() {
				}.getType(),
				listener,
				error, true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	 /**
     * 获取版本信息
     */
	public void getVersion() {
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		String url = JumperApi.getVersion();
		GsonListRequest<Result<VersionInfo>> request = new GsonListRequest<Result<VersionInfo>>(
				url,
				new TypeToken<Result<VersionInfo>>() {
				}.getType(),
				new GsonResponseListener("jumper.helper.version.get"),
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	/**获得当月记录的详细信息
	 * 
	 * @param user_id 用户id
	 * @param start_day 起始日
	 * @param end_day 结束日
	 * @param listener 调用成功后的回调
	 */
	public void getDayIntervalRecord(String user_id, String start_day, String end_day,Response.Listener listener) {
		// Successes go to the caller's listener, but failures still go through the shared
		// ErrorHandler and become bus events.
		String url = JumperApi.getDayIntervalList(user_id, start_day, end_day);
		GsonListRequest<Result<MonthRecorde>> request = new GsonListRequest<Result<MonthRecorde>>(
				url,
				new TypeToken<Result<MonthRecorde>>() {
				}.getType(),
				listener,
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	 /**
     * 某一天全部信息
     * 
     * @param user_id
     * @param date
     * @param listener
     * @param error
     */
	public void getCloudRecorderInfo(String user_id, String date,Response.Listener listener,Response.ErrorListener error){
		String url = JumperApi.getDayList(user_id, date);
		GsonListRequest<Result<CloudRecorderInfo>> request = new GsonListRequest<Result<CloudRecorderInfo>>(
				url,
				new TypeToken<Result<CloudRecorderInfo>>() {
				}.getType(),
				listener,
				error, true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	 /**
     * 获取验证码
     */
	public void getSmsCode(String phone) {
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		String url = JumperApi.getSmsCode(phone);
		GsonListRequest<Result<VersionInfo>> request = new GsonListRequest<Result<VersionInfo>>(
				url,
				new TypeToken<Result<VersionInfo>>() {
				}.getType(),
				new GsonResponseListener("jumper.helper.sms.get"),
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	/**查看单个心率记录详情
	 * 
	 * @param id
	 * @param listener
	 * @param error
	*/
	public void getCloudRecorderPdf(String id,Response.Listener listener,Response.ErrorListener error){
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		// The loading event is posted, yet both outcomes go to the caller's listeners, so nothing
		// in this class follows it with a Result or error event.
		String url = JumperApi.lookHeartRate(id);
		GsonListRequest<Result<CloudRecorderPdfInfo>> request = new GsonListRequest<Result<CloudRecorderPdfInfo>>(
				url,
				new TypeToken<Result<CloudRecorderPdfInfo>>() {
				}.getType(),
				listener,
				error, true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	/**获取详细年月的列表
	 * 
	 * @param user_id 人id
	 * @param year 年
	 * @param listener 数据返回resultlistener
	 */
	public void getMonthRecord(String user_id,String year,Response.Listener listener)
	{
		// Same split as getDayIntervalRecord: the caller's listener gets the parsed Result and the
		// shared ErrorHandler gets failures.
		String url = JumperApi.getMonthList(user_id, year);
		GsonListRequest<Result<MonthRecorde>> request = new GsonListRequest<Result<MonthRecorde>>(
				url,
				new TypeToken<Result<MonthRecorde>>() {
				}.getType(),
				listener,
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	
	/**获取云端的记录
	   * @param user_id 用户id
	   * @param page  第几页
	   * @param perpage 每页显示多少条
	   * @param listener 数据返回接口
	   * @param error 访问失败接口
	 */
	public void getCloudRecorderList(String user_id,int page,int perpage,Response.Listener listener,Response.ErrorListener error){
		// The page and perpage values go to the URL builder unchanged; this method does no range
		// check on them.
		String url = JumperApi.getHeartRateList(user_id, page, perpage);
		GsonListRequest<Result<CloudRecorderInfo>> request = new GsonListRequest<Result<CloudRecorderInfo>>(
				url,
				new TypeToken<Result<CloudRecorderInfo>>() {
				}.getType(),
				listener,
				error, true);
		MyApplication_.getInstance().requestQueue.add(request);

	}
	/**得到本季度和全年的记录详情
	 * 
	 * @param user_id 用户id
	 * @param year 年
	 * @param listener 数据返回接口
	 */
	public void getMonthRecordDetail(String user_id,String year,Response.Listener listener){
		String url = JumperApi.getYearList(user_id, year);
		GsonListRequest<Result<MonthRecorde>> request = new GsonListRequest<Result<MonthRecorde>>(
				url,
				new TypeToken<Result<MonthRecorde>>() {
				}.getType(),
				listener,
				new ErrorHandler(), true);
		MyApplication_.getInstance().requestQueue.add(request);

	}

	/**
	 * 注册用户 参数如下
	 * 
	 * @param mobile
	 * @param password
	 * @param code
	 */
	public void registerUser(String mobile, String password, String code) {
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
		// Built with the untagged listener, so the posted Result keeps the method value it was
		// parsed with.
		String url = JumperApi.addUser(mobile, password, code);
		GsonListRequest<Result<UserInfo>> request = new GsonListRequest<Result<UserInfo>>(
				url,
				new TypeToken<Result<UserInfo>>() {
				}.getType(),
				new GsonResponseListener(), 
				new ErrorHandler(),
				true);
		MyApplication_.getInstance().requestQueue.add(request);
	}

	/**
     * 重置密码
     * 
     * @param mobile
     * @param password
     */
    public void resetPassword(String mobile, String password) {
    	MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
            String url = JumperApi.resetPassword(mobile, password);
            GsonListRequest<Result<VersionInfo>> request = new GsonListRequest<Result<VersionInfo>>(
            		url,
                    new TypeToken<Result<VersionInfo>>() {
                    }.getType(),
                    new GsonResponseListener("jumper.user.password.reset"),
                    new ErrorHandler(), true);
            MyApplication_.getInstance().requestQueue.add(request);

    }

    /**
    * 修改用户信息 参数如下
     *
      * @param user_id
     * @param device_id
     * @param token
     * @param name
     * @param weight
     * @param height
    */
    	public void updateUserInfo(String user_id, String device_id, String token, String name, String weight, String height) {
		// Posts no loading event, so subscribers see only the tagged Result or an error event.
		String url = JumperApi.updateMember(user_id, device_id, token, name, weight, height);
            GsonListRequest<Result<UserInfo>> request = new GsonListRequest<Result<UserInfo>>(
            		url,
                    new TypeToken<Result<UserInfo>>() {
                    }.getType(),
                    new GsonResponseListener("jumper.user.information.update"),
                    new ErrorHandler(), true);
            MyApplication_.getInstance().requestQueue.add(request);

    }
	/**
     * 上传图片
     * 
     * @param file
     *            图片资源
     * @param id
     *            设备ID
     * @param user_id
     *            用户ID
     * @param token
     *            用户令牌
     */
    public void uploadImage(File file, String id, String user_id, String token) {
    	MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
            String url = JumperApi.updateUserImage(id, user_id, token);
            
            // MultipartRequest takes the error listener before the success listener, then the file
            // and an empty string, and the result type last, in a different order from
            // GsonListRequest.
            MultipartRequest<Result<UpdateImage>> request = new MultipartRequest<Result<UpdateImage>>(
            		url,
                    new ErrorHandler(),
                    new GsonResponseListener("jumper.user.image.update"),
                    file, "", true, new TypeToken<Result<UpdateImage>>() {
                    }.getType());
            MyApplication_.getInstance().requestQueue.add(request);

    }
	 /**
    	 * 登录
         *
         * @param mobile
         * @param password
         * @param device_id
         * @param uuid
         */
	public void login(String mobile, String password, int device_id, String uuid) {
		MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
        String url = JumperApi.login(mobile, password, device_id, uuid);
        GsonListRequest<Result<UserInfo>> request = new GsonListRequest<Result<UserInfo>>(
        		url,
                new TypeToken<Result<UserInfo>>() {
                }.getType(),
                new GsonResponseListener("jumper.user.login"),
                new ErrorHandler(),
                true);
        MyApplication_.getInstance().requestQueue.add(request);

	}
	
	/**
     * 验证码有效性
     * 
     * @param mobile
     * @param code
     */
    public void verifySmsCode(String mobile, String code) {
        MyApplication_.getInstance().eventBus.post(new ShowLoadingEvent(""));
        String url = JumperApi.authSms(mobile, code);
        GsonListRequest<Result<VersionInfo>> request = new GsonListRequest<Result<VersionInfo>>(
        		url,
                new TypeToken<Result<VersionInfo>>() {
                }.getType(),
                new GsonResponseListener("jumper.helper.sms.auth"),
                new ErrorHandler(), true);
        MyApplication_.getInstance().requestQueue.add(request);

    }
	/**
	 * Shared success listener: it sorts a parsed Result into a toast, a bus post of the Result, or
	 * both, and stamps the optional method tag onto it.
	 */
	class GsonResponseListener implements Response.Listener {

		/**
		 * Defaults to false and no constructor sets it, so in the last branch of onResponse the
		 * toast shows only if something else turns it on.
		 */
		boolean showMessage = false;
		String method;
		public GsonResponseListener() {

		}

		public GsonResponseListener(String method) {
			this.method = method;
		}

		/**
		 * The toast event is posted before the Result. A null method leaves result.method as
		 * parsed; a non-null one overwrites it.
		 */
		public void handleResult(Result result, String method, boolean showMessage) {
			if (showMessage) {
				MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
			}
			if (method != null) {
				result.method = method;
			}
			MyApplication_.getInstance().eventBus.post(result);
		}

		@Override
		public void onResponse(Object response) {
			// Every request in this class that uses this listener is declared with a Result type,
			// so the cast holds; any other response type would throw ClassCastException here.
			Result result = (Result) response;
			// The null-result test comes first because the next branch reads result.msgbox. A null
			// result produces only the generic error toast.
			if (CommonUtils.isResultNull(result)) {
				MyApplication_.getInstance().eventBus
						.post(new ToastEvent(appContext.getString(R.string.generic_error)));
			} else if (CommonUtils.isDataNull(result)) {
				// Only the server's msgbox is shown and no Result is posted, so subscribers
				// waiting on this call's tag receive nothing.
				MyApplication_.getInstance().eventBus.post(new ToastEvent(result.msgbox));
			} else if (CommonUtils.isDataEmpty(result)) {
				// Empty data still reaches subscribers, and the toast is forced on whatever
				// showMessage holds.
				handleResult(result, method, true);
			} else {
				handleResult(result, method, showMessage);
			}
		}

	}

	/**
	 * Shared failure listener: each kind of Volley error becomes a different bus event, so screens
	 * can handle timeouts and lost connectivity apart from plain messages.
	 */
	public class ErrorHandler implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Checks run in this order and the first match wins; an error that matches none falls
			// through to the generic toast.
			if (volleyError instanceof TimeoutError) {
				MyApplication_.getInstance().eventBus.post(new TimeoutEvent());
			} else if (isServerError(volleyError)) {
				MyApplication_.getInstance().eventBus.post(new ToastEvent(getErrorMessage(volleyError)));
			} else if (isNetworkError(volleyError)) {
				MyApplication_.getInstance().eventBus.post(new NetworkErrorEvent());
			} else if (volleyError instanceof ParseError) {
				// Parse failures keep their cause in the log, because the user only sees the fixed
				// parse_error text.
				Log.e("Sam", "解析报错", volleyError.getCause());
				MyApplication_.getInstance().eventBus
						.post(new ToastEvent(appContext.getString(R.string.parse_error)));
			} else {
				MyApplication_.getInstance().eventBus
						.post(new ToastEvent(appContext.getString(R.string.generic_error)));
			}
		}
	}
	/**
	 * AuthFailureError is grouped with ServerError, so an authentication failure also gets a toast
	 * built by getErrorMessage.
	 */
	public boolean isServerError(Object volleyError) {
		return volleyError instanceof ServerError
				|| volleyError instanceof AuthFailureError;
	}

	/**
	 * Only 401, 404 and 422 pass the error's own message through. Other status codes show fixed
	 * text. With no response at all, the generic error string resource is returned.
	 */
	public String getErrorMessage(VolleyError volleyError) {
		// networkResponse is null when no HTTP response was received, and this check keeps that
		// case away from reading statusCode.
		if (volleyError.networkResponse != null) {
			switch (volleyError.networkResponse.statusCode) {
			case 401:
			case 404:
			case 422:
				return volleyError.getMessage();
			default:
				return "Server Delay";
			}
		} else {
			return appContext.getString(R.string.generic_error);
		}
	}

	/**
	 * Lets ErrorHandler send a NetworkErrorEvent instead of a toast when the request failed to
	 * reach the server.
	 */
	public boolean isNetworkError(Object error) {
		return error instanceof NetworkError
				|| error instanceof NoConnectionError;
	}


}
