// Stand-in for the ad SDK (an ad service, not rebuilt): a load or play failure.
package com.anythink.core.api;

public class AdError {
}
