/*
 * Drives the entry flow of the app against the simulated service that TesteNoAparelho resets
 * before each test. It covers the permission gate, the authorization check that MainActivity runs
 * at start, the main menu buttons and the registration screen. Background work is awaited with
 * Aparelho.esperar. Screens the app starts are checked through the Intents Robolectric records, or
 * built with Aparelho.seguir.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import br.gov.to.siop.activity.CadastroActivity;
import br.gov.to.siop.activity.ConsultaCondutorActivity;
import br.gov.to.siop.activity.ConsultaVeiculoActivity;
import br.gov.to.siop.activity.MainActivity;
import br.gov.to.siop.activity.MenuConfigActivity;
import br.gov.to.siop.activity.PTopicosActivity;
import br.gov.to.siop.activity.PermissionsActivity;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.argus.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EntradaTest extends TesteNoAparelho {

    @Test
    public void comPermissoesAbreOMenu() throws Exception {
        // With the permissions already granted, the gate asks for nothing and goes straight to
        // MainActivity, which Aparelho.seguir builds from the recorded Intent.
        Robolectric.buildActivity(PermissionsActivity.class).setup();
        assertEquals(MainActivity.class, Aparelho.seguir().getClass());
    }

    @Test
    public void semPermissoesExplicaEPede() {
        // Withholding one permission is enough to make the gate show its explanation dialog
        // instead of moving on.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity gate = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertTrue(Aparelho.dialogo().contains("permissões de Telefone e Localização"));
        // While the dialog is open, no screen has been started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());

        Aparelho.responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        // Only the permission still missing is requested: coarse location alone, not the whole
        // set.
        assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestedPermissions.length);

        // The screen waits for the answer, and a grant opens the main screen
        assertFalse(gate.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by calling the callback directly, with a granted
        // result for the one permission requested.
        gate.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void aparelhoAutorizadoGuardaRegistraPushEPedeTopicos() throws Exception {
        // Registering the IMEI with a matrícula on the simulated service is what makes the device
        // authorized in this test.
        servidor.aparelhos.put(Aparelho.IMEI, "12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check finishes off the main thread, so the test polls until the menu button becomes
        // visible.
        Aparelho.esperar(() -> main.findViewById(R.id.rool_btn).getVisibility() == View.VISIBLE);

        // A successful check is cached in the ARGUS preferences as HOMOLOGACAO=OK;
        // autorizadoComTopico writes the same key to skip the check.
        assertEquals("OK", app.getSharedPreferences("ARGUS", Context.MODE_PRIVATE).getString("HOMOLOGACAO", ""));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No topic has been chosen yet, so after starting the push registration service the app
        // opens the topics screen.
        assertEquals(PTopicosActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rool_btn).getVisibility());
    }

    @Test
    public void respostasDaAutorizacao() throws Exception {
        // Each case pairs an IMEI with the message the main screen must show for it. In both cases
        // the menu button stays hidden and no screen is started.
        String[][] casos = {
            {"359000000000001", "Usuário encontra-se BLOQUEADO, entre em contato no telefone (00) 5555-0100"},
            {"359000000000002", "Cadastro aguardando homologação da administração. Se enviou o 'Formulário de Acesso' ao SIOP aguarde 48h para efetivação."},
        };
        for (String[] caso : casos) {
            Aparelho.preparar(caso[0]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Aparelho.esperar(() -> Aparelho.texto(main, R.id.lb_verificando).equals(caso[1]));
            assertEquals(View.GONE, main.findViewById(R.id.rool_btn).getVisibility());
            assertNull(shadowOf(app).peekNextStartedActivity());
        }
        // A third IMEI sends the device to the registration screen instead of showing a message.
        Aparelho.preparar("359000000000003");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(CadastroActivity.class, Aparelho.seguir().getClass());
    }

    @Test
    public void botoesDoMenu() throws Exception {
        autorizadoComTopico();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the version toast lets the startup work finish before the buttons are
        // tapped.
        Aparelho.esperar(() -> "SUA VERSÃO JÁ ESTÁ ATUALIZADA!".equals(ShadowToast.getTextOfLatestToast()));

        // The arrays are parallel: button i must open screen telas[i].
        int[] botoes = {R.id.consulta_condutor, R.id.consulta_veiculo, R.id.consulta_notificacoes};
        Class<?>[] telas = {ConsultaCondutorActivity.class, ConsultaVeiculoActivity.class, MenuConfigActivity.class};
        for (int i = 0; i < botoes.length; i++) {
            Aparelho.clicar(main, botoes[i]);
            Intent it = shadowOf(app).getNextStartedActivity();
            assertEquals(telas[i].getName(), it.getComponent().getClassName());
        }
        Aparelho.clicar(main, R.id.btn_sair);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cadastroEnviaMatriculaEMostraResposta() throws Exception {
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class).setup().get();
        Aparelho.digitar(cadastro, R.id.matricula, "98765");
        Aparelho.clicar(cadastro, R.id.inserir);
        // The registration request is sent in the background, so the test waits for the reply
        // dialog.
        Aparelho.esperar(() -> Aparelho.dialogo() != null);

        assertEquals("Cadastro realizado: matrícula 98765, aparelho " + Aparelho.IMEI + ".", Aparelho.dialogo());
        // The simulated service stored the typed matrícula under this device's IMEI.
        assertEquals("98765", servidor.aparelhos.get(Aparelho.IMEI));
        // The send button is hidden once the request succeeds.
        assertEquals(View.INVISIBLE, cadastro.findViewById(R.id.inserir).getVisibility());
        Aparelho.responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cadastroSemMatriculaOuSemConexao() {
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class).setup().get();
        // With an empty field only a toast appears; no dialog is shown and no request is sent.
        Aparelho.clicar(cadastro, R.id.inserir);
        assertEquals("Preencha o campo com a sua matrícula", ShadowToast.getTextOfLatestToast());
        assertNull(Aparelho.dialogo());

        // Removing the active network makes the app report the missing connection before it
        // reaches the service, so the service map stays empty.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Aparelho.digitar(cadastro, R.id.matricula, "98765");
        Aparelho.clicar(cadastro, R.id.inserir);
        assertEquals("APARELHO SEM CONEXÃO COM A INTERNET!", Aparelho.dialogo());
        assertTrue(servidor.aparelhos.isEmpty());
    }
}
