// Stand-in for the Xiaomi mediation SDK's internals: whether ByteDance ad loads may start.
package com.xiaomi.ad.mediation.internal.loader;

public class TaskCreateInterceptor {
    private static boolean bytedanceInitState;

    public static void setBytedanceInitState(boolean state) {
        bytedanceInitState = state;
    }
}
