/*
 * Implemented once per request to consume a GET body. ImageLoader's implementation copies the
 * stream to a cache file and returns that file.
 */
package com.zalderia.guge.android.util;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Receives the body of a GET from HttpUtil. The stream is closed by HttpUtil afterwards.
 */
public interface HttpCallback {
	Object contentReceived(Header[] headers, long length, InputStream instream) throws Exception;
}
