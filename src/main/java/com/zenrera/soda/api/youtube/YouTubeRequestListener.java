package com.zenrera.soda.api.youtube;

import android.content.Context;

/**
 * Receives a finished YouTube request, with its response data or its error message set.
 */
public interface YouTubeRequestListener
{
	/**
	 * Check the request's error message before reading its response data.
	 */
	boolean requestFinished( Context context, YouTubeRequest request );
}
