// Stand-in for the Facebook SDK's app-events logger (facebook-core): it keeps and logs the events
// it gets instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "event " + eventName);
        loggedEvents.add(eventName);
    }
}
