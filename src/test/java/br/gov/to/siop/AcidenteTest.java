/*
 * Drives the accident report screen under Robolectric. Plates are added through the two plate
 * fields and the add button, and are removed after a confirmation dialog. The victim and severity
 * controls are checked, and an incomplete plate must be refused.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import br.gov.to.siop.activity.InformaAcidenteActivity;
import br.gov.to.siop.argus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AcidenteTest extends TesteNoAparelho {

    /**
     * Types the letters and the digits into their separate fields, then taps add, as a user would.
     */
    private void adicionar(InformaAcidenteActivity tela, String letras, String numeros) {
        Aparelho.digitar(tela, R.id.letrasPlacaA, letras);
        Aparelho.digitar(tela, R.id.num_placaA, numeros);
        Aparelho.clicar(tela, R.id.btn_add);
    }

    @Test
    public void placasVitimasEGravidade() {
        InformaAcidenteActivity tela = Robolectric.buildActivity(InformaAcidenteActivity.class).setup().get();
        assertEquals(View.GONE, tela.findViewById(R.id.layout_lista).getVisibility());
        adicionar(tela, "ABC", "1234");
        adicionar(tela, "XYZ", "9876");
        ViewGroup lista = tela.findViewById(R.id.area_lista);
        // Each row's text comes out on its own line, in the order the plates were added.
        assertEquals("ABC - 1234\nXYZ - 9876\n", Aparelho.textos(lista));
        assertEquals("2 Veículo(s) envolvido(s) no acidente!", Aparelho.texto(tela, R.id.text));

        // Tapping a row asks before deleting it; the first tap is answered no, the second yes.
        lista.getChildAt(0).performClick();
        assertEquals("Deseja realmente apagar esta placa?", Aparelho.dialogo());
        Aparelho.responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, lista.getChildCount());
        lista.getChildAt(0).performClick();
        Aparelho.responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // Only the first row, ABC, was removed, and the counter text follows the list.
        assertEquals("XYZ - 9876\n", Aparelho.textos(lista));
        assertEquals("1 Veículo(s) envolvido(s) no acidente!", Aparelho.texto(tela, R.id.text));

        RadioButton sim = tela.findViewById(R.id.rd_vtSim);
        sim.performClick();
        assertTrue(sim.isChecked());
        // Choosing yes clears no, so the two buttons behave as one group.
        assertFalse(((RadioButton) tela.findViewById(R.id.rd_vtNao)).isChecked());
        Spinner gravidade = tela.findViewById(R.id.lista_gravidade);
        assertEquals(3, gravidade.getCount());
        assertEquals("Leve", gravidade.getSelectedItem());
    }

    @Test
    public void placaIncompletaNaoEntra() {
        InformaAcidenteActivity tela = Robolectric.buildActivity(InformaAcidenteActivity.class).setup().get();
        // Only two digits in the number field, so the plate is refused with a message and no row
        // is added.
        adicionar(tela, "ABC", "12");
        assertEquals("DIGITE OS NÚMEROS DA PLACA", Aparelho.texto(tela, R.id.msgUsuario));
        assertEquals(0, ((ViewGroup) tela.findViewById(R.id.area_lista)).getChildCount());
    }
}
