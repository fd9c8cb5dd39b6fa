/*
 * Lets the user set alarm bounds for oxygen, pulse and PI on three range bars and turn each
 * bound's checkbox on or off. initViews loads saved bounds, substituting defaults for values of 0
 * or less, and shows them in text labels. It then builds the bars in code, adds them to their
 * layouts and restores the checkboxes. Every bar move goes through
 * RangeChangeListener.updateRange, which writes at once, so leaving without pressing save still
 * keeps the new bounds. The save button returns the oxygen and pulse bounds to the caller and
 * closes the screen.
 */
package cn.com.daltalix.oxygen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.RangeSeekBar;

/**
 * Edits alarm bounds for oxygen (50–100), pulse (25–250) and PI (0–20). Values are saved through
 * PreferenceUtils as the bars move.
 */
public class OxygenSettingActivity extends TopBaseActivity {
    RangeSeekBar oxygenSeekBar;
    RangeSeekBar bmpSeekBar;
    RangeSeekBar piSeekBar;


    //血氧范围
    TextView oxyMinText;
    TextView oxyMaxText;
    //脉搏波范围
    TextView bmpMinText;
    TextView bmpMaxText;
    //灌注范围
    TextView piMinText;
    TextView piMaxText;
    TextView titleView;
    TextView saveButton;
    ImageButton backButton;
    LinearLayout oxygenLayout;
    LinearLayout bmpLayout;
    LinearLayout piLayout;
    //血氧最大 最小按键
    CheckBox maxOxygenBtn;
    CheckBox minOxygenBtn;

    //脉搏波 最大 最小按钮
    CheckBox maxBmpBtn;
    CheckBox minBmpBtn;

    //灌注最大 最小 按钮
    CheckBox maxPiBtn;
    CheckBox minPiBtn;

    /**
     * Zero means the matching bar has not reported a change in this session, and the save handler
     * then falls back to the stored value.
     */
    public int oxyMin = 0;
    public int oxyMax = 0;
    public int bmpMin = 0;
    public int bmpMax = 0;

    @Override
    public boolean isInputMethodEnabled() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void handleResult(Result result) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stores the inverse of the checkbox: unchecking the oxygen max box writes OXY_MAX_BTN as
     * true, and checking it writes false. initCheckBoxes reverses this, so a box the user
     * unchecked comes back unchecked. Ids not listed here are ignored.
     */
    void onBtnToggled(CompoundButton btn, boolean enabled) {
        if (btn.getId() == R.id.checkBoxTopMax) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "OXY_MAX_BTN", true);
            } else {
                PreferenceUtils.putBoolean(getApplicationContext(), "OXY_MAX_BTN", false);
            }
        } else if (btn.getId() == R.id.check_Tvbox_Bottom_Min) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "OXY_MIN_BTN", true);
            }else{
                PreferenceUtils.putBoolean(getApplicationContext(), "OXY_MIN_BTN", false);
            }
        } else if (btn.getId() == R.id.check_Tvbox_Bottom_Max_bmp) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "BMP_MAX_BTN", true);
            }else {
                PreferenceUtils.putBoolean(getApplicationContext(), "BMP_MAX_BTN", false);
            }
        } else if (btn.getId() == R.id.check_Tvbox_Bottom_Min_bmp) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "BMP_MIN_BTN", true);
            }else {
                PreferenceUtils.putBoolean(getApplicationContext(), "BMP_MIN_BTN", false);
            }
        } else if (btn.getId() == R.id.check_Tvbox_Bottom_Max_pi) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "PI_MAX_BTN", true);
            }else {
                PreferenceUtils.putBoolean(getApplicationContext(), "PI_MAX_BTN", false);
            }
        } else if (btn.getId() == R.id.check_Tvbox_Bottom_Min_pi) {
            if (!enabled) {
                PreferenceUtils.putBoolean(getApplicationContext(), "PI_MIN_BTN", true);
            }else {
                PreferenceUtils.putBoolean(getApplicationContext(), "PI_MIN_BTN", false);
            }
        }


    }

    void initViews() {
        showBackButton();
        setRightText(R.string.setting_save);
        Integer oxyMaxValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "OXY_MAX_TEXT");
        Integer oxyMinValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "OXY_MIN_TEXT");
        Integer bmpMaxValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "BMP_MAX_TEXT");
        Integer bmpMinValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "BMP_MIN_TEXT");
        Integer piMaxValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "PI_MAX_TEXT");
        Integer piMinValue = PreferenceUtils.getInt(OxygenSettingActivity.this, "PI_MIN_TEXT");
        // A stored value of 0 or less counts as unset and takes a default: oxygen 85 to 100, pulse
        // 50 to 150, PI max 20. The PI min default is 0, so a saved PI min of 0 reads back
        // unchanged.
        if (oxyMinValue <= 0) {
            oxyMinValue = 85;
        }

        if (oxyMaxValue <= 0) {
            oxyMaxValue = 100;
        }

        if (bmpMaxValue <= 0) {
            bmpMaxValue = 150;
        }
        if (bmpMinValue <= 0) {
            bmpMinValue = 50;
        }

        if (piMaxValue <= 0) {
            piMaxValue = 20;
        }

        if (piMinValue <= 0) {
            piMinValue = 0;
        }


        // Labels are filled from the loaded values here, so they show the right numbers even if no
        // bar ever reports a change.
        oxyMaxText.setText(oxyMaxValue+"");
        oxyMinText.setText(oxyMinValue+"");
        bmpMaxText.setText(bmpMaxValue+"");
        bmpMinText.setText(bmpMinValue+"");
        piMaxText.setText(piMaxValue+"");
        piMinText.setText(piMinValue+"");

        // The bars are built in code with Integer bounds, which the listener's casts rely on. The
        // pulse ends 25 and 250 are multiples of 5, so snapping in updateRange never leaves that
        // range.
        oxygenSeekBar = new RangeSeekBar(50, 100, this);

        bmpSeekBar = new RangeSeekBar(25, 250, this);

        piSeekBar = new RangeSeekBar(0, 20, this);

        oxygenLayout.addView(oxygenSeekBar);
        bmpLayout.addView(bmpSeekBar);
        piLayout.addView(piSeekBar);

        // Each bar gets its own listener, but updateRange picks its branch by comparing the bar to
        // these fields, so the fields must be assigned before any change event.
        oxygenSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener());
        bmpSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener());
        piSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener());

        oxygenSeekBar.setSelectedMinValue(oxyMinValue);
        oxygenSeekBar.setSelectedMaxValue(oxyMaxValue);

        bmpSeekBar.setSelectedMinValue(bmpMinValue);
        bmpSeekBar.setSelectedMaxValue(bmpMaxValue);

        piSeekBar.setSelectedMinValue(piMinValue);
        piSeekBar.setSelectedMaxValue(piMaxValue);

        initCheckBoxes();

        //点击确定
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // A bound the user did not move is read back from preferences. For example, if
                // only the oxygen bar moved, oxyMax and oxyMin hold its values while both pulse
                // bounds come from BMP_MAX_TEXT and BMP_MIN_TEXT.
                if (oxyMax == 0)
                    oxyMax = PreferenceUtils.getInt(OxygenSettingActivity.this, "OXY_MAX_TEXT");

                if (oxyMin == 0)
                    oxyMin = PreferenceUtils.getInt(OxygenSettingActivity.this, "OXY_MIN_TEXT");

                if (bmpMax == 0)
                    bmpMax = PreferenceUtils.getInt(OxygenSettingActivity.this, "BMP_MAX_TEXT");

                if (bmpMin == 0)
                    bmpMin = PreferenceUtils.getInt(OxygenSettingActivity.this, "BMP_MIN_TEXT");
                // Only oxygen and pulse bounds travel in the result under these keys, with result
                // code 7; PI bounds are kept only through PreferenceUtils.
                it.putExtra("xueYangMax", oxyMax);
                it.putExtra("xueYangMin", oxyMin);
                it.putExtra("maiBoMax", bmpMax);
                it.putExtra("maiBoMin", bmpMin);

                setResult(7, it);
                finish();//结束当前的activity的生命周期
                // Called right after finish, so closing uses the menu_in and menu_out animations.
                overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
            }
        });
    }

    /**
     * Each box is checked when its stored flag is false, mirroring what onBtnToggled writes.
     */
    private void initCheckBoxes() {
        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "OXY_MAX_BTN")) {
            maxOxygenBtn.setChecked(false);

        } else {
            maxOxygenBtn.setChecked(true);

        }
        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "OXY_MIN_BTN")) {
            minOxygenBtn.setChecked(false);
        } else {

            minOxygenBtn.setChecked(true);

        }

        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "BMP_MAX_BTN")) {
            maxBmpBtn.setChecked(false);

        } else {

            maxBmpBtn.setChecked(true);
        }
        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "BMP_MIN_BTN")) {
            minBmpBtn.setChecked(false);

        } else {
            minBmpBtn.setChecked(true);

        }


        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "PI_MAX_BTN")) {

            maxPiBtn.setChecked(false);

        } else {
            maxPiBtn.setChecked(true);

        }
        if (PreferenceUtils.getBoolean(OxygenSettingActivity.this, "PI_MIN_BTN")) {

            minPiBtn.setChecked(false);

        } else {
            minPiBtn.setChecked(true);

        }
    }

    public class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
        @Override
        public void onRangeValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
            // The casts assume the bars were built with Integer bounds, as in initViews.
            updateRange(bar, (Integer) minValue, (Integer) maxValue);
        }

        public void updateRange(RangeSeekBar bar, Integer minValue, Integer maxValue) {
            // Bars are matched by identity, and a bar that is none of the three is ignored. Oxygen
            // values are kept exactly as reported, without snapping.
            if (bar == oxygenSeekBar) {
                oxyMinText.setText(minValue.toString());
                oxyMaxText.setText(maxValue.toString());
                oxyMax = maxValue;
                oxyMin = minValue;
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "OXY_MAX_TEXT", maxValue);
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "OXY_MIN_TEXT", minValue);
            } else if (bar == bmpSeekBar) {
                // pulse range snaps to multiples of 5, widening outward
                if (minValue % 5 != 0) {
                    // Min rounds down and max rounds up: min 63 becomes 60 and max 142 becomes
                    // 145, while values such as 60 or 145 stay as they are.
                    minValue = minValue / 5 * 5;
                }
                if (maxValue % 5 != 0) {
                    maxValue = (maxValue / 5 + 1) * 5;
                }
                // The snapped values are pushed back to the bar, so its thumbs match the labels
                // and the stored values.
                bmpSeekBar.setSelectedMinValue(minValue);
                bmpSeekBar.setSelectedMaxValue(maxValue);
                bmpMinText.setText(minValue.toString());
                bmpMaxText.setText(maxValue.toString());
                bmpMax = maxValue;
                bmpMin = minValue;
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "BMP_MAX_TEXT", maxValue);
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "BMP_MIN_TEXT", minValue);
            } else if (bar == piSeekBar) {
                // PI updates only the labels and preferences; no field holds the PI bounds.
                piMinText.setText(minValue.toString());
                piMaxText.setText(maxValue.toString());
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "PI_MIN_TEXT", minValue);
                PreferenceUtils.putInt(OxygenSettingActivity.this.getApplicationContext(), "PI_MAX_TEXT", maxValue);
            }
        }
    }
}
