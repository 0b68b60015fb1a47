package br.gov.to.siop.model;

/**
 * Registration sent to the web service: the officer's matricula and the device IMEI.
 */
public class Usuario {

    String mat;
    String ime;

    public void setMat(String mat) {
        this.mat = mat;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }
}
