/*
 * Robolectric tests that drive the vehicle lookup screens end to end: plate and chassis searches,
 * the input checks, the summary screen's title, lines and colours, the details screen and its link
 * to the owner's driver lookup, the theft-report flow, the opening alert, and the messages shown
 * when the server stops or answers with an empty object. Each test builds its activities with
 * Robolectric, types and clicks through the Aparelho helpers, and reads the activity started next
 * through Aparelho.seguir or the application's shadow. The expected texts depend on the data the
 * inherited test server answers with, for example XYZ9876 being stolen and QQQ0000 unknown. The
 * test that stops the server restarts it in a finally block, so the server is started again even
 * when one of its waits fails.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.to.siop.activity.ConsultaCondutorActivity;
import br.gov.to.siop.activity.ConsultaVeiculoActivity;
import br.gov.to.siop.activity.ConsultaVeiculoChassiActivity;
import br.gov.to.siop.activity.DetalhesVeiculoActivity;
import br.gov.to.siop.activity.InformaRouboActivity;
import br.gov.to.siop.activity.RespostaCondutorActivity;
import br.gov.to.siop.activity.RespostaVeiculoActivity;
import br.gov.to.siop.argus.R;
import br.gov.to.siop.model.ThreadConsultaVeiculo;
import br.gov.to.siop.model.VeiculoPrevio;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VeiculoTest extends TesteNoAparelho {

    /**
     * Builds and sets up a fresh plate screen, then hands it to the inherited overload of the same
     * name, which takes a screen that already exists (the theft screen uses it too). The screen is
     * returned so callers can wait on its message field.
     */
    private ConsultaVeiculoActivity consultarPlaca(String letras, String numeros) {
        ConsultaVeiculoActivity tela = Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup().get();
        consultarPlaca(tela, letras, numeros);
        return tela;
    }

    @Test
    public void placaEncontradaMostraOResumo() throws Exception {
        consultarPlaca("XYZ", "9876");
        // The lookup opens RespostaVeiculoActivity, and seguir returns that started screen so its
        // intent and views can be checked.
        RespostaVeiculoActivity resposta = Aparelho.seguir();

        // The origin extra records how the summary was reached: "placa" here, "chassi" for chassis
        // searches and "roubFurt" from the theft screen, as the other tests assert.
        assertEquals("placa", resposta.getIntent().getStringExtra("origem"));
        assertEquals("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA SIOP", Aparelho.texto(resposta, R.id.tv_titulo));
        // The expected text puts each label on its own line with its value on the next, indented
        // by two spaces, so each contains check also fixes the order of the label and value pairs.
        String dados = Aparelho.textos(resposta.findViewById(R.id.layout_textov));
        assertTrue(dados, dados.contains("Placa:\n  XYZ9876\nMarca:\n  FIAT/UNO MILLE\nCor:\n  PRATA\n"));
        assertTrue(dados, dados.contains("Impedimento:\n  ROUBO OU FURTO\n"));
        // The amount is in Brazilian format, with a dot for thousands and a comma for decimals, so
        // 1234.5 reads "R$ 1.234,50".
        assertTrue(dados, dados.contains("Total de Débitos (Restritivos):\n  R$ 1.234,50\n"));
        // Details stay available after a plate search; after a search from the theft screen they
        // are hidden.
        assertEquals(View.VISIBLE, resposta.findViewById(R.id.maisDetalhes).getVisibility());
    }

    @Test
    public void placaDesconhecidaMostraAMensagemDoServico() throws Exception {
        ConsultaVeiculoActivity tela = consultarPlaca("QQQ", "0000");
        // The answer arrives asynchronously, so the test polls the message field instead of
        // reading it at once.
        Aparelho.esperar(() -> Aparelho.texto(tela, R.id.msgUsuario).equals("VEÍCULO NÃO ENCONTRADO NA BASE DE DADOS."));
        // An empty queue of started activities proves that an unknown plate opens no summary
        // screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void validacaoDaPlacaEDoChassi() {
        // "AB" has only two letters, so the letters check fails before the numbers are looked at.
        // This check gives its message without a wait.
        ConsultaVeiculoActivity tela = consultarPlaca("AB", "1234");
        assertEquals("DIGITE AS LETRAS DA PLACA", Aparelho.texto(tela, R.id.msgUsuario));
        Aparelho.digitar(tela, R.id.letrasPlaca, "ABC");
        // Three digits pass the letters check and fail the numbers check.
        Aparelho.digitar(tela, R.id.num_placa, "123");
        Aparelho.clicar(tela, R.id.verificarSituacao);
        assertEquals("DIGITE OS NÚMEROS DA PLACA", Aparelho.texto(tela, R.id.msgUsuario));
        // The chassis option hides the plate row, so the empty chassis field is what gets checked.
        Aparelho.clicar(tela, R.id.chassi);
        Aparelho.clicar(tela, R.id.verificarSituacao);
        assertEquals("DIGITE O CHASSI", Aparelho.texto(tela, R.id.msgUsuario));

        ConsultaVeiculoChassiActivity chassi = Robolectric.buildActivity(ConsultaVeiculoChassiActivity.class).setup().get();
        Aparelho.clicar(chassi, R.id.verificarSituacao);
        assertEquals("DIGITE O CHASSI", Aparelho.texto(chassi, R.id.msgUsuario));
        // None of the failed checks on either screen may start another activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void consultaPorChassiNasDuasTelas() throws Exception {
        ConsultaVeiculoActivity tela = Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup().get();
        Aparelho.clicar(tela, R.id.chassi);
        assertEquals(View.GONE, tela.findViewById(R.id.linear_placa).getVisibility());
        // A 17-character chassis typed into the main screen's chassis field.
        Aparelho.digitar(tela, R.id.chassi_campo, "9BWZZZ377VT004251");
        Aparelho.clicar(tela, R.id.verificarSituacao);
        RespostaVeiculoActivity resposta = Aparelho.seguir();
        assertEquals("chassi", resposta.getIntent().getStringExtra("origem"));
        assertEquals("VEÍCULO REGULAR", Aparelho.texto(resposta, R.id.tv_titulo));

        ConsultaVeiculoChassiActivity chassi = Robolectric.buildActivity(ConsultaVeiculoChassiActivity.class).setup().get();
        Aparelho.digitar(chassi, R.id.chassi, "93YBB1234RJ765432");
        Aparelho.clicar(chassi, R.id.verificarSituacao);
        resposta = Aparelho.seguir();
        assertEquals("chassi", resposta.getIntent().getStringExtra("origem"));
        // This chassis resolves to plate MNO4567, which appears as an indented value line.
        assertTrue(Aparelho.textos(resposta.findViewById(R.id.layout_textov)).contains("  MNO4567\n"));
        // Back from a summary reached through the chassis screen starts that chassis screen again,
        // checked as the next started activity.
        resposta.onBackPressed();
        assertEquals(ConsultaVeiculoChassiActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detalhesEProprietario() throws Exception {
        consultarPlaca("XYZ", "9876");
        RespostaVeiculoActivity resposta = Aparelho.seguir();
        Aparelho.clicar(resposta, R.id.maisDetalhes);
        DetalhesVeiculoActivity detalhes = Aparelho.seguir();

        assertEquals("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA SIOP", Aparelho.texto(detalhes, R.id.tv_tituloD));
        String dados = Aparelho.textos(detalhes.findViewById(R.id.layout_textovD));
        // The details list starts with brand, colour and "Placa / UF", unlike the summary, which
        // starts with the plate.
        assertTrue(dados, dados.startsWith("Marca:\n  FIAT/UNO MILLE\nCor:\n  PRATA\nPlaca / UF:\n  XYZ9876 / TO\n"));
        assertTrue(dados, dados.contains("Chassi:\n  9BD15822AA1234567\nRenavam:\n  00987654321\n"));
        // A due date with no value is shown as "---".
        assertTrue(dados, dados.contains("Data de Vencimento:\n  ---\n"));
        assertTrue(dados, dados.contains("Débito de IPVA:\n  R$ 1.035,59\n"));
        // The details total (R$ 1.439,82) is not the restrictive total shown on the summary (R$
        // 1.234,50) for the same plate.
        assertTrue(dados, dados.contains("Total de Débitos:\n  R$ 1.439,82\n"));

        ViewGroup linhas = detalhes.findViewById(R.id.layout_textovD);
        View proprietario = null;
        // Finds the owner's line by its text. If no line matches, proprietario stays null and
        // performClick fails the test with a NullPointerException.
        for (int i = 0; i < linhas.getChildCount(); i++) {
            if (((TextView) linhas.getChildAt(i)).getText().toString().contains("MARIA SOUZA")) {
                proprietario = linhas.getChildAt(i);
            }
        }
        // Clicking the owner's line opens the driver lookup already filled in.
        proprietario.performClick();
        ConsultaCondutorActivity condutor = Aparelho.seguir();
        assertEquals("111", Aparelho.texto(condutor, R.id.et_cpf1));
        // The driver screen goes on to its answer without any click from the test.
        RespostaCondutorActivity respostaCondutor = Aparelho.seguir();
        assertEquals("CONDUTOR IRREGULAR - CNH VENCIDA", Aparelho.texto(respostaCondutor, R.id.label_nome));
    }

    /**
     * Brand and colour are fixed; only the plate, the restriction text, the debit and the two
     * codes vary between cases.
     */
    private static VeiculoPrevio veiculo(String placa, String restricao, double debito, int fst, int rft) {
        VeiculoPrevio veiculo = new VeiculoPrevio();
        veiculo.setPlc(placa);
        veiculo.setMrc("VW/GOL 1.0");
        veiculo.setCor("BRANCA");
        veiculo.setRes(restricao);
        veiculo.setDbt(debito);
        veiculo.setFst(fst);
        veiculo.setRft(rft);
        return veiculo;
    }

    @Test
    public void regrasDoTitulo() {
        // {fst, rft, título}: rft, quando há, prevalece sobre fst
        Object[][] casos = {
            {0, 0, "VEÍCULO REGULAR"}, {1, 0, "VEÍCULO COM DÉBITOS RESTRITIVOS"},
            {2, 0, "VEÍCULO COM RESTRIÇÃO"}, {3, 0, "VEÍCULO COM DÉBITOS E RESTRIÇÃO"},
            {4, 0, "VEÍCULO DE OUTRO ESTADO - COM RESTRIÇÃO"}, {5, 0, "VEÍCULO DE OUTRO ESTADO - SEM RESTRIÇÃO"},
            {3, 1, "VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA DETRAN"},
            {0, 2, "VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA SIOP"},
            {1, 3, "VEÍCULO SUSPEITO DE ROUBO OU FURTO - INFORMADO VIA SIOP"},
        };
        // Each case builds a fresh summary screen from an Intent that carries the vehicle
        // directly, so the title rules are tested without the server. With {1, 3}, fst 1 alone
        // would give restrictive debits, but rft 3 makes the title "suspected theft, informed via
        // SIOP".
        for (Object[] caso : casos) {
            // The boxed Integer cells are cast and unboxed to int. The restriction is empty and
            // the debit zero, so only the codes change the title.
            VeiculoPrevio veiculo = veiculo("ABC1234", "", 0.0, (Integer) caso[0], (Integer) caso[1]);
            Intent it = new Intent().putExtra("veiculo", veiculo).putExtra("origem", "placa");
            RespostaVeiculoActivity tela = Robolectric.buildActivity(RespostaVeiculoActivity.class, it).setup().get();
            assertEquals(caso[2], Aparelho.texto(tela, R.id.tv_titulo));
        }
    }

    @Test
    public void regrasDasLinhasDeRestricaoEDebito() {
        // fst 2 with a restriction text and a debit of 10.0, giving the title "VEÍCULO COM
        // RESTRIÇÃO".
        VeiculoPrevio veiculo = veiculo("MNO4567", "ALIENAÇÃO FIDUCIÁRIA", 10.0, 2, 0);
        Intent it = new Intent().putExtra("veiculo", veiculo).putExtra("origem", "placa");
        RespostaVeiculoActivity tela = Robolectric.buildActivity(RespostaVeiculoActivity.class, it).setup().get();
        ViewGroup linhas = tela.findViewById(R.id.layout_textov);
        String dados = Aparelho.textos(linhas);
        assertTrue(dados, dados.contains("Restrição:\n  ALIENAÇÃO FIDUCIÁRIA\n"));
        // For this case the restriction is labelled "Restrição", while the stolen plate's summary
        // uses "Impedimento".
        assertTrue(dados, !dados.contains("Impedimento:"));
        // The debit value is the layout's last child, so the test reads it by position.
        TextView debito = (TextView) linhas.getChildAt(linhas.getChildCount() - 1);
        // 10.0 is shown as "R$ 10,00" after the two-space indent used by all value lines.
        assertEquals("  R$ 10,00", debito.getText().toString());
        assertEquals(Color.RED, debito.getCurrentTextColor());
        // The title background for fst 2 is a plain ColorDrawable in yellow, which the cast relies
        // on.
        assertEquals(Color.YELLOW, ((ColorDrawable) tela.findViewById(R.id.tv_titulo).getBackground()).getColor());
    }

    @Test
    public void rouboConsultaSemDetalhesEVolta() throws Exception {
        InformaRouboActivity roubo = Robolectric.buildActivity(InformaRouboActivity.class).setup().get();
        // The theft screen takes the plate through the same inherited overload as the plate
        // screen.
        consultarPlaca(roubo, "MNO", "4567");
        RespostaVeiculoActivity resposta = Aparelho.seguir();

        assertEquals("roubFurt", resposta.getIntent().getStringExtra("origem"));
        assertEquals("VEÍCULO SUSPEITO DE ROUBO OU FURTO - INFORMADO VIA SIOP", Aparelho.texto(resposta, R.id.tv_titulo));
        assertEquals(View.GONE, resposta.findViewById(R.id.maisDetalhes).getVisibility());
        // The theft flow's back button starts InformaRouboActivity again, read as the next started
        // activity.
        Aparelho.clicar(resposta, R.id.voltar_respostaV);
        assertEquals(InformaRouboActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertaDoSistemaAoAbrir() {
        // Setting up the screen is enough to ask the server for the alert and show it in a dialog.
        Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup();
        assertEquals("Consultas de veículos de outros estados podem demorar hoje.", Aparelho.dialogo());
    }

    @Test
    public void semServidorTentaTresVezesEAvisa() throws Exception {
        // Earlier searches on the same screens left the service's message
        String naoEncontrado = "VEÍCULO NÃO ENCONTRADO NA BASE DE DADOS.";
        // The three screens first search while the server is up, so their fields already hold a
        // plate, a CPF and a chassis to send again, and their message fields hold a text that
        // later changes.
        ConsultaVeiculoActivity tela = consultarPlaca("QQQ", "0000");
        Aparelho.esperar(() -> Aparelho.texto(tela, R.id.msgUsuario).equals(naoEncontrado));
        ConsultaCondutorActivity condutor = consultarCpf("93541134780");
        Aparelho.esperar(() -> Aparelho.texto(condutor, R.id.msgUsuario).startsWith("CONDUTOR NÃO ENCONTRADO"));
        ConsultaVeiculoChassiActivity chassi = Robolectric.buildActivity(ConsultaVeiculoChassiActivity.class).setup().get();
        Aparelho.digitar(chassi, R.id.chassi, "9BWZZZ000");
        Aparelho.clicar(chassi, R.id.verificarSituacao);
        Aparelho.esperar(() -> Aparelho.texto(chassi, R.id.msgUsuario).equals(naoEncontrado));

        // From here every request fails. The finally block restarts the server so later tests find
        // it running even if a wait times out.
        Aparelho.pararServidor();
        try {
            consultarPlaca(tela, "ABC", "1234");
            Aparelho.esperar(() -> Aparelho.texto(tela, R.id.msgUsuario).equals("PROBLEMAS NA CONEXÃO"));
            // The driver screen is clicked without typing, so it resends the CPF entered earlier.
            Aparelho.clicar(condutor, R.id.verificarSituacao);
            Aparelho.esperar(() -> Aparelho.texto(condutor, R.id.msgUsuario).equals("PROBLEMAS NA CONEXÃO"));
            Aparelho.clicar(chassi, R.id.verificarSituacao);
            // The chassis screen reports a server failure as "SIOP INDISPONÍVEL", not "PROBLEMAS
            // NA CONEXÃO" as the other two screens do.
            Aparelho.esperar(() -> Aparelho.texto(chassi, R.id.msgUsuario).equals("SIOP INDISPONÍVEL"));
        } finally {
            Aparelho.retomarServidor();
        }
        // No failed lookup opens a summary or driver screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void respostaSemPlacaNemMensagemETentadaDeNovo() throws Exception {
        // The fixed answers, keyed by service path, make the server return an empty object, with
        // neither plate nor message, for vehicle and driver lookups.
        servidor.respostasFixas.put("ConsultaVeiculoCondutor/consultarVeiculo/", "{}");
        servidor.respostasFixas.put("ConsultaVeiculoCondutor/consultarCondutor/", "{}");
        ConsultaVeiculoActivity tela = consultarPlaca("ABC", "1234");
        // The plate screen, the theft screen and the driver screen each treat that empty answer as
        // a connection problem.
        Aparelho.esperar(() -> Aparelho.texto(tela, R.id.msgUsuario).equals("PROBLEMAS NA CONEXÃO"));
        InformaRouboActivity roubo = Robolectric.buildActivity(InformaRouboActivity.class).setup().get();
        consultarPlaca(roubo, "ABC", "1234");
        Aparelho.esperar(() -> Aparelho.texto(roubo, R.id.msgUsuario).equals("PROBLEMAS NA CONEXÃO"));
        ConsultaCondutorActivity condutor = consultarCpf("52998224725");
        Aparelho.esperar(() -> Aparelho.texto(condutor, R.id.msgUsuario).equals("PROBLEMAS NA CONEXÃO"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void contadorNaTelaParaAoSerInterrompido() throws Exception {
        ConsultaVeiculoActivity tela = Robolectric.buildActivity(ConsultaVeiculoActivity.class).setup().get();
        TextView contador = tela.findViewById(R.id.msgUsuario);
        // The counter thread writes into the screen's message field. The test waits until it reads
        // "2", then interrupts it.
        Thread linha = new Thread(new ThreadConsultaVeiculo(contador));
        linha.start();
        Aparelho.esperar(() -> contador.getText().toString().equals("2"));
        linha.interrupt();
        // join waits at most 2000 ms, so a counter that ignores the interrupt fails the isAlive
        // check instead of hanging the test.
        linha.join(2000);
        assertFalse(linha.isAlive());
    }
}
