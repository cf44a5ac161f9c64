package com.zalvadex.vpn.network;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseWrapper {

    private final int responseCode;
    private final String response;

    public HttpResponseWrapper(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    /**
     * True only for HTTP 200 with a body that parses as a JSON object.
     */
    public boolean isAPIResponseSuccess() {
        if (responseCode != 200) {
            return false;
        }
        try {
            getJSONResponse();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The body, or what went wrong as text when no answer came.
     */
    public String getHTTPResponse() {
        return response;
    }

    public JSONObject getJSONResponse() throws JSONException {
        return new JSONObject(response);
    }
}
