// Stand-in for the Mobile Ads SDK's request configuration, which is not served here.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public final List<String> testDeviceIds;

    public RequestConfiguration(List<String> testDeviceIds, int mode) {
        this.testDeviceIds = testDeviceIds;
    }
}
