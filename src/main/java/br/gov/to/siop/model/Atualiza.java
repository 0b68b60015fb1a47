package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * State of the app-update download kept in the atualiza table. A fresh one is "Parado" (no
 * download running), so its situacao can be logged at once.
 */
public class Atualiza implements Serializable {

    int id;
    String situacao = "Parado";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
