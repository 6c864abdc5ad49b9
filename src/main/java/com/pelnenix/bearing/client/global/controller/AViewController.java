/*
 * Lets a screen controller supply its action bar's background and title colours.
 */
package com.pelnenix.bearing.client.global.controller;

/**
 * A screen controller that knows its action bar's colours.
 */
public interface AViewController {
    int getActionBarBackgroundColor();

    int getActionBarTitleColor();
}
