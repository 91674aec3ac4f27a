/*
 * Builds and holds the app's single YouTube Data API client and turns channel and playlist lookups
 * into background requests. setupYouTubeService must run first; until then both fetch methods
 * return without doing anything or calling the listener. Each fetch creates a YouTubeRequest
 * tagged with its type and prepares a list call limited to 50 results and a fixed set of fields.
 * It then starts a YouTubeAPIAsyncTask with that call. If preparing the call throws, the listener
 * is called at once on the caller's thread with the error message and no response data.
 */
package com.zenrera.soda.api.youtube;

import android.content.Context;

import com.zenrera.soda.R;
import com.zenrera.soda.views.SodaApp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;

import timber.log.Timber;

public class YouTubeAPIManager
{
	private YouTube mYouTube = null;

	private static YouTubeAPIManager sInstance;

	/**
	 * Creates the shared instance on first use; synchronized so that two threads cannot each
	 * create one.
	 */
	public synchronized static YouTubeAPIManager sharedInstance()
	{
		if( sInstance == null )
			sInstance = new YouTubeAPIManager();

		return sInstance;
	}

	private YouTubeAPIManager()
	{

	}

	public void setupYouTubeService( Context context )
	{
		// Uses the java.net transport and Jackson for JSON; the request initializer adds nothing
		// to outgoing requests.
		YouTube.Builder youTubeBuilder = new YouTube.Builder( new NetHttpTransport(),
		                                                      new JacksonFactory(),
		                                                      new HttpRequestInitializer()
		                                                      {
			                                                      @Override
			                                                      public void initialize( HttpRequest request ) throws IOException
			                                                      {

			                                                      }
		                                                      } );

		// The app's label is sent as the application name, and the root URL comes from a string
		// resource. Calling this again replaces the client.
		String applicationName = (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
		youTubeBuilder.setApplicationName( applicationName );
		youTubeBuilder.setRootUrl( context.getString( R.string.youtube_api_root_url ) );
		mYouTube = youTubeBuilder.build();
	}

	public void getAllVideoChannelPlaylistData( String youTubeChannelId, String nextPageToken, Context context, YouTubeRequestListener requestListener )
	{
		if( mYouTube == null )
			return;

		YouTubeRequest request = null;

		request = new YouTubeRequest( YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_DATA, youTubeChannelId );

		try
		{
			YouTube.Playlists.List listPlaylists = mYouTube.playlists().list( "id,status,snippet" );
			listPlaylists.setChannelId( youTubeChannelId );
			// The fields mask keeps only the listed properties of each playlist plus
			// nextPageToken, which the caller can pass back to page on.
			listPlaylists.setFields( "items(id,status/privacyStatus,snippet(title,description,publishedAt,thumbnails/default/url),player),nextPageToken" );
			listPlaylists.setMaxResults( 50l );
			listPlaylists.setKey( SodaApp.get().getString( R.string.google_api_key ) );
			// A token from an earlier response fetches the following page of up to 50 playlists.
			listPlaylists.setPageToken( nextPageToken );

			YouTubeAPIAsyncTask youTubeAsyncTask = new YouTubeAPIAsyncTask( context, requestListener, request );
			// The list call is the only task parameter; YouTubeAPIAsyncTask reads it as params[0].
			youTubeAsyncTask.execute( listPlaylists );
		}
		catch( IOException e )
		{
			Timber.e( "Error loading playlist data: " + e.toString() );
			e.printStackTrace();
			request.setResponseErrorMsg( e.getLocalizedMessage() );
			requestListener.requestFinished( context, request );
		}
	}

	/**
	 * youTubeChannelId only tags the request; playlistId is what selects the items.
	 */
	public void getAllPlaylistVideoData( String youTubeChannelId, String playlistId, String channelKey, String nextPageToken, Context context, YouTubeRequestListener requestListener )
	{
		if( mYouTube == null )
			return;

		YouTubeRequest request = null;

		request = new YouTubeRequest( YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_VIDEO_DATA, youTubeChannelId );

		try
		{
			YouTube.PlaylistItems.List requestVideos = mYouTube.playlistItems().list( "id,contentDetails,snippet,status" );
			requestVideos.setPlaylistId( playlistId );
			requestVideos.setFields( "items(id,status/privacyStatus,snippet(title,description,publishedAt,thumbnails/default/url),contentDetails),nextPageToken" );
			requestVideos.setMaxResults( 50l );
			requestVideos.setKey( SodaApp.get().getString( R.string.google_api_key ) );
			requestVideos.setPageToken( nextPageToken );

			YouTubeAPIAsyncTask youTubeAsyncTask = new YouTubeAPIAsyncTask( context, requestListener, request );
			// The argument order must match what YouTubeAPIAsyncTask.getPlaylistVideoData reads:
			// playlistId, then channelKey, then the list call.
			youTubeAsyncTask.execute( playlistId, channelKey, requestVideos );
		}
		catch( IOException e )
		{
			Timber.e( "Error loading playlist video data from playlist: " + e.toString() );
			e.printStackTrace();
			request.setResponseErrorMsg( e.getLocalizedMessage() );
			requestListener.requestFinished( context, request );
		}
	}
}
