package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad type that listener callbacks name.
 */
public interface Ad {
}
