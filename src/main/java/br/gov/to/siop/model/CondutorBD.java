package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * A CPF kept in the local search history, with the date of the search.
 */
public class CondutorBD implements Serializable {

    String cpf;
    String dataConsulta;

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getDataConsulta() {
        return dataConsulta;
    }

    public void setDataConsulta(String dataConsulta) {
        this.dataConsulta = dataConsulta;
    }
}
