/*
 * Carries a smaller set of vehicle fields with the same names and types as Veiculo, as its own
 * Serializable bean whose accessors only store and return references. It neither extends nor
 * refers to Veiculo, so a value set on one is not seen by the other.
 */
package br.gov.to.siop.model;

import java.io.Serializable;

public class VeiculoPrevio implements Serializable {

    Integer rft;
    String mrc;
    String plc;
    String cor;
    Double dbt;
    String msg;
    /**
     * fst and res are not in the listing below; like every field here, they stay null until set.
     */
    Integer fst;
    String res;
    /*
    RFT (Código de restrição)
    MRC (Marca/modelo)
    PLC (Placa)
    COR (Cor da Pintura)
    DBT (Valor do débito)
    MSG (Mensagens de sucesso ou erro)
    */

    public Integer getRft() {
        return rft;
    }

    public void setRft(Integer rft) {
        this.rft = rft;
    }

    public String getPlc() {
        return plc;
    }

    public void setPlc(String plc) {
        this.plc = plc;
    }

    public String getMrc() {
        return mrc;
    }

    public void setMrc(String mrc) {
        this.mrc = mrc;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public Double getDbt() {
        return dbt;
    }

    public void setDbt(Double dbt) {
        this.dbt = dbt;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getFst() {
        return fst;
    }

    public void setFst(Integer fst) {
        this.fst = fst;
    }
}
