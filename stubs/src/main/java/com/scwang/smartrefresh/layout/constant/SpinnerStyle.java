/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. Only the style the
 * SDK's headers ask for; the stand-in moves every header and footer that way.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header (footer) slides in together with the content. */
    Translate
}
