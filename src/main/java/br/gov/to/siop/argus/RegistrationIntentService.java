/*
 * Handles one intent at a time on the IntentService worker thread, so the blocking token and
 * network calls stay off the main thread. Each intent fetches the push token first. It then either
 * changes one topic subscription, or sends the token with the device IMEI and records the
 * successful send in the default shared preferences.
 */
package br.gov.to.siop.argus;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.model.ConsultaVeiculo;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

/**
 * Obtains the push token. With a "topicAdd" or "topicDel" extra (a topic id) it subscribes or
 * unsubscribes that topic; otherwise it hands the token and the IMEI to the web service.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            String topicAdd = intent.getStringExtra("topicAdd");
            String topicDel = intent.getStringExtra("topicDel");
            // If both extras are present, only topicAdd is acted on.
            if (topicAdd != null) {
                GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topicAdd, null);
            } else if (topicDel != null) {
                GcmPubSub.getInstance(this).unsubscribe(token, "/topics/" + topicDel);
            } else {
                ConsultaVeiculo registro = new ConsultaVeiculo();
                registro.setIme(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
                registro.setTkn(token);
                new ConsultaVeiculoCondutor().registrarTokenGCM(registro);
                // Reached only when registrarTokenGCM returns without throwing, so a failed send
                // leaves the flag as it was.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            }
        } catch (Exception e) {
            // Any failure, getToken included, ends the intent here with a debug log and nothing is
            // retried.
            Log.d(TAG, "Falha ao registrar o token", e);
        }
    }
}
