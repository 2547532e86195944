/* Stand-in for AppMetrica Push, which no registry here serves: it keeps the context it is started
 * with; MetricaMessagingService does the push work locally. */
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public final class YandexMetricaPush {
    public static final String TAG = "AppMetricaPush";
    private static Context context;

    private YandexMetricaPush() {
    }

    public static void init(Context context) {
        YandexMetricaPush.context = context.getApplicationContext();
        Log.i(TAG, "init " + YandexMetricaPush.context.getPackageName());
    }
}
