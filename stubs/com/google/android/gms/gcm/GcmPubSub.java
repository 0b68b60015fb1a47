// Stand-in for a Google Play services class that no registry here serves (see README, Stand-ins).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * Stand-in for Google Play services' topic subscription, which no registry here serves. It keeps
 * this install's subscriptions ("/topics/<name>" and the token that subscribed) in its own
 * preferences file.
 */
public class GcmPubSub {

    private final SharedPreferences inscricoes;

    private GcmPubSub(Context context) {
        inscricoes = context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String token, String topic, android.os.Bundle extras) throws IOException {
        inscricoes.edit().putString(verificar(token, topic), token).commit();
    }

    public void unsubscribe(String token, String topic) throws IOException {
        inscricoes.edit().remove(verificar(token, topic)).commit();
    }

    private static String verificar(String token, String topic) {
        if (token == null || token.isEmpty() || topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid topic or token: " + topic);
        }
        return topic;
    }
}
