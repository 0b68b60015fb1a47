package br.gov.to.siop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import br.gov.to.siop.activity.ConsultaCondutorActivity;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simulador.ServicoSimulado;

/** Each test starts on a phone set up by the host, with the stand-in service knowing no device. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteNoAparelho {

    protected Application app;
    protected ServicoSimulado servidor;

    @Before
    public void ligarAparelho() throws Exception {
        app = Aparelho.preparar(Aparelho.IMEI);
        servidor = Aparelho.servidor();
        servidor.aparelhos.clear();
        servidor.tokens.clear();
        servidor.respostasFixas.clear();
    }

    /** A device authorized before, with a topic chosen: MainActivity goes straight to the menu. */
    protected void autorizadoComTopico() {
        app.getSharedPreferences("ARGUS", Context.MODE_PRIVATE).edit()
                .putString("HOMOLOGACAO", "OK").putString("GCM", "OK").commit();
        DBController db = new DBController(app);
        db.open();
        db.novoTopico(1);
        db.close();
    }

    /** Types the CPF in the four fields of the driver lookup and taps the check button. */
    protected static ConsultaCondutorActivity consultarCpf(String cpf) {
        ConsultaCondutorActivity tela = Robolectric.buildActivity(ConsultaCondutorActivity.class).setup().get();
        Aparelho.digitar(tela, R.id.et_cpf1, cpf.substring(0, 3));
        Aparelho.digitar(tela, R.id.et_cpf2, cpf.substring(3, 6));
        Aparelho.digitar(tela, R.id.et_cpf3, cpf.substring(6, 9));
        Aparelho.digitar(tela, R.id.et_cpf4, cpf.substring(9));
        Aparelho.clicar(tela, R.id.verificarSituacao);
        return tela;
    }

    /** Types the plate on the vehicle or theft lookup and taps the check button. */
    protected static void consultarPlaca(Activity tela, String letras, String numeros) {
        Aparelho.digitar(tela, R.id.letrasPlaca, letras);
        Aparelho.digitar(tela, R.id.num_placa, numeros);
        Aparelho.clicar(tela, R.id.verificarSituacao);
    }
}
