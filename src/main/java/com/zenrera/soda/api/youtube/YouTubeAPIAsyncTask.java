/*
 * Runs one YouTube Data API call off the main thread and returns the result to the caller's
 * listener. doInBackground picks a path from the request's type and executes the prepared list
 * call passed in as a task parameter. It returns either the raw playlist response or an array that
 * pairs the caller's ids with the playlist-items response. On a network failure it records an
 * error message on the shared YouTubeRequest and returns null. onPostExecute stores whatever came
 * back as the request's response data and notifies the listener.
 */
package com.zenrera.soda.api.youtube;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;

import java.io.IOException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class YouTubeAPIAsyncTask extends AsyncTask<Object, Void, Object>
{
	private Context mContext = null;
	private YouTubeRequest mRequest = null;
	private YouTubeRequestListener mRequestListener = null;


	public YouTubeAPIAsyncTask( Context context, YouTubeRequestListener requestListener, YouTubeRequest request )
	{
		super();
		mContext = context;
		mRequestListener = requestListener;
		mRequest = request;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * Runs on a background thread. For REQUEST_INVALID nothing is executed and null is returned,
	 * but onPostExecute still passes the request to the listener.
	 */
	@Override
	protected Object doInBackground( Object... params )
	{
		Object returnVal = null;

		try
		{
			if( mRequest.getRequestType() == YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_DATA )
			{
				returnVal = getPlaylistData( params );
			}
			else if( mRequest.getRequestType() == YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_VIDEO_DATA )
			{
				returnVal = getPlaylistVideoData( params );
			}
			else
			{
				// Unknown request type
				Timber.i( "Unknown request type: " + mRequest.getRequestType() );
			}
		}
		catch( UnknownHostException uhe )
		{
			// This handler must stay ahead of the IOException one, because UnknownHostException is
			// a subclass of IOException and would otherwise never reach here.
			Timber.e( "No interet connection or internet connection was lost while processing request type: " + mRequest.getRequestType() );
			uhe.printStackTrace();
			mRequest.setResponseErrorMsg( "We were unable to retrieve the list of videos at this time." );
		}
		catch( IOException e )
		{
			Timber.e( "Error occurred while obtaining data from server for request type: " + mRequest.getRequestType() );
			e.printStackTrace();
			mRequest.setResponseErrorMsg( e.getLocalizedMessage() );
		}

		return returnVal;
	}

	private PlaylistListResponse getPlaylistData( Object... params ) throws IOException
	{
		Timber.i( "YouTube.Playlists.List: " + params[0] );
		PlaylistListResponse playlistListResponse = ((YouTube.Playlists.List) params[0]).execute();
		Timber.i( "PlaylistListResponse: " + playlistListResponse );
		return playlistListResponse;
	}

	/**
	 * Reads params in the order playlistId, channelKey, list call, as
	 * YouTubeAPIManager.getAllPlaylistVideoData passes them. The ids come back unchanged in slots
	 * 0 and 1, with the response in slot 2.
	 */
	private Object[] getPlaylistVideoData( Object... params ) throws IOException
	{
		Object playlistId = params[0];
		Object channelKey = params[1];
		Timber.i( "YouTube.PlaylistItems.List: " + params[2] );
		PlaylistItemListResponse playlistVideoResponse = ((YouTube.PlaylistItems.List) params[2]).execute();

		// Create object array with the data we need for this request
		Object[] returnVal = new Object[]
				{
					playlistId,
					channelKey,
					playlistVideoResponse
				};

		return returnVal;
	}

	@Override
	protected void onPostExecute( Object o )
	{
		super.onPostExecute( o );

		// Runs on the main thread. With no listener the result is dropped and the request is left
		// without response data.
		if( mRequestListener != null )
		{
			mRequest.setResponseData( o );
			mRequestListener.requestFinished( mContext, mRequest );
		}
	}
}
