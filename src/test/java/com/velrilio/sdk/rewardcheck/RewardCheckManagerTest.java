/*
 * Checks that RewardCheckManager's singleton keeps one RewardCheck per load id: a second put
 * replaces the first, remove drops it, and an empty or null id yields nothing.
 */
package com.velrilio.sdk.rewardcheck;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardCheckManagerTest {
    @Test
    public void checksKeptByLoadId() {
        RewardCheckManager manager = RewardCheckManager.getInstance();
        RewardCheck first = new RewardCheck(new JSONObject(), "reward", "imp");
        RewardCheck second = new RewardCheck(new JSONObject(), "reward2", "imp2");
        manager.put("load", first);
        assertSame(first, manager.get("load"));
        manager.put("load", second);
        assertSame(second, RewardCheckManager.getInstance().get("load"));
        manager.remove("load");
        assertNull(manager.get("load"));
        // A check put under the empty id is not retrievable by it.
        manager.put("", first);
        assertNull(manager.get(""));
        assertNull(manager.get(null));
    }
}
