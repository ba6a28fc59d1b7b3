// Stand-in for the Xiaomi ad SDK's internals: its one background executor.
package com.xiaomi.ad.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
    public static final ExecutorService f = Executors.newSingleThreadExecutor();
}
