/*
 * Stand-in for Crosswalk's XWalkResourceClient: the callbacks XWalkView (the stand-in) reports a
 * load to. The defaults do nothing and let the view load every link.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
