/*
 * Carries one YouTube call from YouTubeAPIManager through YouTubeAPIAsyncTask to the listener; its
 * type chooses the task's path. Response data is a PlaylistListResponse for playlist requests, or
 * an Object array of playlist id, channel key and PlaylistItemListResponse for video requests. On
 * failure it is null and an error message is set.
 */
package com.zenrera.soda.api.youtube;

public class YouTubeRequest
{
	public enum RequestType
	{
		REQUEST_GET_PLAYLIST_DATA,
		REQUEST_GET_PLAYLIST_VIDEO_DATA,
		REQUEST_INVALID
	}

	private String mChannelId;
	private Object mResponseData = null;
	private String mResponseErrorMsg = "";
	private RequestType mRequestType = RequestType.REQUEST_INVALID;

	public YouTubeRequest( RequestType requestType, String channelId )
	{
		mChannelId = channelId;
		mRequestType = requestType;
		mResponseErrorMsg = "";
	}

	public String getChannelId()
	{
		return mChannelId;
	}

	public Object getResponseData()
	{
		return mResponseData;
	}

	public void setResponseData( Object mResponseData )
	{
		this.mResponseData = mResponseData;
	}

	public RequestType getRequestType()
	{
		return mRequestType;
	}

	public String getResponseErrorMsg()
	{
		return mResponseErrorMsg;
	}

	public void setResponseErrorMsg( String mResponseErrorMsg )
	{
		this.mResponseErrorMsg = mResponseErrorMsg;
	}
}
