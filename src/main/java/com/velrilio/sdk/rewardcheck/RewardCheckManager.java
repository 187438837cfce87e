/*
 * Keeps one process-wide map from load ID to RewardCheck, reached through a singleton that a
 * holder class creates lazily.
 */
package com.velrilio.sdk.rewardcheck;

import android.text.TextUtils;

import java.util.HashMap;

class RewardCheckManager {

    private HashMap<String, RewardCheck> cache = new HashMap<>();


    public void put(String loadId, RewardCheck rewardCheckItem) {
        cache.put(loadId, rewardCheckItem);
    }

    public void remove(String loadId) {
        cache.remove(loadId);
    }

    private RewardCheckManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * once, on first use.
     */
    private static class InstanceHolder {
        static RewardCheckManager instance = new RewardCheckManager();
    }

    public static RewardCheckManager getInstance() {
        return InstanceHolder.instance;

    }

    public RewardCheck get(String name) {
        // A null or empty name returns null without looking in the map.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return cache.get(name);
    }
}
