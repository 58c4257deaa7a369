/*
 * Mutable holder for one stop's data: mostly free-form strings plus two double coordinates, each
 * behind a plain getter and setter. Nothing in the class checks, converts or derives one field
 * from another, so the code that fills an instance decides what each string holds and in what
 * format. An unset string reads back as null, and an unset coordinate reads back as 0.0.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata;

public class BusStop {
    /**
     * Stored as given. code and name have no link to terminalCode, nameKor or nameEng below, and
     * setting one never updates another.
     */
    private String code;
    private String name;
    private String addressType;
    private String address;
    private String corCod;
    private String linCod;
    private String cno;
    private String corPnm;
    private String corEnm;
    private String rwnTim;
    private String rwnHhTim;
    private String drsCod;
    private String seqFlg;
    private String busCodNam;
    private String frTerNam;
    private String frTerEnm;
    private String toTerNam;
    private String toCode;
    private String stgNam;
    private String elgNam;
    private String timTim;
    /**
     * A primitive double, so a stop whose coordinates were never set reports 0.0 rather than null,
     * and callers cannot tell an unset value from a real zero.
     */
    private double latX;
    private double longY;

    /**
     * A second group of identifying fields, kept apart from code and name above; each is read and
     * written only through its own accessor pair.
     */
    private String terminalCode;
    private String terminalType;
    private String nameKor;
    private String nameEng;

    /**
     * Independent of rwnHhTim: the two are separate fields with separate setters, and neither is
     * ever filled from the other.
     */
    private String rwnHhTim1;



    /**
     * Getters return the stored String reference itself, or null if its setter was never called.
     */
    public String getAddress() {
        return address;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getBusCodNam() {
        return busCodNam;
    }

    public String getCno() {
        return cno;
    }

    public String getCode() {
        return code;
    }

    public String getCorCod() {
        return corCod;
    }

    public String getCorEnm() {
        return corEnm;
    }

    public String getCorPnm() {
        return corPnm;
    }

    public String getDrsCod() {
        return drsCod;
    }

    public String getElgNam() {
        return elgNam;
    }

    public String getFrTerEnm() {
        return frTerEnm;
    }

    public String getFrTerNam() {
        return frTerNam;
    }

    /**
     * Returns the raw double with no range check, so any value the setter received, including NaN,
     * comes back unchanged.
     */
    public double getLatX() {
        return latX;
    }

    public String getLinCod() {
        return linCod;
    }

    public double getLongY() {
        return longY;
    }

    public String getName() {
        return name;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameKor() {
        return nameKor;
    }

    public String getRwnHhTim() {
        return rwnHhTim;
    }

    public String getRwnHhTim1() {
        return rwnHhTim1;
    }

    public String getRwnTim() {
        return rwnTim;
    }

    public String getSeqFlg() {
        return seqFlg;
    }

    public String getStgNam() {
        return stgNam;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getTimTim() {
        return timTim;
    }

    public String getToCode() {
        return toCode;
    }

    public String getToTerNam() {
        return toTerNam;
    }

    /**
     * Setters accept null and any text without trimming or validation, and the last call wins.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setBusCodNam(String busCodNam) {
        this.busCodNam = busCodNam;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCorCod(String corCod) {
        this.corCod = corCod;
    }

    public void setCorEnm(String corEnm) {
        this.corEnm = corEnm;
    }

    public void setCorPnm(String corPnm) {
        this.corPnm = corPnm;
    }

    public void setDrsCod(String drsCod) {
        this.drsCod = drsCod;
    }

    public void setElgNam(String elgNam) {
        this.elgNam = elgNam;
    }

    public void setFrTerEnm(String frTerEnm) {
        this.frTerEnm = frTerEnm;
    }

    public void setFrTerNam(String frTerNam) {
        this.frTerNam = frTerNam;
    }

    /**
     * Stores the coordinate exactly as passed. latX and longY are set independently, so an
     * instance can hold one coordinate while the other is still 0.0.
     */
    public void setLatX(double latX) {
        this.latX = latX;
    }

    public void setLinCod(String linCod) {
        this.linCod = linCod;
    }

    public void setLongY(double longY) {
        this.longY = longY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setNameKor(String nameKor) {
        this.nameKor = nameKor;
    }

    public void setRwnHhTim(String rwnHhTim) {
        this.rwnHhTim = rwnHhTim;
    }

    public void setRwnHhTim1(String rwnHhTim1) {
        this.rwnHhTim1 = rwnHhTim1;
    }

    public void setRwnTim(String rwnTim) {
        this.rwnTim = rwnTim;
    }

    public void setSeqFlg(String seqFlg) {
        this.seqFlg = seqFlg;
    }

    public void setStgNam(String stgNam) {
        this.stgNam = stgNam;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setTimTim(String timTim) {
        this.timTim = timTim;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public void setToTerNam(String toTerNam) {
        this.toTerNam = toTerNam;
    }
}
