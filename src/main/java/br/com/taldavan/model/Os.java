/*
 * Holds thirteen values, an Integer _id and twelve strings, each with a plain getter and setter
 * and no checks or logic. The empty constructor leaves every field null, and the full constructor
 * assigns them all positionally. Fsv has the same field set and constructor order under an fsv_
 * prefix, so both classes take the same argument sequence.
 */
package br.com.taldavan.model;

public class Os {
    /**
     * An Integer, so it can be null, which the empty constructor leaves it as.
     */
    private Integer _id;
    private String os_codigo;
    private String os_nome;
    private String os_osvia;
    private String os_gdoc_chave;
    private String os_ostipo;
    private String os_contrato;
    private String os_periodo;
    private String os_grupo;
    private String os_endereco;
    private String os_descricao;
    private String os_cin;
    private String os_cout;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getOs_nome() {
        return os_nome;
    }

    public void setOs_nome(String os_nome) {
        this.os_nome = os_nome;
    }

    public String getOs_codigo() {
        return os_codigo;
    }

    public void setOs_codigo(String os_codigo) {
        this.os_codigo = os_codigo;
    }

    public String getOs_osvia() {
        return os_osvia;
    }

    public void setOs_osvia(String os_osvia) {
        this.os_osvia = os_osvia;
    }

    public String getOs_contrato() {
        return os_contrato;
    }

    public void setOs_contrato(String os_contrato) {
        this.os_contrato = os_contrato;
    }

    public String getOs_ostipo() {
        return os_ostipo;
    }

    public void setOs_ostipo(String os_ostipo) {
        this.os_ostipo = os_ostipo;
    }

    public String getOs_gdoc_chave() {
        return os_gdoc_chave;
    }

    public void setOs_gdoc_chave(String os_gdoc_chave) {
        this.os_gdoc_chave = os_gdoc_chave;
    }

    public String getOs_endereco() {
        return os_endereco;
    }

    public void setOs_endereco(String os_endereco) {
        this.os_endereco = os_endereco;
    }

    public String getOs_descricao() {
        return os_descricao;
    }

    public void setOs_descricao(String os_descricao) {
        this.os_descricao = os_descricao;
    }

    public String getOs_periodo() {
        return os_periodo;
    }

    public void setOs_periodo(String os_periodo) {
        this.os_periodo = os_periodo;
    }

    public String getOs_grupo() {
        return os_grupo;
    }

    public void setOs_grupo(String os_grupo) {
        this.os_grupo = os_grupo;
    }

    public String getOs_cin() {
        return os_cin;
    }

    public void setOs_cin(String os_cin) {
        this.os_cin = os_cin;
    }

    public String getOs_cout() {
        return os_cout;
    }

    public void setOs_cout(String os_cout) {
        this.os_cout = os_cout;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Os() {
    }

    /**
     * Arguments are matched by position, in the order the fields are declared. Twelve are Strings,
     * so passing os_nome and os_codigo swapped compiles and silently stores each in the other's
     * field.
     */
    public Os(Integer _id, String os_codigo, String os_nome, String os_osvia, String os_gdoc_chave, String os_ostipo, String os_contrato, String os_periodo, String os_grupo, String os_endereco, String os_descricao, String os_cin, String os_cout) {
        this._id = _id;
        this.os_codigo = os_codigo;
        this.os_nome = os_nome;
        this.os_osvia = os_osvia;
        this.os_gdoc_chave = os_gdoc_chave;
        this.os_ostipo = os_ostipo;
        this.os_contrato = os_contrato;
        this.os_periodo = os_periodo;
        this.os_grupo = os_grupo;
        this.os_endereco = os_endereco;
        this.os_descricao = os_descricao;
        this.os_cin = os_cin;
        this.os_cout = os_cout;
    }
}
