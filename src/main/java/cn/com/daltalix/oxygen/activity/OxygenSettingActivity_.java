package cn.com.daltalix.oxygen.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import q2.a_2;
import q2.b_2;
import q2.c_2;

/**
 * Subclass that assigns OxygenSettingActivity's view fields and wires its check boxes.
 * IntentBuilder_ below launches this class, not the parent.
 */
public final class OxygenSettingActivity_
    extends OxygenSettingActivity
    implements a_2, b_2
{

    private final c_2 annotationHelper = new c_2();
    private final Map viewMap = new HashMap();

    public OxygenSettingActivity_()
    {
    }

    /**
     * Assigns every view field first, then attaches the listeners, and calls initViews6 last so it
     * runs with all fields and handlers in place.
     */
    @Override
    public void a(a_2 viewfinder)
    {
        oxygenLayout = (LinearLayout)viewfinder.c(2131230984);
        bmpLayout = (LinearLayout)viewfinder.c(2131230812);
        piLayout = (LinearLayout)viewfinder.c(2131230992);
        oxyMaxText = (TextView)viewfinder.c(2131230982);
        oxyMinText = (TextView)viewfinder.c(2131230983);
        bmpMaxText = (TextView)viewfinder.c(2131230807);
        bmpMinText = (TextView)viewfinder.c(2131230809);
        piMinText = (TextView)viewfinder.c(2131230991);
        piMaxText = (TextView)viewfinder.c(2131230990);
        resultText = (TextView)viewfinder.c(2131231136);
        saveButton = (TextView)viewfinder.c(2131231105);
        backButton2 = (ImageButton)viewfinder.c(2131230944);
        maxOxygenBtn = (CheckBox)viewfinder.c(2131230724);
        minOxygenBtn = (CheckBox)viewfinder.c(2131230725);
        maxBmpBtn = (CheckBox)viewfinder.c(2131230808);
        minBmpBtn = (CheckBox)viewfinder.c(2131230810);
        maxPiBtn = (CheckBox)viewfinder.c(2131230993);
        minPiBtn = (CheckBox)viewfinder.c(2131230994);
        // Each listener is attached only when its view was found. A missing check box stays null
        // and gets no handler. All six boxes report to the same onBtnToggled.
        if(maxOxygenBtn != null)
            maxOxygenBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minOxygenBtn != null)
            minOxygenBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(maxBmpBtn != null)
            maxBmpBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minBmpBtn != null)
            minBmpBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(maxPiBtn != null)
            maxPiBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        if(minPiBtn != null)
            minPiBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
                {
                    onBtnToggled(compoundbutton, flag);
                }
            }
);
        initViews6();
    }

    @Override
    public View c(int i)
    {
        return findViewById(i);
    }

    private void injectBeans(Bundle bundle)
    {
        c_2.b(this);
    }

    /**
     * injectBeans runs before super.onCreate. The value taken from c_2.c is passed back to c_2.c
     * only after the parent's onCreate returns. The layout is set after that, so the parent's
     * onCreate runs with no content view from this class.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        c_2 activityhelper = c_2.c(annotationHelper);
        injectBeans(bundle);
        super.onCreate(bundle);
        c_2.c(activityhelper);
        setContentView(2131427373);
    }

    /**
     * All three overloads call annotationHelper.a(this) after super, so it runs only once the new
     * content view is attached.
     */
    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        annotationHelper.a(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        annotationHelper.a(this);
    }

    public static class IntentBuilder_ extends p2.a_2
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * Launch order is support fragment first, then platform fragment, then an Activity
         * context. The support-fragment call passes no c. With any other Context, startActivity is
         * used, so i is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter d(int i)
        {
            if(supportFragment != null)
                supportFragment.startActivityForResult(b, i);
            else
            if(fragment != null)
            {
                fragment.startActivityForResult(b, i, c);
            } else
            {
                Context context = a;
                if(context instanceof Activity)
                {
                    Activity activity = (Activity)a;
                    ActivityCompat.startActivityForResult(activity, b, i, c);
                } else
                {
                    a.startActivity(b, c);
                }
            }
            return new PostActivityStarter(a);
        }

        public IntentBuilder_(Context context)
        {
            super(context, OxygenSettingActivity_.class);
        }
    }

}
