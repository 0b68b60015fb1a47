package br.gov.to.siop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import br.gov.to.siop.activity.CadastroActivity;
import br.gov.to.siop.activity.MainActivity;
import br.gov.to.siop.activity.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntradaTest {

    @Test
    public void aparelhoDesconhecidoVaiAoCadastro() throws Exception {
        Aparelho.preparar("359000000000123");
        Robolectric.buildActivity(PermissionsActivity.class).setup();
        Activity main = Aparelho.seguir();
        assertEquals(MainActivity.class, main.getClass());
        Activity cadastro = Aparelho.seguir();
        assertEquals(CadastroActivity.class, cadastro.getClass());
    }
}
