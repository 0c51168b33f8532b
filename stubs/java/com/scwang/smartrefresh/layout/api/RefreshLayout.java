// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the type under which
// the layout hands itself to its listeners, header and footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
