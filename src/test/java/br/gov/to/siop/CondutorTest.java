/*
 * Runs driver lookups by CPF through the consultation screen and checks the answer screen, the
 * error messages and the local search history kept in the database.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import br.gov.to.siop.activity.ConsultaCondutorActivity;
import br.gov.to.siop.activity.RespostaCondutorActivity;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CondutorTest extends TesteNoAparelho {

    /**
     * Joins the CPF of every history row with no separator, so one stored search reads as that CPF
     * and no search as the empty string.
     */
    private String historico() {
        DBController db = new DBController(app);
        db.open();
        String cpfs = db.buscarCPF().stream().map(c -> c.getCpf()).reduce("", String::concat);
        db.close();
        return cpfs;
    }

    @Test
    public void condutorEncontradoAbreAResposta() throws Exception {
        consultarCpf("52998224725");
        RespostaCondutorActivity resposta = Aparelho.seguir();

        assertEquals("CONDUTOR REGULAR", Aparelho.texto(resposta, R.id.label_nome));
        String dados = Aparelho.textos(resposta.findViewById(R.id.layout_texto));
        // Passing dados as the message prints all the shown text when the check fails.
        assertTrue(dados, dados.contains("JOÃO DA SILVA\n"));
        assertTrue(dados, dados.contains("QUADRA 104 NORTE, RUA NE 5 / 12\n"));
        assertTrue(dados, dados.contains("Pontos\n  7\n"));
        // The search is stored with the CPF already formatted.
        assertEquals("529.982.247-25", historico());
    }

    @Test
    public void cpfInvalidoNaoConsulta() {
        // Same digits as the found driver except the last. For the ten digits 5299822472 the
        // weighted sum is 347, the remainder 6, and 11 − 6 gives a check digit of 5, so this CPF
        // is rejected.
        ConsultaCondutorActivity tela = consultarCpf("52998224726");
        assertEquals("DIGITE UM CPF VÁLIDO!", Aparelho.texto(tela, R.id.msgUsuario));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.msgUsuario).getVisibility());
        assertEquals("", historico());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void cpfDesconhecidoMostraAMensagemDoServico() throws Exception {
        ConsultaCondutorActivity tela = consultarCpf("93541134780");
        Aparelho.esperar(() -> Aparelho.texto(tela, R.id.msgUsuario).equals("CONDUTOR NÃO ENCONTRADO NA BASE DE DADOS."));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // A lookup that finds no driver is still written to the history.
        assertEquals("935.411.347-80", historico());
    }

    @Test
    public void alertaDoSistemaSoComMensagem() {
        Robolectric.buildActivity(ConsultaCondutorActivity.class).setup();
        assertNull(Aparelho.dialogo());

        // Changes the shared service data for this test only; finally restores the entry even when
        // the assertion fails.
        servidor.dados.getAsJsonObject("alertas").addProperty("0", "Base de condutores em manutenção.");
        try {
            Robolectric.buildActivity(ConsultaCondutorActivity.class).setup();
            assertEquals("Base de condutores em manutenção.", Aparelho.dialogo());
        } finally {
            servidor.dados.getAsJsonObject("alertas").addProperty("0", "");
        }
    }
}
