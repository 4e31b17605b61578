/*
 * Stand-in for Crosswalk's XWalkSettingsInternal: the default user agent of the renderer, taken
 * from the platform's http.agent property.
 */
package org.xwalk.core.internal;

public class XWalkSettingsInternal {

    public static String getDefaultUserAgent() {
        return System.getProperty("http.agent", "Mozilla/5.0 (Linux; Android)");
    }
}
