/*
 * Declares the callbacks the guide's menu calls, one for each menu action, for the screen that
 * implements them to carry out.
 */
package com.pelnenix.bearing.widget;

/**
 * The actions of the guide's menu.
 */
public class MenuItemSelectionHandler {

    public interface MenuItemSelectionActions {
        void logIn();

        void logOut();

        void showProfileSettings();

        void showAccountSettings();

        void showMyBadge();

        void editProfilePhoto();

        void showDiagnosticTool();

        void backToAllEvents();
    }
}
