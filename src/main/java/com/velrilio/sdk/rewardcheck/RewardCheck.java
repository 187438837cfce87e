/*
 * Holds one reward check, with a JSON body and reward and impression URLs fixed at construction,
 * plus a status and a sign code that can change later.
 */
package com.velrilio.sdk.rewardcheck;

import org.json.JSONObject;

class RewardCheck {

    /*reward_url*/
    private String rewardUrl;
    /*imp_url*/
    private String impUrl;

    /**
     * Status is a plain int that starts at STATUS_INIT (0) until setStatus is called, and
     * setStatus accepts any int, not only these three.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_REWARDED = 1;
    public static final int STATUS_FAILED = 2;

    private int status;

    private JSONObject checkBody;

    private String signCode;


    public String getImpUrl() {
        return impUrl;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }


    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }

    public String getSignCode() {
        return signCode;
    }

    public RewardCheck(JSONObject checkBody, String rewardUrl, String impUrl) {
        this.checkBody = checkBody;
        this.rewardUrl = rewardUrl;
        this.impUrl = impUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getCheckBody() {
        return checkBody;
    }

    public int getStatus() {
        return status;
    }
}
