/*
 * Serializes every stored LastModifiedDataItem into a JSON array string. copyFromRealm detaches
 * the items so Gson reads plain objects, and the Realm instance is closed before returning.
 */
package com.zenrera.soda.data;

import com.zenrera.soda.data.model.entity.LastModifiedDataItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;

import java.util.List;

public class DataUtils
{
	public static String getLastModifiedDataString()
	{
		Realm realm = Realm.getDefaultInstance();
		List<LastModifiedDataItem> allLastModifiedDataItems = realm.copyFromRealm( realm.where( LastModifiedDataItem.class ).findAll() );

		Gson gson = new GsonBuilder().create();
		String jsonString = gson.toJson( allLastModifiedDataItems );

		realm.close();
		return jsonString;
	}
}
