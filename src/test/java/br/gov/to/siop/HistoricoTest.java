/*
 * Exercises the local history that DBController keeps for plate, CPF and chassis lookups, and that
 * ExibeHistoricoActivity lists and can clear. It also checks the topic, notification and
 * update-status tables. Some tests go through the screens; others call DBController directly,
 * always between open and close.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;

import br.gov.to.siop.activity.ConsultaCondutorActivity;
import br.gov.to.siop.activity.ConsultaVeiculoActivity;
import br.gov.to.siop.activity.ExibeHistoricoActivity;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.CondutorBD;
import br.gov.to.siop.model.Notificacao;
import br.gov.to.siop.model.VeiculoBD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class HistoricoTest extends TesteNoAparelho {

    @Test
    public void historicoDePlacasReabreAConsultaEApaga() throws Exception {
        ConsultaVeiculoActivity consulta = Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup().get();
        // ABC1234 is looked up twice so that duplicate lookups are present in the history.
        for (String placa : new String[] {"ABC1234", "XYZ9876", "ABC1234"}) {
            // Each plate is split into its 3 letters and 4 digits, matching the two input fields.
            consultarPlaca(consulta, placa.substring(0, 3), placa.substring(3));
            Aparelho.esperar(Aparelho::pediuActivity);
            // Each lookup starts a result screen; its Intent is consumed here so that the next one
            // recorded is the history screen.
            shadowOf(app).getNextStartedActivity();
        }
        Aparelho.clicar(consulta, R.id.listaPlacas);
        ExibeHistoricoActivity historico = Aparelho.seguir();

        ViewGroup lista = historico.findViewById(R.id.linear_all);
        // Three lookups of two distinct plates give two rows, each shown with the hyphenated
        // format.
        assertEquals(2, lista.getChildCount());
        String textos = Aparelho.textos(lista);
        assertTrue(textos, textos.contains("ABC-1234") && textos.contains("XYZ-9876"));

        // The row order is not asserted, so the XYZ row is found by its text.
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (Aparelho.textos(lista.getChildAt(i)).contains("XYZ-9876")) {
                lista.getChildAt(i).performClick();
            }
        }
        // Tapping a row reopens the vehicle lookup with the plate split back into its letter and
        // digit fields.
        ConsultaVeiculoActivity reaberta = Aparelho.seguir();
        assertEquals("XYZ", Aparelho.texto(reaberta, R.id.letrasPlaca));
        assertEquals("9876", Aparelho.texto(reaberta, R.id.num_placa));

        // The menu item is delivered straight to the activity through a RoboMenuItem.
        historico.onOptionsItemSelected(new RoboMenuItem(R.id.action_limpar_historico));
        assertEquals("Deseja realmente apagar este histórico de consulta?", Aparelho.dialogo());
        Aparelho.responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // The count is of stored rows, 3, not of the 2 rows shown, so duplicates stay in the table
        // and are merged only when read.
        assertEquals("3 Registro(s) Apagado(s)!", ShadowToast.getTextOfLatestToast());
        DBController db = new DBController(app);
        db.open();
        assertTrue(db.buscarPlacas().isEmpty());
        db.close();
    }

    @Test
    public void historicoDeCpfEChassiReabremSuasTelas() throws Exception {
        CondutorBD cpf = new CondutorBD();
        cpf.setCpf("52998224725");
        cpf.setDataConsulta("01/12/2026 - 10:00h");
        DBController db = new DBController(app);
        db.open();
        db.novoCPF(cpf);
        db.close();
        ConsultaCondutorActivity condutor = Robolectric.buildActivity(ConsultaCondutorActivity.class).setup().get();
        Aparelho.clicar(condutor, R.id.listaCPF);
        ExibeHistoricoActivity historico = Aparelho.seguir();
        ViewGroup lista = historico.findViewById(R.id.linear_all);
        // The CPF is stored as plain digits and listed with its punctuation.
        assertTrue(Aparelho.textos(lista).contains("529.982.247-25"));
        lista.getChildAt(0).performClick();
        ConsultaCondutorActivity reaberta = Aparelho.seguir();
        // The reopened screen splits the 11 digits 3/3/3/2 across its four fields, with no
        // punctuation.
        assertEquals("529982247" + "25", Aparelho.texto(reaberta, R.id.et_cpf1) + Aparelho.texto(reaberta, R.id.et_cpf2)
                + Aparelho.texto(reaberta, R.id.et_cpf3) + Aparelho.texto(reaberta, R.id.et_cpf4));

        ConsultaVeiculoActivity veiculo = Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup().get();
        veiculo.salvarChassiPesquisado("9BWZZZ377VT004251");
        // Selecting the chassis option makes the history button list chassis lookups instead of
        // plates.
        Aparelho.clicar(veiculo, R.id.chassi);
        Aparelho.clicar(veiculo, R.id.listaPlacas);
        historico = Aparelho.seguir();
        ((ViewGroup) historico.findViewById(R.id.linear_all)).getChildAt(0).performClick();
        ConsultaVeiculoActivity chassi = Aparelho.seguir();
        assertEquals("9BWZZZ377VT004251", Aparelho.texto(chassi, R.id.chassi_campo));
        // Reopening from a chassis entry restores the chassis mode as well as the text.
        assertTrue(((android.widget.RadioButton) chassi.findViewById(R.id.chassi)).isChecked());
    }

    /**
     * With no stored lookups, the history button only shows a toast and starts no screen.
     */
    @Test
    public void historicoVazioSoAvisa() {
        ConsultaCondutorActivity condutor = Robolectric.buildActivity(ConsultaCondutorActivity.class).setup().get();
        Aparelho.clicar(condutor, R.id.listaCPF);
        assertEquals("Não há registro de pesquisas!", ShadowToast.getTextOfLatestToast());
        assertFalse(Aparelho.pediuActivity());
    }

    private static VeiculoBD veiculo(String param, String data) {
        VeiculoBD veiculo = new VeiculoBD();
        veiculo.setParam(param);
        veiculo.setDataConsulta(data);
        return veiculo;
    }

    /**
     * Writes rows directly to show that each read returns one entry per value, carrying its latest
     * date, while the delete methods count every stored row.
     */
    @Test
    public void ultimaConsultaDeCadaValor() {
        DBController db = new DBController(app);
        db.open();
        db.novaPlaca(veiculo("ABC1234", "d1"));
        db.novaPlaca(veiculo("XYZ9876", "d2"));
        db.novaPlaca(veiculo("ABC1234", "d3"));
        db.novoChassi(veiculo("9BW1", "c1"));
        db.novoChassi(veiculo("9BW1", "c2"));
        for (String data : new String[] {"p1", "p2"}) {
            CondutorBD cpf = new CondutorBD();
            cpf.setCpf("52998224725");
            cpf.setDataConsulta(data);
            db.novoCPF(cpf);
        }
        // An empty CondutorBD is stored too; buscarCPF leaves it out (size 1), but
        // deleteCPFHistorico counts it (3 = two real rows + this one).
        db.novoCPF(new CondutorBD());

        Map<String, String> placas = new HashMap<>();
        for (VeiculoBD v : db.buscarPlacas()) {
            placas.put(v.getParam(), v.getDataConsulta());
        }
        // For example, ABC1234 saved with d1 and then d3 reads back as a single ABC-1234 entry
        // with d3.
        assertEquals(Map.of("ABC-1234", "d3", "XYZ-9876", "d2"), placas);
        ArrayList<VeiculoBD> chassis = db.buscarChassi();
        assertEquals(1, chassis.size());
        assertEquals("9BW1", chassis.get(0).getParam());
        assertEquals("c2", chassis.get(0).getDataConsulta());
        ArrayList<CondutorBD> cpfs = db.buscarCPF();
        assertEquals(1, cpfs.size());
        assertEquals("529.982.247-25", cpfs.get(0).getCpf());
        assertEquals("p2", cpfs.get(0).getDataConsulta());
        // buscarPlacaConsulta takes the unformatted plate and returns the formatted plate followed
        // by its latest date.
        assertEquals(List.of("ABC-1234", "d3"), db.buscarPlacaConsulta("ABC1234"));

        // The counts are raw rows: 3 plates, 2 chassis, 3 CPFs. A second delete finds nothing and
        // returns 0.
        assertEquals(3, db.deletePlacaHistorico());
        assertEquals(2, db.deleteChassiHistorico());
        assertEquals(3, db.deleteCPFHistorico());
        assertEquals(0, db.deleteCPFHistorico());
        db.close();
    }

    @Test
    public void topicosENotificacoesLocais() {
        DBController db = new DBController(app);
        db.open();
        db.novoTopico(2);
        db.novoTopico(5);
        assertEquals(java.util.List.of(2, 5), db.mostraListaTopicos());
        // removeTopico reports whether a row was removed, so removing the same topic twice gives
        // true and then false.
        assertTrue(db.removeTopico(2));
        assertFalse(db.removeTopico(2));
        assertEquals(java.util.List.of(5), db.mostraListaTopicos());

        for (int id : new int[] {7, 8}) {
            Notificacao notificacao = new Notificacao();
            notificacao.setId(id);
            notificacao.setTitulo("título " + id);
            notificacao.setDataConsulta("hoje");
            // id - 5 gives flag statuses 2 and 3, so each notification can be told apart by its
            // status.
            notificacao.setFlagStatus(id - 5);
            db.novaNotificacao(notificacao);
        }
        ArrayList<Notificacao> notificacoes = db.buscarNotificacoes();
        // They come back in reverse of insertion: 8, then 7.
        assertEquals(8, notificacoes.get(0).getId());
        assertEquals(3, notificacoes.get(0).getFlagStatus());
        assertEquals(7, notificacoes.get(1).getId());
        assertTrue(db.verificaNotificacao(7));
        assertFalse(db.verificaNotificacao(9));
        assertEquals("título 8", db.buscarTitulo(8));
        // An unknown id yields an empty title rather than null.
        assertEquals("", db.buscarTitulo(9));

        // With no status stored yet, the update state reads "Parado"; InsereStatusVersao replaces
        // it.
        assertEquals("Parado", db.buscarAtualizacaoEmAndamento().getSituacao());
        db.InsereStatusVersao("Baixando");
        assertEquals("Baixando", db.buscarAtualizacaoEmAndamento().getSituacao());
        db.close();
    }
}
