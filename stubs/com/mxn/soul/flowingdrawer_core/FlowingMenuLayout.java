// Replacement for FlowingDrawer's menu container (not served): a plain FrameLayout.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FlowingMenuLayout extends FrameLayout {
    public FlowingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
