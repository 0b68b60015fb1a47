package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * Push notification: fetched from the web service by id (corpo is its HTML body) and kept in the
 * local notificacoes table. flagStatus: 2 confirmed, 3 suspect, 4 recovered, 5 cancelled.
 */
public class Notificacao implements Serializable {

    int id;
    String titulo;
    String dataConsulta;
    int flagStatus;
    String corpo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDataConsulta() {
        return dataConsulta;
    }

    public void setDataConsulta(String dataConsulta) {
        this.dataConsulta = dataConsulta;
    }

    public int getFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(int flagStatus) {
        this.flagStatus = flagStatus;
    }

    public String getCorpo() {
        return corpo;
    }
}
