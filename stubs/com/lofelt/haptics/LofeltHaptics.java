/* Stand-in for the Lofelt haptics library, which no registry here serves. A clip is the .haptic
 * JSON: amplitude breakpoints {"time" in seconds, "amplitude" 0..1} under
 * signals.continuous.envelopes.amplitude; each span between two breakpoints plays at the first
 * one's amplitude, as a waveform on the device's vibrator. */
package com.lofelt.haptics;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.RequiresApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@RequiresApi(api = Build.VERSION_CODES.O)
public class LofeltHaptics {
    private final Vibrator vibrator;
    private long[] timings;
    private int[] amplitudes;

    public LofeltHaptics(Context context) {
        vibrator = context.getSystemService(Vibrator.class);
    }

    public boolean deviceMeetsMinimumRequirements() {
        return vibrator != null && vibrator.hasVibrator() && vibrator.hasAmplitudeControl();
    }

    public void load(byte[] clip) throws JSONException {
        JSONArray points = new JSONObject(new String(clip, StandardCharsets.UTF_8)).getJSONObject("signals")
                .getJSONObject("continuous").getJSONObject("envelopes").getJSONArray("amplitude");
        if (points.length() < 2) {
            throw new JSONException("A clip needs two amplitude breakpoints at least");
        }
        long[] newTimings = new long[points.length() - 1];
        int[] newAmplitudes = new int[newTimings.length];
        for (int i = 0; i < newTimings.length; i++) {
            JSONObject point = points.getJSONObject(i);
            newTimings[i] = Math.round((points.getJSONObject(i + 1).getDouble("time") - point.getDouble("time")) * 1000);
            newAmplitudes[i] = (int) Math.round(point.getDouble("amplitude") * 255);
        }
        timings = newTimings;
        amplitudes = newAmplitudes;
    }

    public void play() {
        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
    }
}
