/*
 * Read-only result of a driver lookup with no setters, so its fields are filled from the web
 * service's JSON by name, and renaming one breaks that match.
 */
package br.gov.to.siop.model;

import java.io.Serializable;

/**
 * Driver returned by the web service's consultarCondutor; field names are the JSON names.
 * flagStatus: 0 regular, 1 expired licence, -1 failed lookup (cpf then stays null and msgRetorno
 * carries the service's message).
 */
public class Condutor implements Serializable {

    String cpf;
    String nome;
    String rg;
    String dataNascimento;
    String nomeMae;
    String sexo;
    String municipioNascimento;
    String ufNascimento;
    String numeroCNH;
    String ufHabilitacaoAtual;
    /**
     * Dates such as validadeCNH and dataNascimento are kept as the text received; nothing here
     * parses them.
     */
    String validadeCNH;
    String categoria;
    /**
     * The address comes in six separate parts, street through CEP; any single address line has to
     * be joined by the caller.
     */
    String logradouroEndereco;
    String numeroCasaEndereco;
    String complementoEndereco;
    String bairroEndereco;
    String municipioEndereco;
    String cepEndereco;
    String observacoes;
    /**
     * Pontos is a String, so any arithmetic on it needs parsing first.
     */
    String pontos;
    /**
     * Integer rather than int, so a reply without flagStatus leaves it null instead of 0.
     */
    Integer flagStatus;
    String msgRetorno;

    public String getCpf() {
        return cpf;
    }

    public String getNome() {
        return nome;
    }

    public String getRg() {
        return rg;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public String getNomeMae() {
        return nomeMae;
    }

    public String getSexo() {
        return sexo;
    }

    public String getMunicipioNascimento() {
        return municipioNascimento;
    }

    public String getUfNascimento() {
        return ufNascimento;
    }

    public String getNumeroCNH() {
        return numeroCNH;
    }

    public String getUfHabilitacaoAtual() {
        return ufHabilitacaoAtual;
    }

    public String getValidadeCNH() {
        return validadeCNH;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getLogradouroEndereco() {
        return logradouroEndereco;
    }

    public String getNumeroCasaEndereco() {
        return numeroCasaEndereco;
    }

    public String getComplementoEndereco() {
        return complementoEndereco;
    }

    public String getBairroEndereco() {
        return bairroEndereco;
    }

    public String getMunicipioEndereco() {
        return municipioEndereco;
    }

    public String getCepEndereco() {
        return cepEndereco;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public String getPontos() {
        return pontos;
    }

    /**
     * May return null; comparing the result with an int unboxes it and throws NullPointerException
     * in that case.
     */
    public Integer getFlagStatus() {
        return flagStatus;
    }

    public String getMsgRetorno() {
        return msgRetorno;
    }
}
