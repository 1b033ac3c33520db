/*
 * Opens PreferenciaActivity, finds the SwitchPreference row in its list and taps it twice,
 * checking that PreferencesUtil.getEnvioWifi reads false, then true, then false, so the switch
 * writes where that getter reads.
 */
package com.midevex.vistoria2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.SwitchPreference;
import android.widget.ListView;

import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen keeps foto_wifi where the upload reads it. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciaActivityTest {

    @Test
    public void tocarNoFotoWifiGravaNasPreferenciasPadrao() {
        PreferenciaActivity activity = Robolectric.buildActivity(PreferenciaActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView lista = activity.findViewById(android.R.id.list);
        // pos keeps the last SwitchPreference row found and stays -1 if the list holds none.
        int pos = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i) instanceof SwitchPreference) pos = i;
        }
        assertFalse(PreferencesUtil.getEnvioWifi(activity));

        // performItemClick is how a tap reaches a preference row; each tap flips the switch.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, lista.getAdapter().getItemId(pos));
        assertTrue(PreferencesUtil.getEnvioWifi(activity));
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, lista.getAdapter().getItemId(pos));
        assertFalse(PreferencesUtil.getEnvioWifi(activity));
    }
}
