// Stand-in for the Mobile Ads SDK's request configuration, which is not served here.
package t2;

import java.util.List;

public class s_2 {
    public final List<String> testDeviceIds;
    public final int mode;

    public s_2(List<String> testDeviceIds, int mode) {
        this.testDeviceIds = testDeviceIds;
        this.mode = mode;
    }
}
