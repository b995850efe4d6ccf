// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the refreshing layout handed to the listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
