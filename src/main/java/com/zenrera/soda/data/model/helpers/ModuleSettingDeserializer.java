/*
 * Converts one JSON setting object into a ModuleSetting whose key, type and value are all kept as
 * strings. Key and type go through stringOrNull. The value also goes through it, unless it is an
 * array or an object: then Gson writes it back out as JSON text and a warning is logged.
 */
package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.ModuleSetting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * Reads {key, type, value}; a value that is not a plain JSON value (e.g. an object) is kept as
 * its JSON text, so the getters can parse it.
 */
public class ModuleSettingDeserializer implements JsonDeserializer<ModuleSetting> {
  @Override
  public ModuleSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // getAsJsonObject throws when the setting is not a JSON object, so every setting must arrive
    // as an object.
    JsonObject jsonObject = json.getAsJsonObject();
    ModuleSetting moduleSetting = new ModuleSetting();

    moduleSetting.realmSet$key(stringOrNull(jsonObject.get("key")));
    moduleSetting.realmSet$type(stringOrNull(jsonObject.get("type")));

    JsonElement value = jsonObject.get("value");
    // For example, 5 becomes "5" and true becomes "true", {"a":1} becomes the text {"a":1}, and a
    // missing or null value stays null.
    if (value != null && !value.isJsonNull() && !value.isJsonPrimitive()) {
      Gson gson = new GsonBuilder().create();
      moduleSetting.realmSet$value(gson.toJson(value));
      Timber.w("Converting non-primitive JSON element Module Setting value (" + moduleSetting.realmGet$key() + ") back into string (" + moduleSetting.realmGet$value() + ")");
    } else {
      moduleSetting.realmSet$value(stringOrNull(value));
    }

    return moduleSetting;
  }

  private static String stringOrNull(JsonElement element) {
    return (element == null || element.isJsonNull()) ? null : element.getAsString();
  }
}
