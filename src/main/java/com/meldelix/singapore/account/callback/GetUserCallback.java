/*
 * Fetches the signed-in person's Facebook profile and hands it to a caller as a User. The
 * constructor starts an asynchronous Graph "me" request for the id, name, email, gender and
 * birthday fields. When the response arrives, jsonToUser maps the JSON into a User, and
 * Callback.onCompleted receives it. onCompleted receives null when the response carries no JSON
 * object or mapping throws a JSONException.
 */
package com.meldelix.singapore.account.callback;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.meldelix.singapore.account.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

//Contains User object to Callback
public class GetUserCallback {
    /**
     * Receiver of the finished lookup, read inside the response lambda.
     */
    private Callback callback;

    /**
     * Starts the network request at once, so constructing this object is what triggers the lookup.
     */
    public GetUserCallback(AccessToken token, Callback callback){
        this.callback = callback;
        // Runs when the request completes and reports exactly once per request, passing either a
        // built User or null.
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                (object, response) -> {
                    User user = null;
                    if(object != null) {
                        try {
                            user = jsonToUser(object);
                        } catch (JSONException e) {
                            Timber.e(e.getMessage());
                        }
                    }
                    this.callback.onCompleted(user);
                });

        // The "fields" parameter limits the Graph response to these five keys, which are the ones
        // jsonToUser reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds a User field by field; a key missing from the JSON leaves that field as an empty
     * string rather than failing.
     */
    private User jsonToUser(JSONObject object) throws JSONException {
        String id = "";
        if (object.has("id")) {
            id = object.getString("id") != null ? object.getString("id") : null;
        }
        String name = "";
        if (object.has("name")) {
            name = object.getString("name") != null ? object.getString("name") : null;
        }
        String email = "";
        if (object.has("email")) {
            email = object.getString("email") != null ? object.getString("email") : null;
        }
        // The birthday arrives month-first and is stored day-first, e.g. "07/25/1990" becomes
        // "25-07-1990"; text that fails to parse yields null instead of an empty string.
        String birthDay = "";
        if (object.has("birthday")) {
            if (object.getString("birthday") != null) {
                String currentDate = object.getString("birthday");
                SimpleDateFormat fromDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                SimpleDateFormat toDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                Calendar birth = Calendar.getInstance();

                try {
                    birth.setTime(fromDate.parse(currentDate));
                    birthDay = toDate.format(birth.getTime());
                } catch (ParseException e) {
                    Timber.e(e.getMessage());
                    birthDay = null;
                }
            } else {
                birthDay = null;
            }
        }
        String gender = "";
        if (object.has("gender")) {
            gender = object.getString("gender") != null ? object.getString("gender") : null;
        }

        // Argument order is id, name, email, gender, birthday, which differs from the order the
        // fields are read.
        return new User(id, name, email, gender, birthDay);
    }

    public interface Callback {
        void onCompleted(User user);
    }
}
