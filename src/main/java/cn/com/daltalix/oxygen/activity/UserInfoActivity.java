/*
 * Lists the logged-in user's family members, remembers which one is selected in preferences, and
 * offers logout, add-member and profile-edit navigation. setupList builds the list once the views
 * are bound, and onRestart rebuilds it from the current user info so changes made on other screens
 * show when the user returns. The selection is stored as a position under "checkNumber", with the
 * member's name under "CHECK" and its mid under "member_id".
 */
package cn.com.daltalix.oxygen.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import java.util.List;

import adapters.FamilyAdapter;

public class UserInfoActivity
    extends TopBaseActivity {

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return true;
    }

    ListView listView;
    FamilyAdapter adapter;
    TextView logoutButton;
    /**
     * The same list the adapter shows; a click position is used as an index into it.
     */
    List<Familyinfo> families;

    /**
     * Repeats the list setup from setupList, but only when logged in. A stored checkNumber below
     * zero, such as the -1 written by logout, selects row 0; a stored 2 selects the third row.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (MyApplication_.getInstance().isLoggedIn()) {
            families = MyApplication_.getInstance().getUserInfo().usermember;
            adapter = new FamilyAdapter(this, families);
            listView.setAdapter(adapter);
            int checkNumber = PreferenceUtils.getInt(this, "checkNumber");
            adapter.setSelectedIndex(checkNumber < 0 ? 0 : checkNumber);
            // Sets the ListView height from its rows, so it has to run after setAdapter.
            CommonUtils.setListViewHeightBasedOnChildren(listView);
            listView.setOnItemClickListener(new FamilyItemClickListener());
        }
    }

    /**
     * Clears the session, resets the three selection keys to their empty values (-1 and empty
     * strings), opens the login screen, and then finishes this screen and every activity the
     * application tracks.
     */
    void logout() {
        MyApplication_.getInstance().logout();
        PreferenceUtils.putInt(this, "checkNumber", -1);
        PreferenceUtils.putString(this, "CHECK", "");
        PreferenceUtils.putString(this, "member_id", "");
        startActivity(new Intent(this, LoginActivity_.class));
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        manager.restartPackage(getPackageName());
        finish();
        MyApplication_.getInstance().finishAllActivities();
    }

    void openAddFamily() {
        startActivity(new Intent(this, AddFamilyInfoActivity_.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    void setupList() {
        // Registering here lets finishAllActivities close this screen during logout.
        MyApplication_.getInstance().addActivity(this);
        showBackButton();
        setRightText(R.string.logout);
        // Tapping the title opens the user profile editor with a slide-in animation.
        setTitleClickable(R.string.title_userinfo, new ToUpdateClickListener());
        if (MyApplication_.getInstance().isLoggedIn()) {
            families = MyApplication_.getInstance().getUserInfo().usermember;
            adapter = new FamilyAdapter(this, families);
            listView.setAdapter(adapter);
            CommonUtils.setListViewHeightBasedOnChildren(listView);
            listView.setOnItemClickListener(new FamilyItemClickListener());
            int checkNumber = PreferenceUtils.getInt(this, "checkNumber");
            // A negative stored position means nothing was chosen yet, so the first member is
            // highlighted.
            if (checkNumber < 0) {
                adapter.setSelectedIndex(0);
            } else {
                adapter.setSelectedIndex(checkNumber);
            }
        }
    }

    /**
     * On a tap, highlights the row, redraws the list, and saves the position, the member's name
     * and its mid; "" + mid stores the id as text.
     */
    class FamilyItemClickListener
        implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
            PreferenceUtils.putInt(UserInfoActivity.this, "checkNumber", position);
            PreferenceUtils.putString(UserInfoActivity.this, "CHECK", families.get(position).name);
            PreferenceUtils.putString(UserInfoActivity.this, "member_id", "" + families.get(position).mid);
        }
    }

    /**
     * Results arrive because the event bus is enabled, but this screen ignores them.
     */
    @Override
    public void handleResult(Result event) {
    }

    class ToUpdateClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            startActivity(new Intent(UserInfoActivity.this, ToUpdateUserActivity_.class));
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }
}
