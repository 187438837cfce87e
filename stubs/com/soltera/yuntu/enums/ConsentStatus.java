// Stand-in for the YunTu ad SDK's GDPR consent states (an ad service, not rebuilt).
package com.soltera.yuntu.enums;

public enum ConsentStatus {
  ACCEPT,
  DENY
}
