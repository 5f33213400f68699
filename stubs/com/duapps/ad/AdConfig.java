package com.duapps.ad;

/**
 * Stand-in for the ad SDK's per-placement config handed to an ad host's onConfig.
 */
public class AdConfig {
}
