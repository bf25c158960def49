/*
 * Holds one record of ten values: an Integer _id, an Integer doc_codigo and eight strings. Each
 * has a plain getter and setter, with no checks or other logic. The empty constructor leaves every
 * field null, and the full one fills all ten at once.
 */
package br.com.taldavan.model;

public class Doc {

    /**
     * An Integer rather than an int, so a Doc can exist with no id at all.
     */
    private Integer _id;


    public String getDoc_controle() {
        return doc_controle;
    }

    public void setDoc_controle(String doc_controle) {
        this.doc_controle = doc_controle;
    }

    private String doc_empresa;

    public String getDoc_caminho() {
        return doc_caminho;
    }

    public void setDoc_caminho(String doc_caminho) {
        this.doc_caminho = doc_caminho;
    }

    private String doc_controle;
    private String doc_usuario;
    private String doc_extensao;
    private String doc_nome;
    private String doc_chave;
    private String doc_criacao;
    private Integer doc_codigo;

    public Integer getDoc_codigo() {
        return doc_codigo;
    }

    public void setDoc_codigo(Integer doc_codigo) {
        this.doc_codigo = doc_codigo;
    }

    private String doc_caminho;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getDoc_empresa() {
        return doc_empresa;
    }

    public void setDoc_empresa(String doc_empresa) {
        this.doc_empresa = doc_empresa;
    }

    public String getDoc_usuario() {
        return doc_usuario;
    }

    public void setDoc_usuario(String doc_usuario) {
        this.doc_usuario = doc_usuario;
    }

    public String getDoc_extensao() {
        return doc_extensao;
    }

    public void setDoc_extensao(String doc_extensao) {
        this.doc_extensao = doc_extensao;
    }

    public String getDoc_nome() {
        return doc_nome;
    }

    public void setDoc_nome(String doc_nome) {
        this.doc_nome = doc_nome;
    }

    public String getDoc_chave() {
        return doc_chave;
    }

    public void setDoc_chave(String doc_chave) {
        this.doc_chave = doc_chave;
    }

    public String getDoc_criacao() {
        return doc_criacao;
    }

    public void setDoc_criacao(String doc_criacao) {
        this.doc_criacao = doc_criacao;
    }

    public Doc() {
    }




    /**
     * Argument order differs from field order. The last three arguments, codigo, caminho and
     * controle, go to doc_codigo, doc_caminho and doc_controle. A call ending (..., 7, "x", "y")
     * therefore stores 7 in doc_codigo, "x" in doc_caminho and "y" in doc_controle. Every argument
     * may be null, including the two Integers.
     */
    public Doc(Integer _id, String doc_empresa, String doc_usuario, String doc_extensao, String doc_nome, String doc_chave, String doc_criacao, Integer codigo, String caminho, String controle) {
        this._id = _id;
        this.doc_empresa = doc_empresa;
        this.doc_usuario = doc_usuario;
        this.doc_extensao = doc_extensao;
        this.doc_nome = doc_nome;
        this.doc_chave = doc_chave;
        this.doc_criacao = doc_criacao;
        this.doc_codigo = codigo;
        this.doc_caminho = caminho;
        this.doc_controle = controle;
    }
}
