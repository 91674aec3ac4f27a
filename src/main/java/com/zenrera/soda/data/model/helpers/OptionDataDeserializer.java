/*
 * Builds an OptionData by walking the "options" array and turning each object entry into an
 * OptionDataItem of name and string value, kept in array order. Names become their text, or null
 * when missing or null. Plain values become their text, while arrays and objects are re-serialized
 * by Gson and a warning is logged.
 */
package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.OptionData;
import com.zenrera.soda.data.model.module.OptionDataItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * Reads {"options": [{name, value}, ...]}; an option value that is not a plain JSON value is kept
 * as its JSON text. Entries that are not objects are skipped.
 */
public class OptionDataDeserializer implements JsonDeserializer<OptionData> {
  @Override
  public OptionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    OptionData optionData = new OptionData();
    JsonObject jsonObject = json.getAsJsonObject();

    // When "options" is missing or not an array, options is never assigned, unlike an empty array,
    // which gives an empty list.
    if (jsonObject.has("options") && jsonObject.get("options").isJsonArray()) {
      Gson gson = new GsonBuilder().create();
      optionData.options = new RealmList<OptionDataItem>();
      for (JsonElement option : jsonObject.get("options").getAsJsonArray()) {
        if (option.isJsonObject()) {
          JsonElement name = option.getAsJsonObject().get("name");
          JsonElement value = option.getAsJsonObject().get("value");
          String stringValue = null;
          // For example, {"name":"Size","value":3} gives ("Size","3"), and a missing or null value
          // gives ("Size", null). {"value":[1,2]} gives (null,"[1,2]").
          if (value != null && !value.isJsonNull()) {
            if (value.isJsonPrimitive()) {
              stringValue = value.getAsString();
            } else {
              stringValue = gson.toJson(value);
              Timber.w("Converting non-primitive JSON element option value back into string (" + stringValue + ")");
            }
          }
          optionData.options.add(new OptionDataItem((name == null || name.isJsonNull()) ? null : name.getAsString(), stringValue));
        }
      }
    }

    return optionData;
  }
}
