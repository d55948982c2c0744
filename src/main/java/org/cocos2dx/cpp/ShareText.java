/*
 * Plain holder for one local push's title, message and long value. The fields can only be reached
 * through the getters and setters, and nothing checks what is stored.
 */
package org.cocos2dx.cpp;

/**
 * A local push: title, message and the value (the hour) it is scheduled for.
 */
public class ShareText {
    private String title;
    private String message;
    private long value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
