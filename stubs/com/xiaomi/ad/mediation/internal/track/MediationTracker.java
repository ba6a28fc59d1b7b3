// Stand-in for the Xiaomi mediation SDK's tracker: logs each event and uploads nothing.
package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;
import android.util.Log;

public class MediationTracker {
    public MediationTracker(Context context) {
    }

    public void trackAction(InitAction action) {
        Log.i("MediationTracker", action.toString());
    }
}
