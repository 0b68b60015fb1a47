package br.gov.to.siop.util;

public class Validacao {

    // An 11-digit CPF whose two check digits match the first nine digits
    public boolean validarCpf(String cpf) {
        if (!cpf.matches("\\d{11}")) {
            return false;
        }
        return digitoVerificador(cpf, 9) == cpf.charAt(9) - '0'
                && digitoVerificador(cpf, 10) == cpf.charAt(10) - '0';
    }

    // Check digit of the first n digits, weighted n+1 down to 2
    private int digitoVerificador(String cpf, int n) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            soma += (cpf.charAt(i) - '0') * (n + 1 - i);
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
