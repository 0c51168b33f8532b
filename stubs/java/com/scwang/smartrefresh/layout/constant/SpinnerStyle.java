// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): how a header or
// footer moves while it is pulled. This layout moves every header and footer with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront
}
