/*
 * Turns each incoming GCM push into a system notification and a locally stored record.
 * onMessageReceived takes the "message" string and passes it to sendNotification. sendNotification
 * parses a title and an id from it, fetches the full record through NotificacoesController, and
 * builds a notification that opens NotificacaoActivity. It then calls salvarNotificacao, which
 * writes a summary row through DBController. The sound URI is kept in a field between those steps.
 */
package br.gov.to.siop.argus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.gov.to.siop.activity.NotificacaoActivity;
import br.gov.to.siop.controller.NotificacoesController;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Notificacao;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Set on every sendNotification call before the builder reads it. It holds either the bundled
     * sound for suspect alerts or the default notification sound.
     */
    private Uri uri;

    /**
     * Called when a GCM message is received.
     * @param from Sender of the message.
     * @param data Message data; use getString() to obtain values.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }


        sendNotification(message);

    }

    /**
     * Display notification with a message received by the server.
     * @param message GCM Message received
     */
    private void sendNotification(String message) {

        // The message must be a title, then "idNotificacao", then a numeric id; without the
        // separator, parte[1] throws. Example: "R2XYZ1234idNotificacao57" gives the title
        // "R2XYZ1234" and the id "57".
        String[] parte = message.split("idNotificacao");
        String titulo = parte[0];
        String idNotificacao = parte[1];
        // The last four title characters must be digits. With "R2XYZ1234", idPlaca is 1234 and
        // placa is "XYZ1234". idPlaca is used as the notification id when posting, so a later
        // alert for the same plate replaces the one on screen.
        int idPlaca = Integer.parseInt(titulo.substring(titulo.length()-4));
        String placa = titulo.substring(titulo.length()-7);
        String tipo, status = new String(), statusBanco = new String();
        int imagem = 0, cor = 0;

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.siop_notification);

        // A first character of 'R' marks ROUBO; any other character gives FURTO.
        if (titulo.substring(0, 1).compareTo("R") == 0) {
            tipo = "ROUBO";
        } else {
            tipo = "FURTO";
        }

        // The second character picks the status, icon and colour: 2 confirmed, 3 suspect, 4
        // recovered, 5 cancelled. Any other digit leaves status empty and imagem and cor at 0.
        int flagTipo = Integer.parseInt(titulo.substring(1, 2));

        switch (flagTipo) {
            case 2:
                status = "STATUS : CONFIRMADO";
                statusBanco = "(CONFIRMADO)";
                imagem = R.drawable.car_vermelho;
                cor = Color.RED;
                break;
            case 3:
                status = "STATUS : SUSPEITO";
                statusBanco = "(SUSPEITO)";
                imagem = R.drawable.car_amarelo;
                cor = Color.YELLOW;
                break;
            case 4:
                status = "STATUS : RECUPERADO";
                statusBanco = "(RECUPERADO)";
                imagem = R.drawable.car_verde;
                cor = Color.GREEN;
                break;
            case 5:
                status = "STATUS : REGISTRO CANCELADO";
                statusBanco = "(REGISTRO CANCELADO)";
                imagem = R.drawable.car_azul;
                cor = Color.BLUE;
                break;
        }

        NotificacoesController notificacoesController = new NotificacoesController();
        Notificacao notificacao = null;
        // A failed fetch is only printed, so notificacao stays null and the activity receives a
        // null extra.
        try {
            notificacao = notificacoesController.getNotificacao(Integer.parseInt(idNotificacao));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, NotificacaoActivity.class);
        intent.putExtra("notificacao", notificacao);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification gets its own request code, so it keeps its own data
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(idNotificacao), intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Suspect alerts (flag 3) play the bundled raw sound; all other flags use the system
        // default.
        if(flagTipo == 3){
            String defaultSoundUri = "android.resource://" + this.getPackageName() + "/" + R.raw.suspeito;
            uri = Uri.parse(defaultSoundUri);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(imagem)
                .setLargeIcon(bm)
                .setColor(cor)
                .setContentTitle(tipo + " : " + placa)
                .setContentText(status)
                .setAutoCancel(true)
                .setSound(uri)
                .setVibrate(new long[]{2500, 2500})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(idPlaca , notificationBuilder.build());
        // The stored title uses the bracketed statusBanco text instead of the "STATUS :" label,
        // e.g. "ROUBO (CONFIRMADO) : XYZ1234".
        salvarNotificacao(tipo + " " + statusBanco + " : " + placa, Integer.parseInt(idNotificacao), flagTipo);
    }

    //Salva notificacao na base de dados local
    public void salvarNotificacao(String titulo, int idNotificacao, int flagStatus){

        // Stamps the record with the current local time as day/month/year, then " - ", then
        // hours:minutes followed by "h".
        Locale locale = new Locale("pt", "BR");
        GregorianCalendar calendar = new GregorianCalendar();
        SimpleDateFormat formatador = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm'h'", locale);

        Notificacao notificacao = new Notificacao();

        notificacao.setDataConsulta(formatador.format(calendar.getTime()));
        notificacao.setId(idNotificacao);
        notificacao.setTitulo(titulo);
        notificacao.setFlagStatus(flagStatus);

        DBController dbController = new DBController(getApplicationContext());
        // The database must be opened before novaNotificacao and is closed right after, so each
        // call holds it for a single insert.
        dbController.open();
        dbController.novaNotificacao(notificacao);
        dbController.close();

    }
}
