/*
 * Profile form for the logged-in user's first member, with name, age, height, weight, gender and
 * avatar. submitForm checks that the four text fields are not empty and calls updateUser, which
 * sends them under the mid of the first entry in the user's member list. A successful
 * "jumper.user.information.update" reply stores the returned user through login and opens
 * MainActivity_. Images come through onActivityResult to cropImage and then to handleCameraData,
 * which shows the cropped bitmap and uploads cropFile for the same member. Clicking the title
 * opens the login screen through LoginClickListener.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.view.AvatarPickerDialog;
import cn.com.daltalix.oxygen.view.CircleImageView;

import java.io.File;

public class AddUserInfoActivity extends TopBaseActivity {
    TextView submitText;
    CircleImageView avatarView;
    EditText nameInput;
    /**
     * Set in handleCameraData to the media store file path of the last camera bitmap.
     */
    private String avatarUrl;
    EditText ageInput;
    EditText heightInput;
    EditText weightInput;
    DataSerVice dataService;
    /**
     * Defaults to false, so "M" is sent until the gender switch is checked.
     */
    private boolean female;
    private AvatarPickerDialog photoDialog;
    Bitmap avatarBitmap;

    /**
     * 裁剪后的图片文件
     */
    File cropFile = null;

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
        // Only the update reply is handled; image upload replies are ignored here.
        if (result.method.equals("jumper.user.information.update")) {
            if (result.msg == 1) {
                UserInfo userInfo = (UserInfo) result.data.get(0);
                MyApplication_.getInstance().login(userInfo);
                // Opens the main screen while this activity stays in place.
                startActivity(new Intent(this, MainActivity_.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // Same routing as the family form: 3 is the crop result, 11 and 12 go to cropImage, and 13
        // restores the default avatar.
        switch (requestCode) {
            case 3:
                if (data == null) {
                    return;
                }
                /*把头像显示在控件上*/
                handleCameraData(data);
                return;
            case 11:
                if (data == null) {
                    return;
                }
                uri = data.getData();
                break;
            case 12:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                uri = Uri.fromFile(new File(getExternalFilesDir(null), "Baby.jpg"));
                break;
            case 13:
                refreshAvatar();
                return;
            default:
                return;
        }
        cropImage(uri);
    }


    /**
     * 拍照后处理
     *
     * @param data
     */
    private void handleCameraData(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // cropImage sets return-data, so the cropped bitmap is in the "data" extra.
            avatarBitmap = extras.getParcelable("data");
            if (avatarBitmap != null) {
                showAvatarBitmap();
                // A refused media store insert (null) leaves avatarUrl as it was.
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), avatarBitmap, null, null);
                if (inserted != null) {
                    Uri uri = Uri.parse(inserted);
                    System.out.println("=====图片的======" + uri);
                    avatarUrl = getPathFromUri(uri);
                }
                uploadAvatar();
            }
        }
    }

    public String getPathFromUri(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Returns the DATA column of the first row, or null when no cursor comes back.
        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            ContentResolver cr = getContentResolver();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;

    }


    void onGenderChecked(CompoundButton button, boolean isChecked) {
        female = isChecked;
    }

    /**
     * 提交表单
     */
    void submitForm() {

        // Only emptiness is checked, in order, stopping at the first empty field with its own
        // toast; unlike the family form, there are no number format checks.
        if (TextUtils.isEmpty(nameInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623985);
        } else if (TextUtils.isEmpty(ageInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623982);
        } else if (TextUtils.isEmpty(heightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623984);
        } else if (TextUtils.isEmpty(weightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623987);
        } else {
            updateUser();
        }

    }

    /**
     * 更新用户信息
     */
    void updateUser() {
        UserInfo info = MyApplication_.getInstance().getUserInfo();
        if (female) {
            // Needs a logged-in user whose member list has at least one entry; mid is sent as a
            // string.
            dataService.updateUserInfo(info.usermember.get(0).mid + "", nameInput.getText() + "", ageInput.getText() + "",
                    "F", heightInput.getText() + "", weightInput.getText() + "");
        } else {
            dataService.updateUserInfo(info.usermember.get(0).mid + "", nameInput.getText() + "", ageInput.getText() + "",
                    "M", heightInput.getText() + "", weightInput.getText() + "");
        }
    }

    /**
     * 上传头像到服务器
     */
    void uploadAvatar() {
        // Uploads the crop output under the first member's mid with the fixed name Baby_crop.jpg.
        dataService.uploadImage(cropFile, MyApplication_.getInstance().getUserInfo().usermember.get(0).mid + "", "", "Baby_crop.jpg");
    }


    void initViews() {
        showBackButton();
        MyApplication_.getInstance().addActivity(this);
        setRightText(2131624000);
        // Makes the title clickable so that it opens the login screen.
        setTitleClickable(2131624106, new LoginClickListener());
        // Must be set before cropImage runs, because the crop writes to this file.
        cropFile = new File(getExternalFilesDir(null), "Baby_crop.jpg");
    }

    void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new AvatarPickerDialog(this, new AvatarPickerDialog.PickerListener() {
                @Override
                public void onClick(View v) {
                    // Only the camera view's click is handled: it closes the dialog and shows the
                    // default avatar for the selected gender.
                    if (v.getId() == R.id.camera) {
                        photoDialog.dismiss();
                        refreshAvatar();
                    }
                }
            });
        }
        photoDialog.show();
    }

    void refreshAvatar() {
        if (female) {
            avatarView.setImageResource(2131165268);
        } else {
            avatarView.setImageResource(2131165265);
        }
    }

    void showAvatarBitmap() {
        avatarView.setImageBitmap(avatarBitmap);
    }

    /**
     * 裁剪图片，结果写入裁剪文件
     */
    public void cropImage(Uri uri) {
        // Requests a 1:1 crop scaled to 100x100, saved to cropFile and returned as a bitmap under
        // request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("output", Uri.fromFile(cropFile));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }


    /**
     * An inner class, so it can use AddUserInfoActivity.this as the context that starts the login
     * screen.
     */
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(AddUserInfoActivity.this, LoginActivity_.class));
        }
    }
}
