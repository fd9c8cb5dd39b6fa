/*
 * Whatever broadcast arrives, this receiver opens MainActivity_ and ignores the intent's action
 * and extras.
 */
package cn.com.daltalix.oxygen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.daltalix.oxygen.activity.MainActivity_;

public class SwitchReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent mainIntent=new Intent(context,MainActivity_.class);
		
		// A receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(mainIntent);
	}
}
