/*
 * Pure JUnit checks with no device, covering CPF check-digit validation in Validacao and the
 * plate, CPF and money formatting in Util.
 */
package br.gov.to.siop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.to.siop.util.Util;
import br.gov.to.siop.util.Validacao;

import org.junit.Test;

/** The rules under the lookups and the history: CPF check digits, plate, CPF and money formats. */
public class RegrasTest {

    @Test
    public void validacaoDoCpf() {
        Validacao validacao = new Validacao();
        // Under the standard CPF rule, 529982247 with weights 10..2 sums to 295. 295 mod 11 = 9
        // and 11 - 9 = 2. The second digit, with weights 11..2 over the ten digits, comes from 347
        // mod 11 = 6, giving 5.
        assertTrue(validacao.validarCpf("52998224725"));
        assertTrue(validacao.validarCpf("11144477735"));
        assertFalse("primeiro dígito errado", validacao.validarCpf("52998224735"));
        assertFalse("segundo dígito errado", validacao.validarCpf("52998224726"));
        assertFalse("curto", validacao.validarCpf("5299822472"));
        assertFalse("longo", validacao.validarCpf("529982247250"));
        // Only plain digits are accepted, so formatted input must first pass through
        // cpfSemFormatacao.
        assertFalse("com pontuação", validacao.validarCpf("529.982.247-25"));
        assertFalse("vazio", validacao.validarCpf(""));
    }

    @Test
    public void formatosDePlacaECpf() {
        assertEquals("ABC-1234", Util.placaComFormato("ABC1234"));
        // Formatting is idempotent: an already formatted value comes back unchanged.
        assertEquals("ABC-1234", Util.placaComFormato("ABC-1234"));
        assertEquals("ABC1234", Util.placaSemFormato(Util.placaComFormato("ABC1234")));
        assertEquals("529.982.247-25", Util.cpfComFormatacao("52998224725"));
        assertEquals("529.982.247-25", Util.cpfComFormatacao("529.982.247-25"));
        assertEquals("52998224725", Util.cpfSemFormatacao(Util.cpfComFormatacao("52998224725")));
    }

    @Test
    public void dinheiro() {
        assertEquals("0,00", Util.formatarDoubleEmMoeda(0.0));
        assertEquals("1.234,50", Util.formatarDoubleEmMoeda(1234.5));
        // Values are rounded to two decimals, with dots grouping thousands and a comma before the
        // cents.
        assertEquals("1.234.567,89", Util.formatarDoubleEmMoeda(1234567.891));
        assertEquals("0,10", Util.formatarDoubleEmMoeda(0.1));
    }
}
