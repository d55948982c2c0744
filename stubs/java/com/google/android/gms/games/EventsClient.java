// Stand-in for Play Games' events client (play-services-games, not served here); the game makes
// no calls on it.
package com.google.android.gms.games;

public class EventsClient {
}
