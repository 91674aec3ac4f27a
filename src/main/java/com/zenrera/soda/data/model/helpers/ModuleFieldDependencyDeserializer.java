package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * Reads {key, value}. The value is kept as JSON text the way field data is stored: a single value
 * is wrapped in an array ("yes" becomes ["yes"]), arrays and objects keep their own JSON, null
 * stays null.
 */
public class ModuleFieldDependencyDeserializer implements JsonDeserializer<ModuleFieldDependency> {
  @Override
  public ModuleFieldDependency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    ModuleFieldDependency dependency = new ModuleFieldDependency();
    Gson gson = new GsonBuilder().create();

    // A missing or null key leaves key null.
    if (jsonObject.has("key") && !jsonObject.get("key").isJsonNull()) {
      dependency.key = jsonObject.get("key").getAsString();
    }

    // An absent value leaves value null, the same as a JSON null.
    if (jsonObject.has("value")) {
      JsonElement value = jsonObject.get("value");
      if (value.isJsonPrimitive()) {
        // Wrapped so that a single value and a one-element array give the same text: both 5 and
        // [5] become [5].
        JsonArray asArray = new JsonArray();
        asArray.add(value.getAsJsonPrimitive());
        dependency.value = gson.toJson(asArray);
      } else if (value.isJsonNull()) {
        dependency.value = null;
      } else {
        dependency.value = gson.toJson(value);
        Timber.w("Converting non-primitive JSON element Module Field Dependency value (" + dependency.key + ") back into string (" + dependency.value + ")");
      }
    }

    return dependency;
  }
}
