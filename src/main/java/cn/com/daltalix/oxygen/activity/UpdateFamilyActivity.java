/*
 * Edit screen for one family member, received in the "family" extra. loadFamilyInfo fills the
 * fields and the avatar. validateInputs requires every field before updateFamily sends the update
 * and renames matching local Recorders rows. Deletion goes through a confirm dialog to
 * deleteMember. A new avatar comes from a gallery pick (code 11) or the camera (12) through
 * cropImage, and its result (3) is shown and then uploaded from cropFile. A successful update or
 * delete response passes the returned user info to login and closes the screen.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.view.CircleImageView;
import cn.com.daltalix.oxygen.view.ConfirmDialog;
import cn.com.daltalix.oxygen.view.LoadingDialog;
import cn.com.daltalix.oxygen.view.PhotoPickDialog;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class UpdateFamilyActivity extends TopBaseActivity {
	
	EditText nameInput;
	EditText weightInput;
	EditText heightInput;
	EditText ageInput;
	RadioButton maleButton;
	RadioButton femaleButton;
	ImageView photoImage;
	CircleImageView avatar;
	LoadingDialog loadingDialog;
	
	/**
	 * Set by loadFamilyInfo; deleteMember, uploadAvatar and updateFamily all read its mid.
	 */
	Familyinfo familyInfo;
	Bitmap pendingBitmap;
	
	/**
	 * Created in loadFamilyInfo. cropImage asks the crop activity to write here, and uploadAvatar
	 * sends this file.
	 */
	File cropFile = null;
	
	private PhotoPickDialog photoDialog;
	/**
	 * Starts false and is written only by onSexChanged; setDefaultAvatar and updateFamily read it.
	 */
	private boolean female = false;

	DataSerVice dataService;
	
	Dao recordersDao;
	ConfirmDialog confirmDialog;
	TextView saveButton;
	TextView deleteButton;
	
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
		// A successful update dismisses the dialog and shows a toast, and a successful delete
		// shows a different toast. Anything else returns before login and finish.
		if (result.method.equals("jumper.user.information.update")
				&& result.msg == 1) {
			loadingDialog.dismiss();

			MyApplication_.getInstance().showToast(2131624220);
		} else if (result.method.equals("jumper.user.information.delete")
				&& result.msg == 1) {
			MyApplication_.getInstance().showToast(2131624219);
		} else {
			return;
		}
	
		// The first element of result.data is taken as the UserInfo for both the update and the
		// delete response.
		MyApplication_.getInstance(). login((UserInfo) result.data.get(0));

		finish();
	}

	@Override
	public void onRequestFinished() {
		// A failed request (error toast, timeout, no network) also closes the dialog of validateInputs.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			// Gallery pick: the returned URI is cropped, and no data returns without cropping.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			cropImage(uri);
			break;
		case 12:
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The camera image is read from Baby.jpg in the app's external files directory, and a
			// cancelled capture returns early.
			File picture = new File(getExternalFilesDir(null), "Baby.jpg");
			cropImage(Uri.fromFile(picture));
			break;
		case 3: 
			if (data == null) {
				return;
			}
			// Crop result: the bitmap comes from the "data" extra that cropImage requests.
			saveCroppedBitmap(data);
			break;
		// Codes 13 and 14 act without checking resultCode.
		case 13:
			setDefaultAvatar();
			break;
		case 14:
			deleteMember();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity ask CommonUtils to close the soft input for weightInput
		// before normal handling.
		CommonUtils.toggleSoftInput(weightInput, "close");
		return super.onTouchEvent(event);
	}
	
	void loadFamilyInfo() {
		showBackButton();
		setRightText(2131624245);
		
		cropFile = new File(getExternalFilesDir(null), "Baby_crop.jpg");
		
		try {
			// Without the extra, familyInfo is null and the next line throws. The catch prints it
			// and the fields stay empty.
			familyInfo = (Familyinfo) getIntent().getSerializableExtra("family");
			
			nameInput.setText(familyInfo.name);
			ageInput.setText(familyInfo.age + "");
			heightInput.setText(familyInfo.height + "");
			weightInput.setText(familyInfo.weight + "");
			
			System.out.println("============="+familyInfo.sex);
			// Any sex other than "M", e.g. "F", checks the female button.
			if (familyInfo.sex.equals("M")) {
				maleButton.setChecked(true);
			} else {
				femaleButton.setChecked(true);
			}
			
			// With no image URL, a default drawable chosen by sex is shown. With a URL,
			// ImageLoader loads it and shows the same default drawable while loading, for an empty
			// URI and on failure.
			if (TextUtils.isEmpty(familyInfo.userimg)) {
				if (familyInfo.sex.equals("M")) {
					avatar.setImageResource(2131165265);
				} else {
					avatar.setImageResource(2131165268);
				}
			} else {
				System.out.println("有相片的。。。。");
				ImageLoader.getInstance().displayImage(familyInfo.userimg, avatar, new DisplayImageOptions.Builder()
				.showImageOnLoading(2131165265)
				.showImageForEmptyUri(2131165265)
				.showImageOnFail(2131165265)
				.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	void showPhotoDialog() {
		// The dialog is built once and reused; only the no-photo choice is handled here, and it
		// resets the avatar.
		if (photoDialog == null) {
			photoDialog = new PhotoPickDialog(this, new PhotoPickDialog.OnPhotoPickClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.photo_no_set:
						setDefaultAvatar();
						photoDialog.dismiss();
						break;
					}
				}
			});
		}
		photoDialog.show();
	}
	
	void setDefaultAvatar() {
		if (female) {
			avatar.setImageResource(2131165268);
			
		} else {
			avatar.setImageResource(2131165265);
		}
	}
	
	void deleteMember() {
		// The numeric mid is turned into a string by concatenation.
		dataService.deleteMember(familyInfo.mid+"");
	}

	void validateInputs() {
		// getText()+"" turns the Editable into a String, so only fully empty input is refused and
		// spaces pass. Fields are checked in order name, age, height, weight, and only the first
		// empty one gets a toast.
		if (TextUtils.isEmpty(nameInput.getText()+"")) {
			MyApplication_.getInstance().showToast(2131623985);
		} else if (TextUtils.isEmpty(ageInput.getText()+"")) {
			MyApplication_.getInstance().showToast(2131623982);
		} else if (TextUtils.isEmpty(heightInput.getText()+"")) {
			MyApplication_.getInstance().showToast(2131623984);
		} else if (TextUtils.isEmpty(weightInput.getText()+"")) {
			MyApplication_.getInstance().showToast(2131623987);
		} else {
			// Dismissed in handleResult once the update succeeds, in onRequestFinished on a failure.
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();

			updateFamily();
		}
	}
	
	void showConfirmDialog() {
		// A new dialog is built on each call, and only the yes button closes it and deletes.
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.yes:
					confirmDialog.dismiss();
					deleteMember();
					break;
				}
			}
		});
		confirmDialog.show();
	}
	
	void uploadAvatar() {
		// Sends cropFile with the member id, an empty third argument and a fixed file name.
		dataService.uploadImage(cropFile, familyInfo.mid + "", "", "Baby_crop.jpg");
	}
	
	void onSexChanged(CompoundButton button, boolean checked) {
		// true means female, matching the "F" sent by updateFamily.
		female = checked;
	}
	
	public void cropImage(Uri uri) {
		// Implicit crop request: 1:1 aspect ratio, 100x100 output, written to cropFile and also
		// returned as the "data" bitmap, with its result coming back under code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true" );

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		intent.putExtra("output", Uri.fromFile(cropFile));
		
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}
	
	private void saveCroppedBitmap(Intent picData) {
		Bundle extras = picData.getExtras();

		if (extras != null) {
			pendingBitmap = extras.getParcelable("data");

			if (pendingBitmap != null) {
				showAvatarBitmap();
				// The bitmap is also added to the shared MediaStore so its file path can be looked
				// up; a refused insert (null) skips the lookup. The upload itself sends cropFile.
				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), pendingBitmap, null, null);
				if (inserted != null) {
					Uri imageUri = Uri.parse(inserted);
					System.out.println("====="+"图片的"+"======"+imageUri);
					picturePath = getRealPathFromUri(imageUri);
				}
				
				uploadAvatar();
			}
		}
	}
	
	public String getRealPathFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. The path is read from the DATA
		// column of the first row.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			this.getContentResolver();
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String imgPath = cursor.getString(column_index);
			return imgPath;
		} else {
			return null;
		}
	}
	
	private String picturePath;
	
	void showAvatarBitmap() {
		avatar.setImageBitmap(pendingBitmap);
	}
	
	void updateFamily() {
		try {
			// Both branches send the same fields; only the sex code, "F" or "M", depends on
			// female.
			if (female) {
				dataService.updateUserInfo(familyInfo.mid+"", nameInput.getText()+"", 
						ageInput.getText()+"", "F", heightInput.getText()+"", weightInput.getText()+"");
			} else {
				dataService.updateUserInfo(familyInfo.mid+"", nameInput.getText()+"", 
						ageInput.getText()+"", "M", heightInput.getText()+"", weightInput.getText()+"");
			}
			
			// All Recorders rows are loaded in descending id order, and each row whose family_id
			// equals mid gets the new name. A SQLException from the query or any update stops the
			// loop and is printed, leaving earlier rows already renamed.
			List<Recorders> allRecorders = recordersDao.queryBuilder().orderBy("id", false).query();
			for (Recorders recorders : allRecorders) {
				if (familyInfo.mid == recorders.family_id) {
					recorders.family_name = nameInput.getText()+"";
					recordersDao.update(recorders);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
}
