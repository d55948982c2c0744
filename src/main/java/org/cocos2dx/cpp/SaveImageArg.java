/*
 * Pairs a screenshot file name with a flag saying whether to share it.
 */
package org.cocos2dx.cpp;

/**
 * A screenshot to copy out of the files dir, and whether to offer it for sharing.
 */
public class SaveImageArg {
    SaveImageArg() {
    }

    public String imageName;
    public boolean shareImg;
}
