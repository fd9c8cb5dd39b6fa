package cn.com.daltalix.oxygen.view;

import android.content.Context;

import cn.com.daltalix.oxygen.R;

/**
 * Avatar source chooser of the edit-member form: the add-member form's chooser, whose "no photo"
 * button is photo_no_set.
 */
public class PhotoPickDialog extends PhotoPickerDialog {

    public PhotoPickDialog(Context context, OnPhotoPickClickListener listener) {
        super(context, listener, R.layout.view_dialog_photo_pick, R.id.photo_no_set);
    }

    public interface OnPhotoPickClickListener extends PickerListener {
    }
}
