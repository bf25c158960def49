/*
 * Holds one user row: an id that stays null until the row is saved, plus a login and a password,
 * all set by the constructor and read back through getters.
 */
package br.com.taldavan.model;

public class Usu {
    private Integer _id;
    private String usu_login;
    private String usu_senha;

    public Integer get_id() {
        return _id;
    }

    public String getUsu_login() {
        return usu_login;
    }

    public String getUsu_senha() {
        return usu_senha;
    }

    public Usu(Integer _id, String usu_login, String usu_senha) {
        this._id = _id;
        this.usu_login = usu_login;
        this.usu_senha = usu_senha;
    }
}
