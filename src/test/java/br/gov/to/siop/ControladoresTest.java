/*
 * Checks that plates looked up through either controller are recorded per IMEI and can be listed
 * back by either one.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;

import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.controller.HomologacaoAparelhoController;
import br.gov.to.siop.model.ConsultaVeiculo;

import java.util.List;

import org.junit.Test;

public class ControladoresTest extends TesteNoAparelho {

    /**
     * Builds a lookup carrying only the device IMEI and the plate; list queries pass a null plate
     * because only the IMEI selects the rows.
     */
    private static ConsultaVeiculo consulta(String imei, String placa) {
        ConsultaVeiculo consulta = new ConsultaVeiculo();
        consulta.setIme(imei);
        consulta.setPlc(placa);
        return consulta;
    }

    @Test
    public void placasConsultadasPeloAparelho() throws Exception {
        String imei = "359000000000777";
        new ConsultaVeiculoCondutor().consultarVeiculo(consulta(imei, "ABC1234"), 10);
        new HomologacaoAparelhoController().consultarVeiculo(consulta(imei, "QQQ0000"), 10);

        // The expected order shows the latest lookup comes first: QQQ0000 was queried after
        // ABC1234, through the other controller.
        assertEquals(List.of("QQQ0000", "ABC1234"), new ConsultaVeiculoCondutor().consultarListaPlacas(consulta(imei, null)));
        assertEquals(List.of("QQQ0000", "ABC1234"), new HomologacaoAparelhoController().consultarListaPlacas(consulta(imei, null)));
        // An IMEI with no lookups gets an empty list rather than null.
        assertEquals(List.of(), new ConsultaVeiculoCondutor().consultarListaPlacas(consulta("359000000000778", null)));
    }
}
