// Stand-in for the Xiaomi mediation SDK's internals: a DSP init event.
package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;

public class InitAction {
    private String dcid;
    private String dsp;
    private String placementId;
    private String action;

    @Override
    public String toString() {
        return action + " dsp=" + dsp + " dcid=" + dcid + " placementid=" + placementId;
    }

    public static class Builder {
        private final InitAction initAction = new InitAction();

        public Builder(Context context) {
        }

        public Builder dcid(String dcid) {
            initAction.dcid = dcid;
            return this;
        }

        public Builder dsp(String dsp) {
            initAction.dsp = dsp;
            return this;
        }

        public Builder placementid(String placementId) {
            initAction.placementId = placementId;
            return this;
        }

        public Builder action(String action) {
            initAction.action = action;
            return this;
        }

        public InitAction build() {
            return initAction;
        }
    }
}
