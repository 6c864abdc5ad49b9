/*
 * Shows a screen's content next to a drawer that slides in from the start edge, and gives
 * subclasses hooks around that drawer. onCreate inflates the subclass's layout, or the shared
 * guide layout for -1, then finds the DrawerLayout and passes each finished opening to
 * onDrawerOpen. isDrawerOpen and closeDrawer work only after onCreate has run. The action bar
 * colours come from the theme's colorPrimary, and the title is white or black depending on how
 * bright that colour is.
 */
package com.pelnenix.bearing.widget;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.util.RGBColor;

/**
 * An activity with a navigation drawer beside its content (R.id.container).
 */
public abstract class BaseDrawerActivity extends AppCompatActivity implements AViewController {

    /**
     * Null until onCreate has set the content view; every drawer method reads it.
     */
    private DrawerLayout drawerLayout;

    /**
     * The content layout, or -1 for the default layout with the drawer.
     */
    protected abstract int specifyContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = specifyContentViewId();
        setContentView(layoutId != -1 ? layoutId : R.layout.guide_activity);
        // Any layout from specifyContentViewId must contain a DrawerLayout with this id, or the
        // next line throws a NullPointerException.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                onDrawerOpen();
            }
        });
    }

    public boolean isTablet() {
        return ApplicationDelegate.isTablet();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    protected void onDrawerOpen() {
    }

    /**
     * The resources of the given database context; every context reads the app's resources.
     */
    public Resources getResources(DBContext.DBContextType type) {
        return super.getResources();
    }

    @Override
    public int getActionBarBackgroundColor() {
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points at a colour resource resolves to the
        // colour itself, so data holds ARGB rather than a resource id.
        getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Override
    public int getActionBarTitleColor() {
        return RGBColor.isDark(getActionBarBackgroundColor()) ? Color.WHITE : Color.BLACK;
    }
}
