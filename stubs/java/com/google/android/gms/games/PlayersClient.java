// Stand-in for Play Games' players client (play-services-games, not served here); the game makes
// no calls on it.
package com.google.android.gms.games;

public class PlayersClient {
}
