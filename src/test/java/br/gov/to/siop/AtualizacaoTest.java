package br.gov.to.siop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import br.gov.to.siop.activity.AtualizaVersaoActivity;
import br.gov.to.siop.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AtualizacaoTest extends TesteNoAparelho {

    @Test
    public void versaoNovaEBaixadaEInstalada() throws Exception {
        Path pasta = Files.createTempDirectory("atualizacao");
        byte[] apk = Files.readAllBytes(Paths.get("stubs", "simulador", "app.apk"));
        Files.write(pasta.resolve("app.apk"), apk);
        Files.write(pasta.resolve("version.txt"), "1.1".getBytes(StandardCharsets.US_ASCII));
        servidor.pastaAtualizacao = pasta;
        try {
            autorizadoComTopico();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AtualizaVersaoActivity atualiza = Aparelho.seguir();
            Aparelho.esperar(main::isFinishing);

            Intent instalador = Aparelho.esperarIntent();
            assertEquals(Intent.ACTION_VIEW, instalador.getAction());
            assertEquals("application/vnd.android.package-archive", instalador.getType());
            File baixado = new File(instalador.getData().getPath());
            assertEquals(new File(atualiza.getFilesDir(), "Argus_CVC.apk"), baixado);
            assertArrayEquals(apk, Files.readAllBytes(baixado.toPath()));
            Aparelho.esperar(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() == 0);
            assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(550));
        } finally {
            servidor.pastaAtualizacao = Paths.get("stubs", "simulador");
        }
    }
}
