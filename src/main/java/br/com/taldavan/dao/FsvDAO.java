/*
 * Stores and reads fsv rows as Fsv objects, with lookups by _id or by fsv_codigo, deletes, a row
 * count and a full clear. Two connection styles share the database field. getDatabase reuses an
 * open handle, while remover, esvaziar, registros, removerPorCodigo and novo fetch a writable
 * handle, use it and close it at once. getDatabase's isOpen check is what lets calls of the first
 * style follow calls of the second. Both salvar and novo insert rows, but salvar can also update
 * and returns a number, while novo returns a status message.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Fsv;

import java.util.ArrayList;
import java.util.List;

public class FsvDAO {

    private SQLiteDatabase database;
    private Banco banco;

    public FsvDAO(Context context) {
        banco = new Banco(context);
    }

    /**
     * Reopens when one of the close-after-use methods has closed the cached handle; without the
     * isOpen check, the next query would run on a closed database.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = banco.getWritableDatabase();
        }
        return database;
    }

    /**
     * The argument order (codigo, nome, osvia, ...) differs from the column order. It must match
     * the Fsv constructor's parameters.
     */
    private Fsv registro(Cursor c) {
        Fsv model = new Fsv(
                c.getInt(c.getColumnIndex(Banco.ID_FSV)),
                c.getString(c.getColumnIndex(Banco.FSV_CODIGO)),
                c.getString(c.getColumnIndex(Banco.FSV_NOME)),
                c.getString(c.getColumnIndex(Banco.FSV_OSVIA)),
                c.getString(c.getColumnIndex(Banco.FSV_GDOC_CHAVE)),
                c.getString(c.getColumnIndex(Banco.FSV_OSTIPO)),
                c.getString(c.getColumnIndex(Banco.FSV_CONTRATO)),
                c.getString(c.getColumnIndex(Banco.FSV_PERIODO)),
                c.getString(c.getColumnIndex(Banco.FSV_GRUPO)),
                c.getString(c.getColumnIndex(Banco.FSV_ENDERECO)),
                c.getString(c.getColumnIndex(Banco.FSV_DESCRICAO)),
                c.getString(c.getColumnIndex(Banco.FSV_CIN)),
                c.getString(c.getColumnIndex(Banco.FSV_COUT))
        );
        return model;
    }

    public List<Fsv> listar() {
        Cursor c = getDatabase().query(Banco.TABELA_FSV,
                Banco.COLUNAS_FSV,
                null, null, null, null, null);
        List<Fsv> listafsv = new ArrayList<Fsv>();
        while (c.moveToNext()) {
            Fsv model = registro(c);
            listafsv.add(model);
        }
        c.close();
        return listafsv;
    }


    /**
     * Writes all twelve data columns but never _id; the row key comes from fsv.get_id() below.
     */
    public long salvar(Fsv fsv) {
        long codigo;

        ContentValues valores = new ContentValues();
        valores.put(Banco.FSV_CODIGO, fsv.getFsv_codigo());
        valores.put(Banco.FSV_NOME, fsv.getFsv_nome());
        valores.put(Banco.FSV_OSVIA, fsv.getFsv_osvia());
        valores.put(Banco.FSV_GDOC_CHAVE, fsv.getFsv_gdoc_chave());
        valores.put(Banco.FSV_OSTIPO, fsv.getFsv_ostipo());
        valores.put(Banco.FSV_CONTRATO, fsv.getFsv_contrato());
        valores.put(Banco.FSV_PERIODO, fsv.getFsv_periodo());
        valores.put(Banco.FSV_GRUPO, fsv.getFsv_grupo());
        valores.put(Banco.FSV_ENDERECO, fsv.getFsv_endereco());
        valores.put(Banco.FSV_DESCRICAO, fsv.getFsv_descricao());
        valores.put(Banco.FSV_CIN, fsv.getFsv_cin());
        valores.put(Banco.FSV_COUT, fsv.getFsv_cout());


        // Update yields the number of rows changed, and insert yields the new _id or -1. For
        // example, updating an existing row returns 1 whatever its id is.
        if (fsv.get_id() != null) {
            codigo = getDatabase().update(Banco.TABELA_FSV, valores, Banco.ID_FSV+" = ?",
                    new String[]{fsv.get_id().toString()});
        } else {
            codigo = getDatabase().insert(Banco.TABELA_FSV, null, valores);
        }
        return codigo;
    }


    public boolean remover(int codigo) {
        // Replaces the cached handle and closes it after the delete; the next getDatabase call
        // sees it closed and reopens it.
        database = banco.getWritableDatabase();
        int control = database.delete(Banco.TABELA_FSV, Banco.ID_FSV + " = ?",
                new String[]{Integer.toString(codigo)});
        database.close();
        return control > 0;
    }

    public void esvaziar() {
        database = banco.getWritableDatabase();
        // A null whereClause deletes every row. AUTOINCREMENT keeps later ids rising past the
        // deleted ones.
        database.delete(Banco.TABELA_FSV, null, null);
        database.close();
    }

    public int registros() {
        int totalDB;
        database = banco.getWritableDatabase();
        // Counts by loading every row and taking the cursor's row count; an empty table gives 0.
        Cursor c = database.rawQuery("select * from "+Banco.TABELA_FSV, null);
        totalDB = c.getCount();
        c.close();
        database.close();
        return totalDB;
    }

    public Fsv buscar(int codigo) {
        Fsv fsv = null;
        Cursor c = getDatabase().query(Banco.TABELA_FSV, Banco.COLUNAS_FSV, Banco.ID_FSV + " = ?",
                new String[]{Integer.toString(codigo)}, null, null, null);
        if (c.moveToNext()) {
            fsv = registro(c);
        }
        c.close();
        return fsv;
    }

    public Fsv buscaPorCodigo(int codigo) {
        Fsv fsv = null;
        // fsv_codigo is a text column and the int is bound as a string, so 7 matches a stored "7"
        // but not "07". With several matches, only the first is returned.
        Cursor c = getDatabase().query(Banco.TABELA_FSV, Banco.COLUNAS_FSV, "fsv_codigo = ?",
                new String[]{Integer.toString(codigo)}, null, null, null);
        if (c.moveToNext()) {
            fsv = registro(c);
        }
        c.close();
        return fsv;
    }

    public boolean removerPorCodigo(int codigo) {
        database = banco.getWritableDatabase();
        // Deletes every row whose fsv_codigo equals the number as text; returns true when at least
        // one row was removed.
        int control = database.delete(Banco.TABELA_FSV, "fsv_codigo = ?",
                new String[]{Integer.toString(codigo)});
        database.close();
        return control > 0;
    }

    /**
     * Inserts one row from separate values. The parameters start with nome, unlike registro's
     * codigo-first order. Only an insert result of -1 produces the error message; any other result
     * is reported as success.
     */
    public String novo(String nome, String osvia, String codigo, String gdoc_chave, String ostipo,
                       String contrato, String periodo, String grupo, String endereco,
                       String descricao, String cin, String cout) {
        database = banco.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put(Banco.FSV_NOME, nome);
        valores.put(Banco.FSV_OSVIA, osvia);
        valores.put(Banco.FSV_CODIGO, codigo);
        valores.put(Banco.FSV_GDOC_CHAVE, gdoc_chave);
        valores.put(Banco.FSV_OSTIPO, ostipo);
        valores.put(Banco.FSV_CONTRATO, contrato);
        valores.put(Banco.FSV_PERIODO, periodo);
        valores.put(Banco.FSV_GRUPO, grupo);
        valores.put(Banco.FSV_ENDERECO, endereco);
        valores.put(Banco.FSV_DESCRICAO, descricao);
        valores.put(Banco.FSV_CIN, cin);
        valores.put(Banco.FSV_COUT, cout);
        long resultado = database.insert(Banco.TABELA_FSV, null, valores);
        database.close();
        if (resultado ==-1)
            return "Erro ao inserir registro";
        else
            return "Registro Inserido com sucesso";
    }


    /**
     * Closes the helper and clears the cache; getDatabase reopens on the next use.
     */
    public void fechar() {
        banco.close();
        database = null;
    }
}
