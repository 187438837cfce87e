// Stand-in for the YunTu ad SDK's error (an ad service, not rebuilt): a code and a message.
package com.soltera.yuntu.domain;

public class YunTuError {
  public final int code;
  public final String msg;

  public YunTuError(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }
}
