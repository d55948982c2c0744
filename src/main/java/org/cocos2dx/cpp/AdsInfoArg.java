/*
 * Argument holder for ad settings; test mode starts out false.
 */
package org.cocos2dx.cpp;

public class AdsInfoArg {
    AdsInfoArg() {
        testMode = false;
    }

    public boolean testMode;
}
