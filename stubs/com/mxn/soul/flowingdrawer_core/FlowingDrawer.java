// Replacement for FlowingDrawer (com.mxn.soul:flowingdrawer-core, not served): an androidx
// DrawerLayout whose menu, a FlowingMenuLayout, opens at the start edge without the flowing animation.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class FlowingDrawer extends DrawerLayout {
    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 lets the menu be dragged open from the edge, 0 locks it closed. */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void toggleMenu() {
        // Opens and closes instantly, with no slide at all; the real FlowingDrawer animates its
        // menu.
        if (isDrawerOpen(GravityCompat.START))
            closeDrawer(GravityCompat.START, false);
        else
            openDrawer(GravityCompat.START, false);
    }
}
