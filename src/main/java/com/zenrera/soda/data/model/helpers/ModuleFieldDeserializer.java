/*
 * Deserializes a ModuleField in two passes. A plain Gson first fills the simple fields, and then
 * the "default", "dependencies", "fields" and "mandatory" keys are handled by hand, overwriting
 * what the first pass set. Nested fields go back through this same deserializer, and dependencies
 * go through ModuleFieldDependencyDeserializer.
 */
package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmList;

import java.lang.reflect.Type;

import timber.log.Timber;

public class ModuleFieldDeserializer implements JsonDeserializer<ModuleField> {
  @Override
  public ModuleField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    // The first pass uses no custom adapters; later steps overwrite the keys they handle whenever
    // those keys are present.
    ModuleField moduleField = new Gson().fromJson(jsonObject,ModuleField.class);
    // This registers this class for ModuleField, so each entry of "fields" is itself deserialized
    // by this method, recursing to any depth.
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(ModuleFieldDependency.class, new ModuleFieldDependencyDeserializer())
            .registerTypeAdapter(ModuleField.class,new ModuleFieldDeserializer())
            .create();

    if(jsonObject.has("default")) {
      JsonElement default_json = jsonObject.get("default");
      // A single primitive default is wrapped in a one-element array, so in this branch the stored
      // string is always a JSON array; e.g. 5 is stored as "[5]".
      if (default_json.isJsonPrimitive()) {
        //Look for default value
        JsonPrimitive defaultPrimitive = default_json.getAsJsonPrimitive();
        JsonArray asArray = new JsonArray();
        asArray.add(defaultPrimitive);

        //Save string to realm
        moduleField.realmSet$default_json(gson.toJson(asArray));
      } else if(default_json.isJsonNull()) {
        //Use no default
        moduleField.realmSet$default_json(null);
      } else {
        // Objects and arrays keep their JSON text as is.
        moduleField.realmSet$default_json(gson.toJson(default_json));
        Timber.w("Converting non-primitive JSON element Module Field default (" + moduleField.realmGet$key() + ") back into string (" + moduleField.realmGet$default_json() + ")");
      }
    }

    //Add dependencies
    if(jsonObject.has("dependencies")) {
      JsonElement dependencies_json = jsonObject.get("dependencies");
      moduleField.realmSet$dependencies(gson.fromJson(dependencies_json, new TypeToken<RealmList<ModuleFieldDependency>>() {}.getType()));
    }

    //Add fields
    if(jsonObject.has("fields")) {
      JsonElement fields_json = jsonObject.get("fields");
      moduleField.realmSet$fields(gson.fromJson(fields_json,new TypeToken<RealmList<ModuleField>>(){}.getType()));
    }

    //Derive optional from mandatory when optional is not given
    if(jsonObject.has("mandatory") && !jsonObject.has("optional")) {
      JsonElement mandatory_json = jsonObject.get("mandatory");
      if (mandatory_json.isJsonPrimitive()) {
        moduleField.realmSet$optional(!mandatory_json.getAsBoolean());
      }
    }

    return moduleField;
  }
}
