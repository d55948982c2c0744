/*
 * Holds the fields of one game-services request; the constructor sets reqType to 0, which is
 * outside the request range of 1 to 8.
 */
package org.cocos2dx.cpp;

/**
 * A Play Games request from the game. reqType says which one (1 to 8, see AppActivity.onConnected),
 * so a request parked before sign-in can be replayed after it.
 */
public class GameServicesArg {
    GameServicesArg() {
        reqType = 0;
    }

    public int reqType;
    public String gamecenterId;
    public int score;
    public byte[] data;
}
