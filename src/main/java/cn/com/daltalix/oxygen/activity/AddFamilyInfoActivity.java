/*
 * Form for adding a family member with name, age, height, weight, gender and an optional avatar.
 * submitForm checks the fields in order, shows a loading dialog and calls submitMember, which
 * sends the data with the logged-in user's id and the avatar URL from the last image upload reply.
 * handleResult tells two server replies apart: an image update stores the returned URL, and an
 * add-member reply closes the dialog, saves the returned user info through login and finishes.
 * Images come back through onActivityResult, which sends them either to cropImage or to
 * handleCameraData for display and upload.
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
import cn.com.daltalix.oxygen.entity.UpdateImage;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.view.CircleImageView;
import cn.com.daltalix.oxygen.view.LoadingDialog;
import cn.com.daltalix.oxygen.view.PhotoPickerDialog;

import java.io.File;

public class AddFamilyInfoActivity extends TopBaseActivity {
    TextView submitText;
    CircleImageView avatarView;
    EditText nameInput;
    /**
     * Set only by a successful image update reply; until then submitMember sends null.
     */
    String avatarUrl;
    EditText ageInput;
    EditText heightInput;
    EditText weightInput;
    DataSerVice dataService;
    /**
     * Set by the gender switch; it picks "F" or "M" on submit and the default avatar that
     * refreshAvatar shows.
     */
    private boolean female = false;

    private PhotoPickerDialog photoDialog;
    Bitmap avatarBitmap;
    LoadingDialog loadingDialog;

    /**
     * 裁剪后的图片文件
     */
    File cropFile = null;

    /**
     * Media store file path of the last camera bitmap, set in handleCameraData.
     */
    private String avatarPath;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return true;
    }


    void onFlagChecked(CompoundButton button, boolean isChecked) {
    }

    void onGenderChecked(CompoundButton button, boolean isChecked) {
        female = isChecked;
    }

    @Override
    public void handleResult(Result result) {
        // Replies are told apart by method name, and both branches act only on msg == 1.
        if (result.method.equals("jumper.user.image.update")) {
            if (result.msg == 1) {
                UpdateImage updateImage = (UpdateImage) result.data.get(0);
                avatarUrl = updateImage.user_img_url;
            }
        } else if (result.method.equals("jumper.user.information.addmember")) {
            if (result.msg == 1) {
                // The dialog shown by submitForm; a failure closes it in onRequestFinished.
                loadingDialog.dismiss();
                MyApplication_.getInstance().showToast(2131623999);
            /*注意：在这里保存一下刚从服务器拿过来的用户信息*/
                UserInfo userInfo = (UserInfo) result.data.get(0);
                MyApplication_.getInstance().login(userInfo);
                finish();
            }
        }
    }

    @Override
    public void onRequestFinished() {
        // A failed request (error toast, timeout, no network) also closes the dialog submitForm opened.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // Request code 3 is the crop result, 11 takes a URI from the returned intent, 12 reads
        // Baby.jpg from the app's external files dir, and 13 restores the default avatar; only 11
        // and 12 reach cropImage.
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
                // This case checks the result code, while case 11 checks only for missing data.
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
            // cropImage sets return-data, so the cropped bitmap arrives in the "data" extra.
            avatarBitmap = extras.getParcelable("data");
            if (avatarBitmap != null) {
                showAvatarBitmap();
                // insertImage saves the bitmap to the media store. The URI it returns is turned
                // into a file path below; a refused insert (null) skips that.
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), avatarBitmap, null, null);
                if (inserted != null) {
                    Uri uri = Uri.parse(inserted);
                    System.out.println("=====图片的======" + uri);
                    avatarPath = getPathFromUri(uri);
                }
                // Uploads cropFile, where the crop wrote its output, not the media store copy.
                uploadAvatar();
            }
        }
    }

    public String getPathFromUri(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the first row; the result is null when the query returns no
        // cursor.
        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            ContentResolver cr = getContentResolver();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;

    }


    /**
     * 提交表单
     */
    void submitForm() {

        // Stops at the first failed check and shows that check's toast: the four empty checks come
        // first, then age must be digits and height and weight numeric.
        if (TextUtils.isEmpty(nameInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623985);
        } else if (TextUtils.isEmpty(ageInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623982);
        } else if (TextUtils.isEmpty(heightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623984);
        } else if (TextUtils.isEmpty(weightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623987);
        } else if (!CommonUtils.isDigits(ageInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623980);
        } else if (!CommonUtils.isNumeric(heightInput.getText() + "") && "" != (heightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623983);
        } else if (!CommonUtils.isNumeric(weightInput.getText() + "") && "" != (weightInput.getText() + "")) {
            MyApplication_.getInstance().showToast(2131623986);
        } else {
            // A new dialog is made on each submit; handleResult or onRequestFinished dismisses it.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            submitMember();
        }

    }

    /**
     * 提交家庭成员信息
     */
    void submitMember() {
        // Needs a logged-in user; the two calls differ only in the gender code.
        if (female) {
            dataService.addMember(MyApplication_.getInstance().getUserInfo().id, nameInput.getText() + "", ageInput.getText() + "",
                    avatarUrl, "F", heightInput.getText() + "", weightInput.getText() + "");
        } else {
            dataService.addMember(MyApplication_.getInstance().getUserInfo().id, nameInput.getText() + "", ageInput.getText() + "",
                    avatarUrl, "M", heightInput.getText() + "", weightInput.getText() + "");
        }
    }

    /**
     * 上传头像到服务器
     */
    void uploadAvatar() {
        // No member id is sent; a successful image update reply stores the URL in avatarUrl for
        // the next submit.
        dataService.uploadImage(cropFile, null, "", "Baby_crop.jpg");
    }


    void initViews() {
        showBackButton();
        setRightText(2131623988);
        // Same directory and name as the upload file; set here before cropImage can write to it.
        cropFile = new File(getExternalFilesDir(null), "Baby_crop.jpg");
    }

    void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new PhotoPickerDialog(this, new PhotoPickerDialog.PickerListener() {
                @Override
                public void onClick(View v) {
                    // Only a click on the camera view is handled: it closes the dialog and shows
                    // the default avatar for the selected gender.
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
        // Requests a 1:1 crop scaled to 100x100, written to cropFile and also returned as a
        // bitmap; the result comes back under request code 3.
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


}
