// Stand-in for the Xiaomi ad SDK's settings.
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig();
        }
    }
}
