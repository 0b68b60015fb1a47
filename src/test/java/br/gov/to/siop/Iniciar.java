package br.gov.to.siop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import br.gov.to.siop.activity.CadastroActivity;
import br.gov.to.siop.activity.ListarTopicosActivity;
import br.gov.to.siop.activity.PermissionsActivity;
import br.gov.to.siop.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start command. It starts the stand-in web service and the app's
 * launcher activity on a phone with its permissions granted and an IMEI (-Dimei=...), starts each
 * activity and service the app asks for in turn, and prints the texts of the screen where it lands.
 * With -Dmatricula=... it types that matrícula on the registration screen, and with -Dtopico=...
 * it ticks that topic on the topics screen and goes back, as an officer would.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        Application app = Aparelho.preparar(System.getProperty("imei", Aparelho.IMEI));
        Activity tela = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        String matricula = System.getProperty("matricula", "");
        String topico = System.getProperty("topico", "");
        while (true) {
            tela = seguirAtePararem(app, tela);
            if (tela instanceof CadastroActivity && !matricula.isEmpty()) {
                Aparelho.digitar(tela, R.id.matricula, matricula);
                Aparelho.clicar(tela, R.id.inserir);
                Aparelho.esperar(() -> Aparelho.dialogo() != null);
                System.out.println("Cadastro: " + Aparelho.dialogo());
                Aparelho.responderDialogo(DialogInterface.BUTTON_POSITIVE);
                matricula = "";
            } else if (tela instanceof ListarTopicosActivity && !topico.isEmpty()) {
                tela.findViewById(Integer.parseInt(topico)).performClick();
                tela.onBackPressed();
                topico = "";
            } else {
                break;
            }
        }
        System.out.println("=== " + tela.getClass().getSimpleName());
        System.out.print(Aparelho.textos(tela.findViewById(android.R.id.content)));
        if (Aparelho.dialogo() != null) {
            System.out.println("[diálogo] " + Aparelho.dialogo());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[aviso] " + ShadowToast.getTextOfLatestToast());
        }
    }

    // Starts what the app asks for until it asks for nothing more for three seconds
    private static Activity seguirAtePararem(Application app, Activity tela) throws Exception {
        long quieto = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quieto) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent servico = shadowOf(app).getNextStartedService();
            if (servico != null) {
                Class<?> classe = Class.forName(servico.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(classe)) {
                    Robolectric.buildIntentService(classe.asSubclass(IntentService.class), servico).create().handleIntent();
                }
            } else if (Aparelho.pediuActivity() && shadowOf(app).peekNextStartedActivity().getComponent() == null) {
                Intent sistema = shadowOf(app).getNextStartedActivity();
                System.out.println("-> sistema: " + sistema.getAction() + " " + sistema.getData() + " " + sistema.getType());
            } else if (Aparelho.pediuActivity()) {
                tela = Aparelho.seguir();
                System.out.println("-> " + tela.getClass().getSimpleName());
                quieto = System.currentTimeMillis() + 3000;
            } else {
                Thread.sleep(20);
            }
        }
        return tela;
    }
}
