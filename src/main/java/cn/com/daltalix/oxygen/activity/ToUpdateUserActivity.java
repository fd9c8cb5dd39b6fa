/*
 * Lists the logged-in user's family members. loadMembers fills the list from the application's
 * user info. Clicking a row opens UpdateFamilyActivity_ with that member serialized under "family"
 * and closes this screen. logout ends the session, resets stored values, opens login and closes
 * the activities.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import adapters.FamilyListAdapter;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import java.util.List;

public class ToUpdateUserActivity extends TopBaseActivity {
	
	ListView listView;
	TextView logoutButton;
	List members;
	FamilyListAdapter adapter;
	
	@Override
	public boolean isEventBusEnabled() {
		return true;
	}
	
	@Override
	public boolean isInputMethodEnabled() {
		return true;
	}
	
	@Override
	public void handleResult(Result result) {
		
	}
	
	void openAddFamily() {
		Intent intent = new Intent(this, AddFamilyInfoActivity_.class);
		startActivity(intent);
		// The two animation resources replace the default transition for this switch.
		overridePendingTransition(2130772000, 2130772001);
		finish();
	}
	
	void logout() {
		MyApplication_.getInstance().logout();
		
		// The stored keys are reset to -1 and empty strings, so later reads do not see the
		// previous account's values.
		PreferenceUtils.putInt(ToUpdateUserActivity.this, "checkNumber",-1);
		PreferenceUtils.putString(ToUpdateUserActivity.this, "CHECK","");
		PreferenceUtils.putString(ToUpdateUserActivity.this, "member_id", "");
		
		startActivity(new Intent(this, LoginActivity_.class));
		
		ActivityManager activityManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.restartPackage(getPackageName());
		
		finish();
		
		// Runs after finish so that every other activity the application tracks is closed too.
		MyApplication_.getInstance().finishAllActivities();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			// members refers to the user info's usermember list, so notifying the adapter shows
			// any change made to that list. The list itself is not fetched again.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	void loadMembers() {
		showBackButton();
		setRightText(2131624245);
		// When no one is logged in, members and adapter stay null and the list gets no adapter or
		// click listener.
		if (MyApplication_.getInstance()
				.isLoggedIn()) {
			members = MyApplication_
					.getInstance()
					.getUserInfo().usermember;
			adapter = new FamilyListAdapter(this, members);
			listView.setAdapter(adapter);
			CommonUtils.setListViewHeightBasedOnChildren(listView);
			listView.setOnItemClickListener(new FamilyItemClickListener());
		}
	}
	
	class FamilyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The click position indexes members directly, so the adapter's row order must
				// match the list's order.
				Familyinfo info = (Familyinfo) members.get(position);
				Intent intent = new Intent(ToUpdateUserActivity.this, UpdateFamilyActivity_.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("family", info);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(2130772000, 2130772001);
				finish();
		}
	}
}
