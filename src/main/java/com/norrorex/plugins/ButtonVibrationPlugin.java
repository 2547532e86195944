/*
 * Plays short haptic clips, stored as raw resources, through the Lofelt haptics library when the
 * web layer asks for one by name. load creates the player only on Android O or later. vibrate
 * resolves without playing when the SDK is older, the player is missing, or the device fails the
 * library's minimum requirements.
 */
package com.norrorex.plugins;

import android.os.Build;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.util.IOUtils;
import com.lofelt.haptics.LofeltHaptics;
import com.norrorex.app.R;

@CapacitorPlugin(name = "ButtonVibration")
public class ButtonVibrationPlugin extends Plugin {

    private final String CONFETTI = "confetti";
    private final String PRESS = "press";

    private LofeltHaptics haptics;

    @Override
    public void load() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haptics = new LofeltHaptics(getActivity().getApplicationContext());
        }
    }

    @PluginMethod
    public void vibrate(PluginCall call){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || haptics == null || !haptics.deviceMeetsMinimumRequirements()) {
            call.resolve();
            return;
        }
        String clipName = call.getString("clipName");
        int clipResId = getResourceIdByClipName(clipName);
        // Clip names other than confetti and press map to -1 and are skipped, and the call still
        // resolves.
        if (clipResId != -1) {
            loadAndPlayClip(clipResId);
        }

        call.resolve();
    }

    private void loadAndPlayClip(int clipId) {
        try {
            // Each play reads the whole clip from resources again and reloads it before playing.
            // Any failure while reading, loading or playing is swallowed, so vibrate still
            // resolves.
            byte[] clip = IOUtils.readInputStreamFully(getActivity().getResources().openRawResource(clipId), true);
            haptics.load(clip);
            haptics.play();
        } catch (Exception ignored) {
        }
    }

    private int getResourceIdByClipName(String clipName){
        switch (clipName) {
            case CONFETTI:
                return R.raw.confetti;
            case PRESS:
                return R.raw.press;
        }
        return -1;
    }

}
