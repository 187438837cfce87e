// Stand-in for the mediation ad SDK's configuration (package com.bytedance.sdk.openadsdk; an ad
// service that no registry serves): only the members the project calls. It keeps what it is given.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
  private final String appId;
  private final boolean useMediation;
  private final boolean supportMultiProcess;

  private TTAdConfig(Builder builder) {
    appId = builder.appId;
    useMediation = builder.useMediation;
    supportMultiProcess = builder.supportMultiProcess;
  }

  public static final class Builder {
    private String appId;
    private boolean useMediation;
    private boolean supportMultiProcess;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder useMediation(boolean useMediation) {
      this.useMediation = useMediation;
      return this;
    }

    public Builder supportMultiProcess(boolean supportMultiProcess) {
      this.supportMultiProcess = supportMultiProcess;
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig(this);
    }
  }
}
