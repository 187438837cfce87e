// Stand-in for the ad SDK's error (com.anythink, an ad service that no registry serves): the code
// and description that a failed load reports.
package com.anythink.core.api;

public class AdError {
  private final int code;
  private final String desc;

  public AdError(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  public int getCode() {
    return code;
  }

  public String getDesc() {
    return desc;
  }
}
