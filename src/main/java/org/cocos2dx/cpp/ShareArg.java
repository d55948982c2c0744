/*
 * Holds a title, message and link for one share or e-mail request.
 */
package org.cocos2dx.cpp;

/**
 * Text to share or mail. For e-mail, link holds the recipient address.
 */
public class ShareArg {
    ShareArg() {
    }

    public String title;
    public String msg;
    public String link;
}
