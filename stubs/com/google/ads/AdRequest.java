/*
 * Stand-in for the ad SDK's ad request (the ad service is not rebuilt here): it only keeps the
 * keywords it is given.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    private final Set<String> keywords = new HashSet<String>();

    /** Adds a targeting keyword. */
    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }
}
