package com.zenrera.soda.data.model.helpers;

import com.zenrera.soda.api.soda.responses.MembershipDataResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Maps the response's own fields with a plain Gson, then keeps "memberships" as JSON text (a
 * string value is taken as that text), to be parsed by the membership screen.
 */
public class MembershipDataResponseDeserializer implements JsonDeserializer<MembershipDataResponse> {
  @Override
  public MembershipDataResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // Copied so that removing memberships below leaves the caller's tree unchanged.
    JsonObject jsonObject = json.getAsJsonObject().deepCopy();
    // Removed before mapping, so the plain Gson never has to read an object or array into the
    // String field.
    JsonElement memberships = jsonObject.remove("memberships");

    MembershipDataResponse response = new Gson().fromJson(jsonObject, MembershipDataResponse.class);

    // When memberships is absent or JSON null, the field is left null.
    if (memberships != null && !memberships.isJsonNull()) {
      if (memberships.isJsonPrimitive()) {
        response.memberships = memberships.getAsString();
      } else {
        Gson gson = new GsonBuilder().create();
        response.memberships = gson.toJson(memberships);
      }
    }

    return response;
  }
}
