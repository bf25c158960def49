/*
 * Holds thirteen values, an Integer _id and twelve strings, each with a plain getter and setter
 * and no checks or logic. The empty constructor leaves every field null for the setters to fill.
 * The full constructor assigns every field in one positional call. Os has the same set of fields
 * and the same constructor order, with an os_ prefix in place of fsv_.
 */
package br.com.taldavan.model;

public class Fsv {
    /**
     * An Integer rather than an int, so an object can exist with no id; the empty constructor
     * leaves it null.
     */
    private Integer _id;
    private String fsv_codigo;
    private String fsv_nome;
    private String fsv_osvia;
    private String fsv_gdoc_chave;
    private String fsv_ostipo;
    private String fsv_contrato;
    private String fsv_periodo;
    private String fsv_grupo;
    private String fsv_endereco;
    private String fsv_descricao;
    private String fsv_cin;
    private String fsv_cout;

    public String getFsv_ostipo() {
        return fsv_ostipo;
    }

    public void setFsv_ostipo(String fsv_ostipo) {
        this.fsv_ostipo = fsv_ostipo;
    }

    public String getFsv_periodo() {
        return fsv_periodo;
    }

    public void setFsv_periodo(String fsv_periodo) {
        this.fsv_periodo = fsv_periodo;
    }

    public String getFsv_grupo() {
        return fsv_grupo;
    }

    public void setFsv_grupo(String fsv_grupo) {
        this.fsv_grupo = fsv_grupo;
    }

    public String getFsv_contrato() {
        return fsv_contrato;
    }

    public void setFsv_contrato(String fsv_contrato) {
        this.fsv_contrato = fsv_contrato;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getFsv_nome() {
        return fsv_nome;
    }

    public void setFsv_nome(String fsv_nome) {
        this.fsv_nome = fsv_nome;
    }

    public String getFsv_codigo() {
        return fsv_codigo;
    }

    public void setFsv_codigo(String fsv_codigo) {
        this.fsv_codigo = fsv_codigo;
    }

    public String getFsv_osvia() {
        return fsv_osvia;
    }

    public void setFsv_osvia(String fsv_osvia) {
        this.fsv_osvia = fsv_osvia;
    }

    public String getFsv_gdoc_chave() {
        return fsv_gdoc_chave;
    }

    public void setFsv_gdoc_chave(String fsv_gdoc_chave) {
        this.fsv_gdoc_chave = fsv_gdoc_chave;
    }

    public String getFsv_endereco() {
        return fsv_endereco;
    }

    public void setFsv_endereco(String fsv_endereco) {
        this.fsv_endereco = fsv_endereco;
    }

    public String getFsv_descricao() {
        return fsv_descricao;
    }

    public void setFsv_descricao(String fsv_descricao) {
        this.fsv_descricao = fsv_descricao;
    }

    public String getFsv_cin() {
        return fsv_cin;
    }

    public void setFsv_cin(String fsv_cin) {
        this.fsv_cin = fsv_cin;
    }

    public String getFsv_cout() {
        return fsv_cout;
    }

    public void setFsv_cout(String fsv_cout) {
        this.fsv_cout = fsv_cout;
    }

    /**
     * Leaves all thirteen fields null until the setters fill them.
     */
    public Fsv() {
    }

    /**
     * Arguments are assigned in the order the fields are declared. Because twelve of them are
     * Strings, swapping two still compiles. Passing nome before codigo, for example, stores the
     * name in fsv_codigo and the code in fsv_nome.
     */
    public Fsv(Integer _id, String fsv_codigo, String fsv_nome, String fsv_osvia, String fsv_gdoc_chave, String fsv_ostipo, String fsv_contrato, String fsv_periodo, String fsv_grupo, String fsv_endereco, String fsv_descricao, String fsv_cin, String fsv_cout) {
        this._id = _id;
        this.fsv_codigo = fsv_codigo;
        this.fsv_nome = fsv_nome;
        this.fsv_osvia = fsv_osvia;
        this.fsv_gdoc_chave = fsv_gdoc_chave;
        this.fsv_ostipo = fsv_ostipo;
        this.fsv_contrato = fsv_contrato;
        this.fsv_periodo = fsv_periodo;
        this.fsv_grupo = fsv_grupo;
        this.fsv_endereco = fsv_endereco;
        this.fsv_descricao = fsv_descricao;
        this.fsv_cin = fsv_cin;
        this.fsv_cout = fsv_cout;
    }
}
