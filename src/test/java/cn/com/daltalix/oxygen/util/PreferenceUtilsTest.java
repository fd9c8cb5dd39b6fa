/*
 * Checks what PreferenceUtils returns for keys never written and that a stored int reads back.
 */
package cn.com.daltalix.oxygen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The defaults the main screen's alarm ranges rely on: an unset int reads as -1. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void unsetKeysReadAsDefaultsAndStoredValuesReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, PreferenceUtils.getInt(context, "OXY_MAX_TEXT"));
        assertFalse(PreferenceUtils.getBoolean(context, "OXY_MAX_BTN"));
        // Nothing writes member_id here, so getString gives null when a key is unset.
        assertNull(PreferenceUtils.getString(context, "member_id"));

        // 98 differs from the -1 default, so reading 98 back shows the value was stored.
        PreferenceUtils.putInt(context, "OXY_MAX_TEXT", 98);
        assertEquals(98, PreferenceUtils.getInt(context, "OXY_MAX_TEXT"));
    }
}
