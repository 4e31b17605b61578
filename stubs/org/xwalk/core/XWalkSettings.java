/*
 * Stand-in for Crosswalk's XWalkSettings: keeps the layout settings WebActivity gives a tablet;
 * the stand-in view renders nothing, so nothing reads them.
 */
package org.xwalk.core;

public class XWalkSettings {

    private boolean mLoadWithOverviewMode;
    private boolean mUseWideViewPort;

    public void setLoadWithOverviewMode(boolean overview) {
        mLoadWithOverviewMode = overview;
    }

    public void setUseWideViewPort(boolean use) {
        mUseWideViewPort = use;
    }
}
