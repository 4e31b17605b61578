/*
 * Stand-in for Crosswalk's XWalkView (a web renderer, not served by any registry here). It renders
 * nothing: load() only reports to the resource client what a real view would, so that WebActivity
 * runs. A page under file:/android_asset/ finishes when that asset exists and fails otherwise; an
 * http(s) page is not fetched and finishes; a javascript: load runs nothing.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class XWalkView extends FrameLayout {

    private static final String ASSET_PREFIX = "file:/android_asset/";
    /** Crosswalk's error code for a missing file. */
    private static final int ERROR_FILE_NOT_FOUND = -14;

    private final XWalkSettings mSettings = new XWalkSettings();
    private XWalkResourceClient mResourceClient;
    private String mUserAgent;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void setUserAgentString(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void load(String url, String content) {
        if (url.startsWith("javascript:") || mResourceClient == null) {
            return;
        }
        String normalized = url.replace("file:///", "file:/");
        if (normalized.startsWith(ASSET_PREFIX)) {
            try {
                getContext().getAssets().open(normalized.substring(ASSET_PREFIX.length())).close();
            } catch (IOException e) {
                mResourceClient.onReceivedLoadError(this, ERROR_FILE_NOT_FOUND, e.toString(), url);
                return;
            }
        }
        mResourceClient.onLoadFinished(this, url);
    }
}
