/*
 * Holds one sdt row: an Integer _id and four strings, decoder, smart, tipo and certidao, with a
 * getter and setter each. SdtDAO.registro fills it through the full constructor, and SdtDAO.salvar
 * reads the getters back to write a row.
 */
package br.com.taldavan.model;

public class Sdt {
    private Integer _id;
    private String sdt_decoder;
    private String sdt_smart;
    private String sdt_tipo;
    private String sdt_certidao;

    public String getSdt_certidao() {
        return sdt_certidao;
    }

    public void setSdt_certidao(String sdt_certidao) {
        this.sdt_certidao = sdt_certidao;
    }

    /**
     * SdtDAO.salvar inserts when this is null and updates the row with this _id otherwise.
     */
    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getSdt_decoder() {
        return sdt_decoder;
    }

    public void setSdt_decoder(String sdt_decoder) {
        this.sdt_decoder = sdt_decoder;
    }

    public String getSdt_smart() {
        return sdt_smart;
    }

    public void setSdt_smart(String sdt_smart) {
        this.sdt_smart = sdt_smart;
    }

    public String getSdt_tipo() {
        return sdt_tipo;
    }

    public void setSdt_tipo(String sdt_tipo) {
        this.sdt_tipo = sdt_tipo;
    }

    public Sdt() {
    }

    /**
     * The argument order matches the column order SdtDAO.registro reads; all four strings may be
     * null.
     */
    public Sdt(Integer _id, String sdt_decoder, String sdt_smart, String sdt_tipo, String sdt_certidao) {
        this._id = _id;
        this.sdt_decoder = sdt_decoder;
        this.sdt_smart = sdt_smart;
        this.sdt_tipo = sdt_tipo;
        this.sdt_certidao = sdt_certidao;
    }
}
