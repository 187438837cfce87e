// Stand-in for the ad SDK's CrashFileUtils (the ad service is not rebuilt here): where native crash
// logs are kept (a folder under the started SDK's files folder) and the text of one log.
package com.velrilio.sdk.utils;

import com.velrilio.sdk.WindMillAd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashFileUtils {
    public static String getCrashLogDir() {
        return new File(WindMillAd.sharedAds().getContext().getFilesDir(), "crash_log").getPath();
    }

    public static String readContent(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
