// Stand-in for the Xiaomi mediation SDK's internals: the ByteDance app id in use.
package sdk.mediation.core.internal.dsp.state;

public class SdkInitState {
    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }
}
