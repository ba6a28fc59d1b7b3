// Stand-in for the Xiaomi ad SDK's internals: the network result callback.
package com.xiaomi.ad.common.network;

public class g {
    public interface d<T> {
        void a(int errorCode);

        void a(T result);
    }
}
