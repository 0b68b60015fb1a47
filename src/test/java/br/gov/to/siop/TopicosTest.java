/*
 * Checks topic subscription from the topics screen, the settings menu and credits screens, and the
 * sending of the push token to the simulated service. Robolectric only records started
 * IntentServices. executarServico pulls the recorded Intent and runs RegistrationIntentService
 * inline, so the effects of subscribing or registering can be asserted right after.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import br.gov.to.siop.activity.CreditosActivity;
import br.gov.to.siop.activity.ListarNotificacoesActivity;
import br.gov.to.siop.activity.ListarTopicosActivity;
import br.gov.to.siop.activity.MainActivity;
import br.gov.to.siop.activity.MenuConfigActivity;
import br.gov.to.siop.activity.PTopicosActivity;
import br.gov.to.siop.argus.QuickstartPreferences;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.argus.RegistrationIntentService;
import br.gov.to.siop.controller.ResgistraGCMController;
import br.gov.to.siop.db.DBController;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopicosTest extends TesteNoAparelho {

    /**
     * Asserts that the registration service was the service started, then runs its handleIntent
     * synchronously on the same Intent.
     */
    private void executarServico() {
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, servico).create().handleIntent();
    }

    private String inscricao(String topico) {
        // Subscriptions are read from the "gcm_pubsub" preferences keyed by topic path. Null means
        // the topic is not subscribed.
        return app.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).getString(topico, null);
    }

    @Test
    public void assinarEDesassinarTopicos() throws Exception {
        Robolectric.buildActivity(PTopicosActivity.class).setup();
        // PTopicosActivity forwards to the topic list, marking the origin as "main".
        ListarTopicosActivity lista = Aparelho.seguir();
        assertEquals("main", lista.getIntent().getStringExtra("origem"));
        // Three checkboxes are listed. The one with view id 2 is TRÂNSITO, so checkbox ids follow
        // topic numbers.
        assertEquals("ROUBOS E FURTOS\nTRÂNSITO\nINTELIGÊNCIA\n", Aparelho.textos(lista.findViewById(R.id.layout_checkbox)));

        // Leaving with no topic chosen only shows a toast and starts no screen.
        lista.onBackPressed();
        assertEquals("CADASTRE PELO MENOS UMA FRENTE DE SERVIÇO.", ShadowToast.getTextOfLatestToast());
        assertFalse(Aparelho.pediuActivity());

        CheckBox transito = lista.findViewById(2);
        transito.performClick();
        assertEquals("Frente de Serviço assinada", ShadowToast.getTextOfLatestToast());
        executarServico();
        // The token is fetched the same way the app fetches it, so it must match the value saved
        // for /topics/2.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM");
        assertEquals(token, inscricao("/topics/2"));
        DBController db = new DBController(app);
        db.open();
        assertEquals(java.util.List.of(2), db.mostraListaTopicos());
        db.close();

        // With one topic chosen and origin "main", going back opens MainActivity.
        lista.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second tap unticks the box: the service unsubscribes and the topic row is removed.
        transito.performClick();
        executarServico();
        assertEquals(null, inscricao("/topics/2"));
        db.open();
        assertTrue(db.mostraListaTopicos().isEmpty());
        db.close();
    }

    @Test
    public void menuDeConfiguracoes() throws Exception {
        MenuConfigActivity menu = Robolectric.buildActivity(MenuConfigActivity.class).setup().get();
        // Opened from the settings menu, the list carries origin "config", and the menu finishes.
        Aparelho.clicar(menu, R.id.action_listar_topicos);
        ListarTopicosActivity lista = Aparelho.seguir();
        assertEquals("config", lista.getIntent().getStringExtra("origem"));
        Aparelho.esperar(menu::isFinishing);

        int[] botoes = {R.id.action_notificacao, R.id.action_creditos, R.id.voltar_menu};
        Class<?>[] telas = {ListarNotificacoesActivity.class, CreditosActivity.class, MainActivity.class};
        for (int i = 0; i < botoes.length; i++) {
            // A new menu is built for each button, so each click is checked against a menu that is
            // still open.
            menu = Robolectric.buildActivity(MenuConfigActivity.class).setup().get();
            Aparelho.clicar(menu, botoes[i]);
            assertEquals(telas[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void creditos() {
        CreditosActivity creditos = Robolectric.buildActivity(CreditosActivity.class).setup().get();
        String textos = Aparelho.textos(creditos.findViewById(R.id.layout_texto_equipe));
        assertTrue(textos, textos.contains("EQUIPE TÉCNICA DE TI") && textos.contains("Coordenador do Projeto"));
        Aparelho.clicar(creditos, R.id.voltar_creditos);
        assertEquals(MenuConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registroDoTokenDePush() throws Exception {
        // The activity is only created, not set up. Constructing ResgistraGCMController alone
        // starts the registration service.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        new ResgistraGCMController(main);
        executarServico();
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM"),
                servidor.tokens.get(Aparelho.IMEI));
        // Registration stores the token under the device IMEI on the simulated service and sets
        // SENT_TOKEN_TO_SERVER in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
    }
}
