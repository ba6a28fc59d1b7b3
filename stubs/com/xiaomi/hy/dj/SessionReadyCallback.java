// Stand-in for the Xiaomi game SDK (HyDJ): the session callback.
package com.xiaomi.hy.dj;

public interface SessionReadyCallback {
    void onSessionReady();
}
