package com.welbetec.gaeagame.lib.http;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Result of a plain HTTP request: the raw body, or the kind of failure.
 */
public interface IHttpResultListener {

	/**
	 * The whole body as one string. Failures arrive through the other methods instead.
	 */
	void onComplete(String response);

	void onIOException(IOException e);

	void onFileNotFoundException(FileNotFoundException e);

	void onMalformedURLException(MalformedURLException e);
}
