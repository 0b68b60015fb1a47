package br.gov.to.siop.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats plates, CPFs and amounts for display, undoes the plate and CPF formats, and orders
 * version numbers.
 */
public class Util {

    // "ABC1234" -> "ABC-1234"; an already formatted plate is left as it is
    public static String placaComFormato(String placa) {
        String semFormato = placaSemFormato(placa);
        if (semFormato.length() != 7) {
            return placa;
        }
        return semFormato.substring(0, 3) + "-" + semFormato.substring(3);
    }

    public static String placaSemFormato(String placa) {
        return placa.replace("-", "");
    }

    // "12345678909" -> "123.456.789-09"; an already formatted CPF is left as it is
    public static String cpfComFormatacao(String cpf) {
        String semFormato = cpfSemFormatacao(cpf);
        if (semFormato.length() != 11) {
            return cpf;
        }
        return semFormato.substring(0, 3) + "." + semFormato.substring(3, 6) + "."
                + semFormato.substring(6, 9) + "-" + semFormato.substring(9);
    }

    public static String cpfSemFormatacao(String cpf) {
        return cpf.replaceAll("[.-]", "");
    }

    // 1234.5 -> "1.234,50"
    public static String formatarDoubleEmMoeda(Double valor) {
        DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        return formato.format(valor);
    }

    // Compares dotted version numbers part by part, so "1.10" is newer than "1.9"; a missing part
    // counts as 0, and what is not a digit (a trailing newline, say) is left out
    public static int compararVersoes(String versao, String outra) {
        String[] partes = versao.split("\\."), outras = outra.split("\\.");
        for (int i = 0; i < Math.max(partes.length, outras.length); i++) {
            int diferenca = Long.compare(numeroDaParte(partes, i), numeroDaParte(outras, i));
            if (diferenca != 0) {
                return diferenca;
            }
        }
        return 0;
    }

    private static long numeroDaParte(String[] partes, int i) {
        return i < partes.length ? Long.parseLong("0" + partes[i].replaceAll("\\D", "")) : 0;
    }
}
