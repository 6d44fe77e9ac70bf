// Stand-in for the ad SDK (an ad service, not rebuilt): a load or play failure.
package com.anythink.core.api;

public class AdError {
    private final String info;

    public AdError(String info) {
        this.info = info;
    }

    public String getFullErrorInfo() {
        return info;
    }
}
