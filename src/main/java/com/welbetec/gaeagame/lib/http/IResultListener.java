package com.welbetec.gaeagame.lib.http;

import java.io.IOException;

/**
 * Result of a request to the SDK server, called on the request's worker thread.
 */
public interface IResultListener {

	/**
	 * The reply may carry a non-zero code, so check getSuccess() before reading its data.
	 */
	void onComplete(GaeaResponse response);

	void onIOException(IOException e);
}
