/*
 * Gson deserializer that turns a JSON object with numeric "lat" and "lon" members into a Maps
 * LatLng.
 */
package com.drarenor.traveller.main.departures.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LatLngDeserializer implements JsonDeserializer<LatLng>
{

    @Override
    public LatLng deserialize (JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jObject = json.getAsJsonObject();
        // Both keys must be present, because JsonObject.get returns null for a missing key and
        // getAsDouble on it then throws NullPointerException.
        double lat = jObject.get("lat").getAsDouble(), lon = jObject.get("lon").getAsDouble();
        return new LatLng(lat, lon);
    }

}
