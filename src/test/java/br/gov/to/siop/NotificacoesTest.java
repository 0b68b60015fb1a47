/*
 * Feeds push messages to MyGcmListenerService as topic messages, then checks the system
 * notification it posts, the copy saved through DBController, the notification list and the
 * reading screen. receberPush runs the service synchronously and returns what was posted under a
 * given id, so each test can inspect the result right away.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.to.siop.activity.ListarNotificacoesActivity;
import br.gov.to.siop.activity.MenuConfigActivity;
import br.gov.to.siop.activity.NotificacaoActivity;
import br.gov.to.siop.argus.MyGcmListenerService;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Notificacao;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificacoesTest extends TesteNoAparelho {

    /**
     * Creates the service with the push Intent, runs onStartCommand, waits until the service stops
     * itself, then reads the notification posted under id. In both callers that id equals the
     * plate digits.
     */
    private Notification receberPush(String mensagem, int id) throws Exception {
        // The "from" extra names a topic path, so the service treats the message as a topic
        // message.
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "/topics/1").putExtra("message", mensagem);
        MyGcmListenerService servico = Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1).get();
        Aparelho.esperar(() -> shadowOf(servico).isStoppedBySelf());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void pushViraNotificacaoEFicaGuardado() throws Exception {
        // The assertions below pin this message to a theft alert on plate ABC1234 with status
        // CONFIRMADO, stored with id 7 and flag status 2.
        Notification notificacao = receberPush("R2ABC1234idNotificacao7", 1234);

        assertEquals("ROUBO : ABC1234", notificacao.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("STATUS : CONFIRMADO", notificacao.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.car_vermelho, notificacao.getSmallIcon().getResId());
        // 0xFFFF0000 is opaque red, matching the red car icon.
        assertEquals(0xFFFF0000, notificacao.color);
        // The PendingIntent keeps the Notificacao as a serializable extra that NotificacaoActivity
        // reads when the notification is tapped.
        Intent aoTocar = shadowOf(notificacao.contentIntent).getSavedIntent();
        assertEquals(NotificacaoActivity.class.getName(), aoTocar.getComponent().getClassName());
        assertTrue(((Notificacao) aoTocar.getSerializableExtra("notificacao")).getCorpo().contains("Veículo roubado"));

        DBController db = new DBController(app);
        db.open();
        ArrayList<Notificacao> guardadas = db.buscarNotificacoes();
        db.close();
        assertEquals(1, guardadas.size());
        // The stored title puts the status in parentheses, unlike the notification's own title.
        assertEquals("ROUBO (CONFIRMADO) : ABC1234", guardadas.get(0).getTitulo());
        assertEquals(7, guardadas.get(0).getId());
        assertEquals(2, guardadas.get(0).getFlagStatus());
    }

    @Test
    public void suspeitoTemSomProprio() throws Exception {
        Notification notificacao = receberPush("F3XYZ9876idNotificacao8", 9876);
        assertEquals("FURTO : XYZ9876", notificacao.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("STATUS : SUSPEITO", notificacao.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.car_amarelo, notificacao.getSmallIcon().getResId());
        // The SUSPEITO status plays the raw sound resource, addressed through an android.resource
        // URI.
        assertEquals("android.resource://br.gov.to.siop.argus/" + R.raw.suspeito, notificacao.sound.toString());
    }

    @Test
    public void listaETocaParaLer() throws Exception {
        receberPush("R2ABC1234idNotificacao7", 1234);
        Notification segunda = receberPush("F3XYZ9876idNotificacao8", 9876);
        // Each notification opens its own data
        assertEquals(8, ((Notificacao) shadowOf(segunda.contentIntent).getSavedIntent().getSerializableExtra("notificacao")).getId());
        ListarNotificacoesActivity lista = Robolectric.buildActivity(ListarNotificacoesActivity.class).setup().get();
        ViewGroup itens = lista.findViewById(R.id.layout_lista_notificacoes);
        // Two pushes give two rows. The later one, XYZ9876, is listed first.
        assertEquals(2, itens.getChildCount());
        TextView primeiro = (TextView) itens.getChildAt(0);
        assertTrue(primeiro.getText().toString().contains("FURTO (SUSPEITO) : XYZ9876"));
        Spanned texto = (Spanned) primeiro.getText();
        // The SUSPEITO row is coloured yellow through a ForegroundColorSpan on its text.
        assertEquals(Color.YELLOW, texto.getSpans(0, texto.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // The second row is the older ABC1234 alert; tapping it opens the reading screen with that
        // notification.
        itens.getChildAt(1).performClick();
        NotificacaoActivity leitura = Aparelho.seguir();
        String textos = Aparelho.textos(leitura.findViewById(R.id.layout_corpo_notificacao));
        // The body lists the stored title, then the description, then the vehicle.
        assertTrue(textos, textos.startsWith("ROUBO (CONFIRMADO) : ABC1234\nVeículo roubado\nVW/GOL 1.0 branco"));
    }

    @Test
    public void semNotificacoesVoltaAoMenu() {
        // With no stored notifications, the list shows a toast and returns to the settings menu.
        Robolectric.buildActivity(ListarNotificacoesActivity.class).setup();
        assertEquals("Nenhuma notificação recebida!", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
