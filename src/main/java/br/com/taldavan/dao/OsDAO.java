/*
 * Stores and reads os rows as Os objects. It mirrors FsvDAO but targets the os table, and it adds
 * carregaDados, which hands a raw cursor to the caller, and dados, which returns a single row.
 * Query methods share the cached handle from getDatabase. remover, esvaziar, registros,
 * removerPorCodigo, novo and carregaDados overwrite that field with a fresh handle, and all but
 * carregaDados close it before returning. getDatabase's isOpen check reopens the database after
 * those closes. salvar updates or inserts and returns a number, while novo only inserts and
 * returns a status message.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Os;

import java.util.ArrayList;
import java.util.List;

public class OsDAO {
    private SQLiteDatabase database;
    private Banco banco;

    public OsDAO(Context context) {
        banco = new Banco(context);
    }

    /**
     * Reopens after a method has closed the shared handle. A handle stored by carregaDados is
     * reused as long as it stays open.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = banco.getWritableDatabase();
        }
        return database;
    }

    /**
     * The argument order (codigo, nome, osvia, ...) must match the Os constructor's parameters,
     * not the column order.
     */
    private Os registro(Cursor c) {
        Os model = new Os(
                c.getInt(c.getColumnIndex(Banco.ID_OS)),
                c.getString(c.getColumnIndex(Banco.OS_CODIGO)),
                c.getString(c.getColumnIndex(Banco.OS_NOME)),
                c.getString(c.getColumnIndex(Banco.OS_OSVIA)),
                c.getString(c.getColumnIndex(Banco.OS_GDOC_CHAVE)),
                c.getString(c.getColumnIndex(Banco.OS_OSTIPO)),
                c.getString(c.getColumnIndex(Banco.OS_CONTRATO)),
                c.getString(c.getColumnIndex(Banco.OS_PERIODO)),
                c.getString(c.getColumnIndex(Banco.OS_GRUPO)),
                c.getString(c.getColumnIndex(Banco.OS_ENDERECO)),
                c.getString(c.getColumnIndex(Banco.OS_DESCRICAO)),
                c.getString(c.getColumnIndex(Banco.OS_CIN)),
                c.getString(c.getColumnIndex(Banco.OS_COUT))
        );
        return model;
    }

    public List<Os> listar() {
        Cursor c = getDatabase().query(Banco.TABELA_OS,
                Banco.COLUNAS_OS,
                null, null, null, null, null);
        List<Os> listaos = new ArrayList<Os>();
        while (c.moveToNext()) {
            Os model = registro(c);
            listaos.add(model);
        }
        c.close();
        return listaos;
    }


    /**
     * Writes twelve data columns, never _id. When os has an id, the row is updated and the result
     * is the number of rows changed (0 if that id is absent). Otherwise the row is inserted and
     * the result is the new _id or -1.
     */
    public long salvar(Os os) {
        long codigo;

        ContentValues valores = new ContentValues();
        valores.put(Banco.OS_CODIGO, os.getOs_codigo());
        valores.put(Banco.OS_NOME, os.getOs_nome());
        valores.put(Banco.OS_OSVIA, os.getOs_osvia());
        valores.put(Banco.OS_GDOC_CHAVE, os.getOs_gdoc_chave());
        valores.put(Banco.OS_OSTIPO, os.getOs_ostipo());
        valores.put(Banco.OS_CONTRATO, os.getOs_contrato());
        valores.put(Banco.OS_PERIODO, os.getOs_periodo());
        valores.put(Banco.OS_GRUPO, os.getOs_grupo());
        valores.put(Banco.OS_ENDERECO, os.getOs_endereco());
        valores.put(Banco.OS_DESCRICAO, os.getOs_descricao());
        valores.put(Banco.OS_CIN, os.getOs_cin());
        valores.put(Banco.OS_COUT, os.getOs_cout());


        if (os.get_id() != null) {
            codigo = getDatabase().update(Banco.TABELA_OS, valores, Banco.ID_OS+" = ?",
                    new String[]{os.get_id().toString()});
        } else {
            codigo = getDatabase().insert(Banco.TABELA_OS, null, valores);
        }
        return codigo;
    }


    public boolean remover(int codigo) {
        // Overwrites the cached handle and closes it after the delete; getDatabase reopens later.
        database = banco.getWritableDatabase();
        int control = database.delete(Banco.TABELA_OS, Banco.ID_OS + " = ?",
                new String[]{Integer.toString(codigo)});
        database.close();
        return control > 0;
    }

    public void esvaziar() {
        database = banco.getWritableDatabase();
        // Deletes every row. AUTOINCREMENT ids keep rising afterwards rather than starting over.
        database.delete(Banco.TABELA_OS, null, null);
        database.close();
    }

    public int registros() {
        int totalDB;
        database = banco.getWritableDatabase();
        // Loads every row only to count them with getCount; an empty table gives 0.
        Cursor c = database.rawQuery("select * from "+Banco.TABELA_OS, null);
        totalDB = c.getCount();
        c.close();
        database.close();
        return totalDB;
    }

    public Os buscar(int codigo) {
        Os os = null;
        Cursor c = getDatabase().query(Banco.TABELA_OS, Banco.COLUNAS_OS, Banco.ID_OS + " = ?",
                new String[]{Integer.toString(codigo)}, null, null, null);
        if (c.moveToNext()) {
            os = registro(c);
        }
        c.close();
        return os;
    }

    /**
     * Returns an open cursor placed on the first row; for an empty table moveToFirst finds
     * nothing, and the cursor is still returned. The caller must close the cursor. The handle from
     * getReadableDatabase stays open in the database field. Rows are not mapped through registro.
     */
    public Cursor carregaDados(){
        String campos[] = Banco.COLUNAS_OS;
        Cursor cursor;
        database = banco.getReadableDatabase();
        cursor = database.query(Banco.TABELA_OS, campos, null
                , null, null, null, null, null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    public Os buscaPorCodigo(int codigo) {
        Os os = null;
        // OS_CODIGO is a text column bound to the int as a string, so 12 matches "12" but not
        // "012". Only the first match is returned.
        Cursor c = getDatabase().query(Banco.TABELA_OS, Banco.COLUNAS_OS, Banco.OS_CODIGO + " = ?",
                new String[]{Integer.toString(codigo)}, null, null, null);
        if (c.moveToNext()) {
            os = registro(c);
        }
        c.close();
        return os;
    }
    
     /**
      * Returns the first row the unordered query yields, or null when os is empty. With no order
      * clause, this query does not fix which row comes first.
      */
     public Os dados() {
        Os os = null;
        Cursor c = getDatabase().query(Banco.TABELA_OS, Banco.COLUNAS_OS, null, null, null, null, null);
        if (c.moveToNext()) {
            os = registro(c);
        }
        c.close();
        return os;
    }
    
    
    /**
     * Deletes every row whose codigo text equals the number; returns true when at least one row
     * was removed.
     */
    public boolean removerPorCodigo(int codigo) {
        database = banco.getWritableDatabase();
        int control = database.delete(Banco.TABELA_OS, Banco.OS_CODIGO + " = ?",
                new String[]{Integer.toString(codigo)});
        database.close();
        return control > 0;
    }

    /**
     * Inserts from separate values. nome comes first here, unlike the codigo-first order in
     * registro. The error message is returned only when insert yields -1.
     */
    public String novo(String nome, String osvia, String codigo, String gdoc_chave, String ostipo,
                       String contrato, String periodo, String grupo, String endereco,
                       String descricao, String cin, String cout) {
        database = banco.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put(Banco.OS_NOME, nome);
        valores.put(Banco.OS_OSVIA, osvia);
        valores.put(Banco.OS_CODIGO, codigo);
        valores.put(Banco.OS_GDOC_CHAVE, gdoc_chave);
        valores.put(Banco.OS_OSTIPO, ostipo);
        valores.put(Banco.OS_CONTRATO, contrato);
        valores.put(Banco.OS_PERIODO, periodo);
        valores.put(Banco.OS_GRUPO, grupo);
        valores.put(Banco.OS_ENDERECO, endereco);
        valores.put(Banco.OS_DESCRICAO, descricao);
        valores.put(Banco.OS_CIN, cin);
        valores.put(Banco.OS_COUT, cout);
        long resultado = database.insert(Banco.TABELA_OS, null, valores);
        database.close();
        if (resultado ==-1)
            return "Erro ao inserir registro";
        else
            return "Registro Inserido com sucesso";
    }


    /**
     * Closes the helper and clears the cached handle; getDatabase reopens on the next use.
     */
    public void fechar() {
        banco.close();
        database = null;
    }
}
