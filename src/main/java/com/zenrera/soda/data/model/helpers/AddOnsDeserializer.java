/*
 * Turns a JSON object into AddOns: the whole "items" array is stored as a JSON string, and only
 * entries whose "type" is "meeting_request" are also parsed into Form objects. Without an
 * array-valued "items", the AddOns is returned as newly constructed.
 */
package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.addons.Form;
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

public class AddOnsDeserializer implements JsonDeserializer<AddOns> {
  @Override
  public AddOns deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    AddOns addOns = new AddOns();
    JsonObject jsonObject = json.getAsJsonObject();
    if(jsonObject.has("items")) {
      JsonElement items = jsonObject.get("items");
      if (items.isJsonArray()) {
        Gson gson = new GsonBuilder().create();
        //Save raw items string
        addOns.realmSet$items(gson.toJson(items));
        Timber.w("Converting non-primitive JSON element \"items\" back into string (" + addOns.realmGet$items() + ")");

        //Now iterate through the items and only realmList the meeting_request ones
        addOns.realmSet$forms(new RealmList<Form>());
        for (JsonElement item : items.getAsJsonArray()) {
          if (item.isJsonObject()) {
            JsonElement type = item.getAsJsonObject().get("type");
            // Non-object entries and those without a primitive "type" are skipped; e.g.
            // [{"type":"meeting_request"},{"type":"note"},5] yields one Form, while the saved
            // string keeps all three.
            if(type != null && type.isJsonPrimitive() && type.getAsString().equals("meeting_request")) {
              //Add form
              Form form = gson.fromJson(item,Form.class);
              addOns.realmGet$forms().add(form);
            }
          }
        }
      }
    }
    return addOns;
  }
}
