// Stand-in for the ad SDK's PointEntityWMCrash (the ad service is not rebuilt here): a crash report
// for the ad server; sending it here is a log line through WMLogUtil.
package com.velrilio.sdk.point;

import com.velrilio.sdk.base.WMLogUtil;

public class PointEntityWMCrash {
    private final String type;
    private final String content;
    private long crashTime;

    private PointEntityWMCrash(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public static PointEntityWMCrash NDKCrash(String content) {
        return new PointEntityWMCrash("ndk", content);
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public void sendServe() {
        WMLogUtil.i("crash report type=" + type + " crash_time=" + crashTime + " content=" + content);
    }
}
