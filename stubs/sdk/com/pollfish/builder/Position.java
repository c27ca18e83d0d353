// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish.builder;

/** Where the Pollfish indicator would sit on the screen. */
public enum Position {
    TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
