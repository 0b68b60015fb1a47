// Stand-in for a Google Play services class that no registry here serves (see README, Stand-ins).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID, which no registry here serves. The token for a
 * sender and scope is made once per app install and kept until the app's data is cleared.
 */
public class InstanceID {

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String chave = authorizedEntity + "|" + scope;
        String token = tokens.getString(chave, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(chave, token).commit();
        }
        return token;
    }
}
