package cn.com.daltalix.oxygen.view;

import android.content.Context;

/**
 * Avatar source chooser of the profile form: the add-member form's chooser ("no photo" is camera).
 */
public class AvatarPickerDialog extends PhotoPickerDialog {

    public AvatarPickerDialog(Context context, PickerListener listener) {
        super(context, listener);
    }
}
