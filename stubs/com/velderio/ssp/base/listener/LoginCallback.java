// Stand-in for the SSP ad SDK's sign-in callback (com.velderio.ssp), an outside service that is
// not rebuilt here.
package com.velderio.ssp.base.listener;

public interface LoginCallback {
  void suc(String uid);

  void fail(String message);
}
