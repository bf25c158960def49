/*
 * Holds the _id, decoder and smart values of one sde row; SdeDAO builds it from a cursor and reads
 * the getters back when saving.
 */
package br.com.taldavan.model;

public class Sde {

        private Integer sde_id;

    private Integer _id;
    private String sde_decoder;
    private String sde_smart;

    /**
     * A null result makes SdeDAO.salvar insert rather than update.
     */
    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getSde_decoder() {
        return sde_decoder;
    }

    public void setSde_decoder(String sde_decoder) {
        this.sde_decoder = sde_decoder;
    }

    public String getSde_smart() {
        return sde_smart;
    }

    public void setSde_smart(String sde_smart) {
        this.sde_smart = sde_smart;
    }

    public Sde() {

    }

    /**
     * SdeDAO.registro passes the columns in this same order.
     */
    public Sde(Integer _id, String sde_decoder, String sde_smart) {
        this._id = _id;
        this.sde_decoder = sde_decoder;
        this.sde_smart = sde_smart;

    }

}
