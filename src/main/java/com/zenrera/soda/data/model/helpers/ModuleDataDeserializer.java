package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;
import java.util.Map;

import timber.log.Timber;

/**
 * Turns a record's "data" object, keyed by field key, into ModuleData items in the same order.
 * Plain values are kept as their text; arrays and objects are kept as their JSON text; null stays
 * null.
 */
public class ModuleDataDeserializer implements JsonDeserializer<ModuleData> {
  @Override
  public ModuleData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    ModuleData moduleData = new ModuleData();
    // Always a list, never null, so callers can iterate even when nothing was read.
    moduleData.items = new RealmList<ModuleDataItem>();
    // Anything but an object (e.g. an empty array sent for a record without data) gives no items.
    if (json.isJsonObject()) {
      Gson gson = new GsonBuilder().create();
      // Follows the JSON object's order, so the items keep the key order that was sent.
      for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
        JsonElement value = entry.getValue();
        String stringValue;
        if (value.isJsonNull()) {
          stringValue = null;
        } else if (value.isJsonPrimitive()) {
          // Numbers and booleans become their text; for example, 3 gives "3" and true gives
          // "true".
          stringValue = value.getAsString();
        } else {
          // For example, the array ["a","b"] is stored as the text ["a","b"].
          stringValue = gson.toJson(value);
          Timber.v("Converting non-primitive JSON element \"" + entry.getKey() + "\" back into string (" + stringValue + ")");
        }
        moduleData.items.add(new ModuleDataItem(entry.getKey(), stringValue));
      }
    }
    return moduleData;
  }
}
