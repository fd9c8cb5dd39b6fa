/*
 * Shows a dialog with two images sliding back and forth and a button. Tapping the button first
 * checks for Bluetooth LE. Without it a toast appears, and the dialog and animations stay as they
 * are. With it, the context, cast to MainActivity, starts BluetoothActivity_ for a result with
 * request code 7, and then the dialog and both animations are cancelled.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.BluetoothActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity;
import cn.com.daltalix.oxygen.activity.MyApplication_;

public class BlueDialog extends Dialog {

    ImageView firstImage;
    ImageView secondImage;
    Animation firstAnimation;
    Animation secondAnimation;
    TextView bluetoothButton;
    /**
     * This must be a MainActivity for the button handler; any other Context type fails the cast on
     * click when Bluetooth LE is present.
     */
    Context context;

    public BlueDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blueteeth);
        bluetoothButton = (TextView) findViewById(R.id
                .bluetooth_button);
        firstImage = (ImageView) findViewById(R.id.first_animated_image);
        secondImage = (ImageView) findViewById(R.id.second_animated_image);
        // The first image starts one of its widths to the right and two of its heights below its
        // place, then slides into it.
        firstAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 2f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        firstAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        firstAnimation.setDuration(1000);
        firstAnimation.setFillEnabled(true);
        firstAnimation.setFillAfter(true);
        // REVERSE repeats make each slide play out and back; 250000 cycles of 1000 ms run for
        // about 69 hours unless cancelled.
        firstAnimation.setRepeatCount(250000);
        firstAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        firstImage.startAnimation(firstAnimation);

        // The second image moves only vertically, from 0.7 of its height below into place. It
        // keeps step with the first because both use the same duration and interpolator.
        secondAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.7f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        secondAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secondAnimation.setDuration(1000);
        secondAnimation.setFillEnabled(true);
        secondAnimation.setFillAfter(true);
        secondAnimation.setRepeatCount(250000);
        secondAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        secondImage.startAnimation(secondAnimation);

        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The feature check comes before the cast, so a device without Bluetooth LE
                // returns before reaching the MainActivity cast.
                if (!context.getPackageManager().hasSystemFeature(PackageManager
                        .FEATURE_BLUETOOTH_LE)) {
                    MyApplication_.getInstance().showToast(R.string
                            .blue_not_supported);
                    return;
                }
                ((MainActivity) context).startActivityForResult(
                        new Intent(context, BluetoothActivity_.class), 7);
                // The cancels run only after the launch has been requested; the early return above
                // skips them and leaves the dialog showing.
                BlueDialog.this.cancel();
                firstAnimation.cancel();
                secondAnimation.cancel();
            }
        });
    }
}
