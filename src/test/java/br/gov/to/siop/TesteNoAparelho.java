package br.gov.to.siop;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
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
    }
}
