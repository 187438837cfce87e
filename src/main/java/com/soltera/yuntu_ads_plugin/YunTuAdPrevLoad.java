/*
 * Keeps one shared set of preloaded reward, interstitial and full-screen ads fresh.
 * startAdPrevLoad stores the ad ids, user id and activity, then schedules a timer task that first
 * runs after 1 ms and then every hour; each run posts message 1000 to a main-looper handler. The
 * handler starts a new load for each type whose id is non-empty and whose current ad is missing or
 * not ready. Each load method stores the new ad object in the field the getters return, and
 * retries once after 500 ms on a load error.
 */
package com.soltera.yuntu_ads_plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soltera.yuntu.AdRewardVerify;
import com.soltera.yuntu.YunTuInterstitial;
import com.soltera.yuntu.YunTuReward;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkInterstitialListener;
import com.soltera.yuntu.listener.YunTuSdkRewardListener;
import com.soltera.yuntu.req.InterstitialYunTuRequest;
import com.soltera.yuntu.req.RewardYunTuRequest;
import com.soltera.yuntu.utils.YunTuLog;

import java.util.Timer;
import java.util.TimerTask;

public class YunTuAdPrevLoad {

  public String getRewardId() {
    return rewardId;
  }

  private YunTuAdPrevLoad() {

  }
  /**
   * These are written only by startAdPrevLoad; a null or empty id turns off preloading for that ad
   * type.
   */
  private String rewardId;
  private String interstitialId;
  private String fullScreenId;
  private String userId;

  private YunTuReward prevRewardAd;

  private  YunTuInterstitial prevInterstitialAd;
  private  YunTuInterstitial prevFullScreenAd;

  public YunTuReward getPrevRewardAd() {
    return prevRewardAd;
  }

  public String getInterstitialId() {
    return interstitialId;
  }

  public String getFullScreenId() {
    return fullScreenId;
  }

  public String getUserId() {
    return userId;
  }

  public YunTuInterstitial getPrevInterstitialAd() {
    return prevInterstitialAd;
  }

  public YunTuInterstitial getPrevFullScreenAd() {
    return prevFullScreenAd;
  }

  /**
   * Starts one reward ad load with the stored activity, reward id and user id. reTry counts the
   * attempts left, including this one: the handler passes 2, so finalReTry is 1; a first failure
   * calls back with 1, giving finalReTry 0, and a second failure stops.
   */
  private void rewardAdPrevHandler(int reTry) {
    int finalReTry = reTry - 1;
    Activity activity = this.activity;
    String rewardId = this.rewardId;
    String userId = this.userId;
    RewardYunTuRequest request = new RewardYunTuRequest(rewardId, userId, null);
    YunTuSdkRewardListener listener = new YunTuSdkRewardListener() {
      @Override
      public void onVideoAdLoadSuccess(String rit) {
        YunTuLog.d("预加载 onVideoAdLoadSuccess");
      }

      @Override
      public void onVideoAdLoadError(YunTuError yunTuError, String rit) {
        YunTuLog.d("预加载 onVideoAdLoadError yuntuError： " + yunTuError.msg);
        if(finalReTry > 0) {
          YunTuLog.d("失败重试：" + finalReTry);
          try {
            // Waits 500 ms on the thread that delivers the error callback, then starts a fresh
            // load that re-reads the current fields.
            Thread.sleep(500);
          } catch (InterruptedException e) {
            YunTuLog.e("预加载等待异常");
          }
          rewardAdPrevHandler(finalReTry);
        }
      }

      @Override
      public void onVideoAdPlayStart() {

      }

      @Override
      public void onVideoAdPlayEnd() {

      }

      @Override
      public void onVideoAdPlayError(YunTuError yunTuError, String rit) {

      }

      @Override
      public void onVideoRewarded(String rit, AdRewardVerify rewardVerify) {
      }

      @Override
      public void onVideoAdClicked() {

      }

      @Override
      public void onVideoAdClosed() {

      }
    };
    YunTuReward rewardVideoAd = new YunTuReward(activity, request, listener);
    //load ad
    rewardVideoAd.loadRewardAd();
    // The field is set right after loadRewardAd is called, so it holds this ad whether or not the
    // load later succeeds; the handler checks readiness before reusing it.
    prevRewardAd = rewardVideoAd;
  }

  /**
   * Same attempt counting as the reward path, but the request carries only the interstitial id,
   * with no user id.
   */
  private void interstitialAdPrevHandler(int reTry) {
    int finalReTry = reTry - 1;
    Activity activity = this.activity;
    String interstitialId = this.interstitialId;
    InterstitialYunTuRequest request = new InterstitialYunTuRequest(interstitialId, null, null);

    YunTuSdkInterstitialListener listener = new YunTuSdkInterstitialListener() {
      @Override
      public void onInterstitialAdLoadSuccess(String rit) {
        YunTuLog.d("预加载 onInterstitialAdLoadSuccess");
      }

      @Override
      public void onInterstitialAdLoadError(YunTuError yunTuError, String rit) {
        YunTuLog.d("预加载 onInterstitialAdLoadError error： " + yunTuError.msg);
        if(finalReTry > 0) {
          YunTuLog.d("失败重试：" + finalReTry);
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            YunTuLog.e("预加载等待异常");
          }
          interstitialAdPrevHandler(finalReTry);
        }
      }

      @Override
      public void onInterstitialAdPlayStart() {

      }

      @Override
      public void onInterstitialAdPlayEnd() {

      }

      @Override
      public void onInterstitialAdClicked() {

      }

      @Override
      public void onInterstitialAdClosed() {

      }

      @Override
      public void onInterstitialAdPlayError(
          YunTuError yunTuError,
          String rit) {

      }
    };
    YunTuInterstitial interstitialAd = new YunTuInterstitial(activity, request, listener);
    //load ad
    interstitialAd.loadInterstitialAd();
    prevInterstitialAd = interstitialAd;
  }

  /**
   * Loads the full-screen ad through the interstitial API using fullScreenId, with the same single
   * retry, and stores it in prevFullScreenAd.
   */
  private void fullScreenAdPrevHandler(int reTry) {
    int finalReTry = reTry - 1;
    Activity activity = this.activity;
    String fullScreenId = this.fullScreenId;
    InterstitialYunTuRequest request = new InterstitialYunTuRequest(fullScreenId, null, null);

    YunTuSdkInterstitialListener listener = new YunTuSdkInterstitialListener() {
      @Override
      public void onInterstitialAdLoadSuccess(String rit) {
        YunTuLog.d("预加载 fullScreen onLoadSuccess");
      }

      @Override
      public void onInterstitialAdLoadError(YunTuError yunTuError, String rit) {
        YunTuLog.d("预加载 fullScreen onInterstitialAdLoadError error： " + yunTuError.msg);
        if(finalReTry > 0) {
          YunTuLog.d("失败重试：" + finalReTry);
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            YunTuLog.e("预加载等待异常");
          }
          fullScreenAdPrevHandler(finalReTry);
        }
      }

      @Override
      public void onInterstitialAdPlayStart() {

      }

      @Override
      public void onInterstitialAdPlayEnd() {

      }

      @Override
      public void onInterstitialAdClicked() {

      }

      @Override
      public void onInterstitialAdClosed() {

      }

      @Override
      public void onInterstitialAdPlayError(
          YunTuError yunTuError,
          String rit) {

      }
    };
    YunTuInterstitial fsVideoAd = new YunTuInterstitial(activity, request, listener);
    //load ad
    fsVideoAd.loadInterstitialAd();
    prevFullScreenAd = fsVideoAd;
  }

  private static YunTuAdPrevLoad mInstance;
  /**
   * Lazy singleton: the null check is repeated inside the class lock so concurrent first calls
   * create one instance.
   */
  public static YunTuAdPrevLoad instance(){
    if(mInstance == null) {
      synchronized (YunTuAdPrevLoad.class){
        if(mInstance == null){
          mInstance = new YunTuAdPrevLoad();
        }
      }
    }
    return mInstance;
  }

  private Activity activity;
  /**
   * Timer tasks run on the timer's own thread, which is why they hand off to the main-looper
   * handler instead of loading directly.
   */
  private final Timer timer = new Timer();
  private TimerTask task;
  /**
   * Runs on the main looper, so every preload starts on the main thread; message 1000 is the only
   * one acted on.
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new Handler(Looper.getMainLooper()) {
    @SuppressLint("HandlerLeak")
    @Override
    public void handleMessage(@NonNull Message msg) {
      if(msg.what == 1000){
        // Reward readiness uses isReady and the interstitial types use isAdReady; an ad that is
        // already ready is left in place rather than replaced.
        if (!TextUtils.isEmpty(rewardId) && (prevRewardAd == null || !prevRewardAd.isReady())) {
          rewardAdPrevHandler(2);
        }
        if(!TextUtils.isEmpty(interstitialId) && (prevInterstitialAd == null || !prevInterstitialAd.isAdReady())) {
          interstitialAdPrevHandler(2);
        }
        if(!TextUtils.isEmpty(fullScreenId) && (prevFullScreenAd == null || !prevFullScreenAd.isAdReady())) {
          fullScreenAdPrevHandler(2);
        }

      }
    }
  };
  public void startAdPrevLoad(String rewardId,
                              String interstitialId,
                              String fullScreenId,
                              String userId,
                              Activity activity) {
    // activity is stored before the early return, so a call with all three ids empty still
    // replaces the activity but schedules nothing.
    this.activity = activity;
    if(TextUtils.isEmpty(interstitialId) && TextUtils.isEmpty(rewardId) && TextUtils.isEmpty(fullScreenId)) {
      return;
    }
    this.rewardId = rewardId;
    this.interstitialId = interstitialId;
    this.fullScreenId = fullScreenId;
    this.userId = userId;
    // Each call assigns a new task and schedules it on the same timer; earlier tasks are not
    // cancelled here.
    task = new TimerTask() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1000;
        handler.sendMessage(message);
      }
    };
    //立即执行，间隔60分钟
    timer.schedule(task,1,60 * 60 * 1000);
  }

}
