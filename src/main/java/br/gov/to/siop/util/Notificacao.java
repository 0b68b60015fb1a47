/*
 * Builds a notification that opens destino when tapped, and posts or removes it by id through the
 * system NotificationManager.
 */
package br.gov.to.siop.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * System notification built from the extras of an Intent: "titu" title, "MSG" text, "MSGs"
 * ticker, "WHEN" time and "icone" small icon. Posting it again under the same id updates it.
 */
public class Notificacao {

    public static Notification criarNotificacao(Context context, Intent dados, Intent destino, int requestCode) {
        // FLAG_UPDATE_CURRENT swaps in the new extras on an existing PendingIntent with the same
        // requestCode and a matching intent, so reuse a requestCode only for the same target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, destino,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A missing icone extra gives icon 0, and a missing WHEN gives the current time.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(dados.getIntExtra("icone", 0))
                .setContentTitle(dados.getStringExtra("titu"))
                .setContentText(dados.getStringExtra("MSG"))
                .setTicker(dados.getStringExtra("MSGs"))
                .setWhen(dados.getLongExtra("WHEN", System.currentTimeMillis()))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Posting under an id already shown replaces that notification, and setOnlyAlertOnce keeps the
     * replacement from alerting again.
     */
    public static void notificar(Context context, Notification notification, int id) {
        gerenciador(context).notify(id, notification);
    }

    /**
     * Removes whatever is posted under id.
     */
    public static void cancelar(Context context, Notification notification, int id) {
        gerenciador(context).cancel(id);
    }

    private static NotificationManager gerenciador(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
