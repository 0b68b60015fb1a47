package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * A service topic (frente de servico) the device can subscribe to for push messages.
 */
public class TopicoGCM implements Serializable {

    int id;
    String descricao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
