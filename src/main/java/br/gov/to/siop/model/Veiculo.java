/*
 * Holds one vehicle record as plain mutable state. Every field is a String or boxed number that
 * starts as null, and each has a getter and setter that store or return it with no check or
 * conversion. Being Serializable lets a whole instance be written out or passed as one object. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and adding,
 * removing or retyping a field changes which stored forms can be read back.
 */
package br.gov.to.siop.model;

import java.io.Serializable;

public class Veiculo implements Serializable {

    /**
     * Fields have package access, so code in this package can read or write them directly and
     * bypass the accessors.
     */
    String rnv;
    Integer fst;
    String chs;
    String dua;
    String plc;
    String mrc;
    String cor;
    String tip;
    String epc;
    String cat;
    String fab;
    String mod;

    /**
     * These are boxed Double rather than double, so a value can be null when never set; unboxing
     * such a null into a primitive throws NullPointerException.
     */
    Double tdl;
    Double tdi;
    Double tdd;
    Double tdm;
    Double tdo;

    String msg;

    /**
     * The same null rule holds for this Integer: an unset rft assigned to an int throws.
     */
    Integer rft;
    String puf;
    String nle;
    String prt;
    String res;
    String cpp;

    Double dbt;

    public Integer getRft() {
        return rft;
    }

    /**
     * Setters take null or any value, so callers must check ranges and formats themselves.
     */
    public void setRft(Integer rft) {
        this.rft = rft;
    }

    public String getRnv() {
        return rnv;
    }

    public void setRnv(String rnv) {
        this.rnv = rnv;
    }

    public String getChs() {
        return chs;
    }

    public void setChs(String chs) {
        this.chs = chs;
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

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getFab() {
        return fab;
    }

    public void setFab(String fab) {
        this.fab = fab;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getPuf() {
        return puf;
    }

    public void setPuf(String puf) {
        this.puf = puf;
    }

    public String getNle() {
        return nle;
    }

    public void setNle(String nle) {
        this.nle = nle;
    }

    public String getPrt() {
        return prt;
    }

    public void setPrt(String prt) {
        this.prt = prt;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public Double getTdl() {
        return tdl;
    }

    public void setTdl(Double tdl) {
        this.tdl = tdl;
    }

    public Double getTdi() {
        return tdi;
    }

    public void setTdi(Double tdi) {
        this.tdi = tdi;
    }

    public Double getTdd() {
        return tdd;
    }

    public void setTdd(Double tdd) {
        this.tdd = tdd;
    }

    public Double getTdm() {
        return tdm;
    }

    public void setTdm(Double tdm) {
        this.tdm = tdm;
    }

    public Double getTdo() {
        return tdo;
    }

    public void setTdo(Double tdo) {
        this.tdo = tdo;
    }

    public Double getDbt() {
        return dbt;
    }

    public void setDbt(Double dbt) {
        this.dbt = dbt;
    }

    public String getDua() {
        return dua;
    }

    public void setDua(String dua) {
        this.dua = dua;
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

    /**
     * Returns the stored reference as is; String and the boxed number types are immutable, so a
     * caller cannot change this object's state through a returned value.
     */
    public String getCpp() {
        return cpp;
    }

    public void setCpp(String cpp) {
        this.cpp = cpp;
    }
}
