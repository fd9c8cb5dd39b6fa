/*
 * Shows a dialog with an image that slides into place over and over, and a text action. Tapping
 * the text closes the dialog, opens ActivateActivity_ through the stored context and stops the
 * animation.
 */
package cn.com.daltalix.oxygen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.ActivateActivity_;

public class ActivateDialog extends Dialog {

    /**
     * Kept so the click listener can start the activity with the context passed in.
     */
    Context context;

    ImageView animatedImage;
    TextView actionText;

    Animation slideAnimation;

    public ActivateDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_device);
        actionText = (TextView) findViewById(R.id
                .activate_action_text);
        animatedImage = (ImageView) findViewById(R.id.animated_image);
        // The image starts 1.8 of its own width to the right and one of its own heights below its
        // layout position, then moves to zero offset over 1000 ms.
        slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.8f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setDuration(1000);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setFillAfter(true);
        // In REVERSE mode each repeat plays backwards, so the image moves back and forth. 250000
        // repeats of 1000 ms last about 69 hours, so in practice it runs until cancelled.
        slideAnimation.setRepeatCount(250000);
        slideAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        animatedImage.startAnimation(slideAnimation);
        actionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes first, then the activity starts, then the animation is stopped
                // so it does not keep running on the hidden image.
                ActivateDialog.this.cancel();
                context.startActivity(new Intent(context, ActivateActivity_
                        .class));
                slideAnimation.cancel();
            }
        });
    }
}
