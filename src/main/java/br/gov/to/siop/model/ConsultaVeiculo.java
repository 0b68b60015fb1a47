package br.gov.to.siop.model;

/**
 * Vehicle query sent to the web service as JSON, by plate (plc) or by chassis (chs).
 */
public class ConsultaVeiculo {

    String plc;
    String chs;
    String ime;
    String pwd;
    double lat;
    double lon;
    String tkn;

    public void setPlc(String plc) {
        this.plc = plc;
    }

    public void setChs(String chs) {
        this.chs = chs;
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
