package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.data.model.module.ModuleJsonData.Membership.MembershipView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads {type, data}: the type name, and the view's settings kept as JSON text (a string value is
 * taken as that text) to be parsed once the type is known.
 */
public class MembershipViewDeserializer implements JsonDeserializer<MembershipView> {
  @Override
  public MembershipView deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    MembershipView membershipView = new MembershipView();

    JsonElement type = jsonObject.get("type");
    // A missing or non-primitive type leaves typeRaw null.
    if (type != null && type.isJsonPrimitive()) {
      membershipView.typeRaw = type.getAsString();
    }

    JsonElement data = jsonObject.get("data");
    // When data is absent or JSON null, the field is left null.
    if (data != null && !data.isJsonNull()) {
      if (data.isJsonPrimitive()) {
        // A string is taken as already-serialized JSON and is not re-quoted; a number or boolean
        // becomes its text.
        membershipView.data = data.getAsString();
      } else {
        Gson gson = new GsonBuilder().create();
        membershipView.data = gson.toJson(data);
      }
    }

    return membershipView;
  }
}
