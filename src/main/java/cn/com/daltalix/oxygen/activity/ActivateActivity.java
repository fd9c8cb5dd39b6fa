/*
 * Activates a device from a code that is typed in or scanned. A scan result fills the code field,
 * and activateDevice sends the code and the logged-in user's id to the data service. A successful
 * reply reaches handleResult, which stores the returned equipment record in the local database and
 * closes with RESULT_OK. The views, the service and the DAO fields are filled by ActivateActivity_
 * before they are used.
 */
package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;

import com.j256.ormlite.dao.Dao;
import com.zxing.activity.CaptureActivity;

import java.sql.SQLException;

public class ActivateActivity extends TopBaseActivity {
    EditText codeInput;
    DataSerVice dataService;
    Dao daoEquipmentdb;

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
        // Only msg == 1 is handled; any other reply leaves the screen open.
        if (result.msg == 1) {
            try {
                daoEquipmentdb.create((EquipmentInfo) result.data.get(0));
            } catch (SQLException e) {
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The scanner returns its text under the "result" extra, and this replaces whatever
            // was typed.
            String rst = data.getExtras().getString("result");
            codeInput.setText(rst);
        }
    }

    void activateDevice() {
        if (!TextUtils.isEmpty(codeInput.getText().toString())) {
            // With no logged-in user an empty string is sent as the user id; otherwise the id is
            // turned into a string.
            dataService.getEquipmentInfo(codeInput.getText().toString(), (MyApplication_.getInstance().getUserInfo() != null) ? MyApplication_.getInstance().getUserInfo().id + "" : "");
        } else {
            MyApplication_.getInstance().showToast(2131623976);
        }
    }


    void initViews() {
        showBackButton();
        setRightText(2131623979);
    }

    void openScanner() {
        // Request code 0; onActivityResult checks only the result code, not this request code.
        startActivityForResult(new Intent(this, CaptureActivity.class), 0);
    }
}
