// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.LocationMessageBody: a place.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessageBody extends MessageBody {
    private final String address;
    private final double latitude;
    private final double longitude;

    public LocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    String content() {
        try {
            return new JSONObject().put("address", address).put("latitude", latitude).put("longitude", longitude).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static MessageBody fromContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            return new LocationMessageBody(json.optString("address"), json.getDouble("latitude"), json.getDouble("longitude"));
        } catch (JSONException e) {
            return null;
        }
    }
}
