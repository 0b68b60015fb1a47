/*
 * Driver lookup request with setters only, so its fields are read only when the object is
 * serialized to JSON.
 */
package br.gov.to.siop.model;

/**
 * Driver query sent to the web service as JSON.
 */
public class ConsultaCondutor {

    String cpf;
    String ime;
    String pwd;
    /**
     * Stays 0.0 when no position was set.
     */
    double lat;
    double lon;
    String tkn;

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTkn(String tkn) {
        this.tkn = tkn;
    }
}
