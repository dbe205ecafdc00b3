package com.wellario.util;

/**
 * Told when an AsyncTask has finished, with its result.
 */
public interface AsyncTaskListener {
	void asyncTaskFinished(Object result);
}
