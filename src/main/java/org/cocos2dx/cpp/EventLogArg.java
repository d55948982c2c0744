/*
 * Carries one analytics event's name and up to two optional parameters as plain fields.
 */
package org.cocos2dx.cpp;

/**
 * An analytics event with up to two parameters.
 */
public class EventLogArg {
    EventLogArg() {
    }

    public String eventName;
    public String param1;
    public String param2;
}
