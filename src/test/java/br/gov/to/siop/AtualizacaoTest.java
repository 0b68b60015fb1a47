/*
 * Checks the update flow. Each test serves a version file, and a package when needed, from its own
 * temporary folder, then follows the intents the app asks for. The download runs off the main
 * thread, so the tests wait on files, threads and notifications.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import br.gov.to.siop.activity.AtualizaVersaoActivity;
import br.gov.to.siop.activity.MainActivity;
import br.gov.to.siop.activity.MenuConfigActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AtualizacaoTest extends TesteNoAparelho {

    private Path pasta;

    // The update folder the service serves, with the given version file
    private void versaoNoServidor(String versao) throws IOException {
        // JUnit makes a new instance for each test, so each test gets its own folder, created on
        // first use.
        if (pasta == null) {
            pasta = Files.createTempDirectory("atualizacao");
            servidor.pastaAtualizacao = pasta;
        }
        // Written exactly as given, so a trailing newline reaches the app.
        Files.write(pasta.resolve("version.txt"), versao.getBytes(StandardCharsets.US_ASCII));
    }

    @After
    public void restaurarPasta() {
        // Points the shared service back at the default folder, so later tests do not read this
        // test's version file.
        servidor.pastaAtualizacao = Paths.get("stubs", "simulador");
    }

    @Test
    public void versaoNovaEBaixadaEInstalada() throws Exception {
        versaoNoServidor("1.1");
        byte[] apk = Files.readAllBytes(Paths.get("stubs", "simulador", "app.apk"));
        Files.write(pasta.resolve("app.apk"), apk);
        // A package left by an earlier download, readable by the app alone
        File anterior = new File(app.getFilesDir(), "Argus_CVC.apk");
        // The download must overwrite this empty owner-only file; both its bytes and its
        // permissions are checked below.
        Files.write(anterior.toPath(), new byte[0]);
        Files.setPosixFilePermissions(anterior.toPath(), PosixFilePermissions.fromString("rw-------"));
        autorizadoComTopico();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtualizaVersaoActivity atualiza = Aparelho.seguir();
        Aparelho.esperar(main::isFinishing);

        Intent instalador = Aparelho.esperarIntent();
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        File baixado = new File(instalador.getData().getPath());
        // The package lands in the update activity's private files directory under a fixed name.
        assertEquals(new File(atualiza.getFilesDir(), "Argus_CVC.apk"), baixado);
        assertArrayEquals(apk, Files.readAllBytes(baixado.toPath()));
        // The installer may read the package; no other app may change it
        Aparelho.esperar(() -> permissoes(baixado).charAt(6) == 'r');
        // Index 6 of the string is the others-read bit. Once it is set, the full mask must be
        // exactly rw-r--r--, with no write for group or others.
        assertEquals("rw-r--r--", permissoes(baixado));
        // Id 550 is checked only after every notification has cleared, so the check does not race
        // the download thread.
        Aparelho.esperar(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() == 0);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(550));
    }

    @Test
    public void downloadInterrompidoNaoChamaOInstalador() throws Exception {
        // The folder holds only version.txt and no app.apk.
        versaoNoServidor("1.1");
        autorizadoComTopico();
        Robolectric.buildActivity(MainActivity.class).setup();
        AtualizaVersaoActivity atualiza = Aparelho.seguir();
        // Waits for the file to appear, then for the download thread to leave update, so the
        // asserts run only after the download has ended.
        Aparelho.esperar(() -> new File(atualiza.getFilesDir(), "Argus_CVC.apk").exists());
        Aparelho.esperar(() -> !baixando());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(550));
    }

    @Test
    public void versoesComparadasParteAParte() throws Exception {
        // The same version, with the newline a text editor leaves
        versaoNoServidor("1.0\n");
        autorizadoComTopico();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The newline-ending 1.0 must compare equal, giving the up-to-date toast and no activity
        // request.
        Aparelho.esperar(() -> "SUA VERSÃO JÁ ESTÁ ATUALIZADA!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // 2 is newer than 1.0
        versaoNoServidor("2");
        // Compared part by part, 2 beats the 1 of 1.0 at the first part, so the update screen is
        // wanted.
        MenuConfigActivity menu = Robolectric.buildActivity(MenuConfigActivity.class).setup().get();
        // Drops anything started during setup, so the next intent can come only from hasUpdate.
        shadowOf(app).clearNextStartedActivities();
        assertFalse(menu.hasUpdate());
        assertEquals(AtualizaVersaoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Rethrows IOException unchecked so this can run inside the BooleanSupplier lambdas given to
     * esperar.
     */
    private static String permissoes(File arquivo) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(arquivo.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Whether a thread is still in AtualizaVersaoActivity.update
    private static boolean baixando() {
        // A snapshot of all live threads, so the answer can change between calls; esperar polls it
        // until it turns false.
        return Thread.getAllStackTraces().values().stream().anyMatch(pilha -> Arrays.stream(pilha).anyMatch(quadro ->
                quadro.getClassName().equals(AtualizaVersaoActivity.class.getName()) && quadro.getMethodName().equals("update")));
    }
}
