package com.soltera.yuntu.sdk;

public final class R {

    private R() {}

}
