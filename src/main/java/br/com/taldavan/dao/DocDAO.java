/*
 * Reads and writes doc rows as Doc objects through a writable database that is opened on first
 * use. Query methods turn cursor rows into Doc objects via registro. salvar picks update or insert
 * by whether the Doc has an id. fechar releases the connection so that the next call reopens it.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Doc;

import java.util.ArrayList;
import java.util.List;

public class DocDAO {

    /**
     * Cached handle; it is null until the first getDatabase call and becomes null again after
     * fechar.
     */
    private SQLiteDatabase database;
    private Banco banco;

    public DocDAO(Context context) {
        banco = new Banco(context);
    }

    private SQLiteDatabase getDatabase() {
        // Opens the database only on first use; later calls reuse the handle until fechar clears
        // it.
        if (database == null) {
            database = banco.getWritableDatabase();
        }
        return database;
    }

    /**
     * Reads each field by column name, so the cursor must come from a query projecting
     * COLUNAS_DOC. The arguments follow the Doc constructor's parameter order.
     */
    private Doc registro(Cursor c) {
        Doc model = new Doc(
                c.getInt(c.getColumnIndex(Banco.ID_DOC)),
                c.getString(c.getColumnIndex(Banco.DOC_EMPRESA)),
                c.getString(c.getColumnIndex(Banco.DOC_USUARIO)),
                c.getString(c.getColumnIndex(Banco.DOC_EXTENSAO)),
                c.getString(c.getColumnIndex(Banco.DOC_NOME)),
                c.getString(c.getColumnIndex(Banco.DOC_CHAVE)),
                c.getString(c.getColumnIndex(Banco.DOC_CRIACAO)),
                c.getInt(c.getColumnIndex(Banco.DOC_CODIGO)),
                c.getString(c.getColumnIndex(Banco.DOC_CAMINHO)),
                c.getString(c.getColumnIndex(Banco.DOC_CONTROLE)));

        return model;
    }

    public List<Doc> listar() {
        Cursor c = getDatabase().query(Banco.TABELA_DOC,
                Banco.COLUNAS_DOC,
                null, null, null, null, null);
        List<Doc> listadoc = new ArrayList<Doc>();
        while (c.moveToNext()) {
            Doc model = registro(c);
            listadoc.add(model);
        }
        c.close();

        return listadoc;
    }

    public long salvar(Doc doc) {
        long codigo;

        ContentValues valores = new ContentValues();
        valores.put(Banco.DOC_CHAVE, doc.getDoc_chave());
        valores.put(Banco.DOC_EMPRESA, doc.getDoc_empresa());
        valores.put(Banco.DOC_EXTENSAO, doc.getDoc_extensao());
        valores.put(Banco.DOC_NOME, doc.getDoc_nome());
        valores.put(Banco.DOC_USUARIO, doc.getDoc_usuario());
        valores.put(Banco.DOC_CRIACAO, doc.getDoc_criacao());
        valores.put(Banco.DOC_CODIGO, doc.getDoc_codigo());
        valores.put(Banco.DOC_CAMINHO, doc.getDoc_caminho());
        valores.put(Banco.DOC_CONTROLE, doc.getDoc_controle());

        // A non-null id means an update of that row, which returns the number of rows changed (1
        // if the row exists, 0 if not). Otherwise the Doc is inserted, which returns the new _id
        // or -1 on failure. Example: the first Doc saved into a fresh table gets row id 1.
        if (doc.get_id() != null) {
            codigo = getDatabase().update(Banco.TABELA_DOC, valores, Banco.ID_DOC + " = ?",
                    new String[]{doc.get_id().toString()});
        } else {
            codigo = getDatabase().insert(Banco.TABELA_DOC, null, valores);
        }
        return codigo;
    }

    public boolean remover(int codigo) {
        int control = getDatabase().delete(Banco.TABELA_DOC, Banco.ID_DOC + " = ?",
                new String[]{Integer.toString(codigo)});
        return control > 0;
    }

    /**
     * Deletes by doc_codigo rather than _id, so several rows can go at once; returns true when at
     * least one row was deleted.
     */
    public boolean removerCodigo(int codigo) {
        int control = getDatabase().delete(Banco.TABELA_DOC, Banco.DOC_CODIGO + " = ?",
                new String[]{Integer.toString(codigo)});
        return control > 0;
    }

    public Doc buscar(int codigo) {
        Doc doc = null;
        Cursor c = getDatabase().query(Banco.TABELA_DOC, Banco.COLUNAS_DOC, Banco.ID_DOC + " = ?",
                new String[]{Integer.toString(codigo)}, null, null, null);
        // Only the first row is read; with no match the method returns null.
        if (c.moveToNext()) {
            doc = registro(c);
        }
        c.close();
        return doc;
    }

    /**
     * Closes the helper's database and clears the cache, so getDatabase reopens on the next call.
     */
    public void fechar() {
        banco.close();
        database = null;
    }
}
