package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * A plate or chassis kept in the local search history, with the date of the search.
 */
public class VeiculoBD implements Serializable {

    String param;
    String dataConsulta;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getDataConsulta() {
        return dataConsulta;
    }

    public void setDataConsulta(String dataConsulta) {
        this.dataConsulta = dataConsulta;
    }
}
