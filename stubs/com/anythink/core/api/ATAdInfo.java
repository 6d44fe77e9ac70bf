// Stand-in for the ad SDK (an ad service, not rebuilt): the info handed with a shown ad's events.
package com.anythink.core.api;

public class ATAdInfo {
}
