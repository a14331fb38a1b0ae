package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;

/**
 * Reads the body of a device request's reply into an AuthentAllHttpAccess. A body that is no JSON
 * object gives null.
 */
public class HttpResponseParser {

    public HttpResponseParser(String activationCode, Context context) {
    }

    public Object parse(int requestId, String body) {
        try {
            return new Gson().fromJson(body, AuthentAllHttpAccess.class);
        } catch (JsonSyntaxException e) {
            Log.i("HttpResponseParser", "request " + requestId + ": " + e.getMessage());
            return null;
        }
    }
}
