// Stand-in for loopj's AsyncHttpClient: only the no-argument constructor WXEntryActivity calls; it sends nothing.
package com.loopj.android.http;

public class AsyncHttpClient {
}
