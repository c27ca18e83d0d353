// Stand-in for the Fyber SDK: no network, no offers here.
package com.fyber.ads;

/** Kinds of ad a Fyber request is about. */
public enum AdFormat {
    OFFER_WALL
}
