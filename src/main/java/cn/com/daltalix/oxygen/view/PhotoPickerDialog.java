package cn.com.daltalix.oxygen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import cn.com.daltalix.oxygen.R;

/**
 * Avatar source chooser of the add-member form (and, through its subclasses, of the profile and
 * edit-member forms). Camera and gallery are started here on the owning activity (requests 12 and
 * 11, which its onActivityResult crops); "no photo" (camera here) is left to the listener. Every
 * button goes to the listener.
 */
public class PhotoPickerDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PickerListener listener;
    private int layout;
    private int noPhoto;

    public PhotoPickerDialog(Context context, PickerListener listener) {
        this(context, listener, R.layout.view_dialog_photo_picker, R.id.camera);
    }

    /** For the other forms' choosers: their layout and the id of their "no photo" button. */
    PhotoPickerDialog(Context context, PickerListener listener, int layout, int noPhoto) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.layout = layout;
        this.noPhoto = noPhoto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        findViewById(R.id.view_take_photo).setOnClickListener(this);
        findViewById(R.id.view_pick_photo).setOnClickListener(this);
        findViewById(noPhoto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_take_photo) {
            dismiss();
            // The activity reads the photo back from this file on request 12.
            File picture = new File(context.getExternalFilesDir(null), "Baby.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
            ((Activity) context).startActivityForResult(intent, 12);
        } else if (v.getId() == R.id.view_pick_photo) {
            dismiss();
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 11);
        }
        listener.onClick(v);
    }

    public interface PickerListener {
        void onClick(View v);
    }
}
