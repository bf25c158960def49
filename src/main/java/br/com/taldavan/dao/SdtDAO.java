/*
 * Maps rows of the "sdt" table, with _id, decoder, smart, tipo and certidao columns, to Sdt
 * objects and back. Banco supplies the database. getDatabase keeps the handle in the database
 * field and reopens it when closed, because registros, listar, removerSde, esvaziar and novo put a
 * fresh handle in that field and close it when they are done. carregaDados hands an open cursor to
 * the caller instead of building objects. Rows are deleted by _id, by the pair of decoder and
 * smart values, or all at once.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Sdt;

import java.util.ArrayList;
import java.util.List;

public class SdtDAO {
    private SQLiteDatabase database;
    private Banco banco;

    public SdtDAO(Context context) {
        banco = new Banco(context);
    }

    private SQLiteDatabase getDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = banco.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * The cursor must already be on a row; the five columns are read by name, in the order the Sdt
     * constructor takes them.
     */
    private Sdt registro(Cursor cursor) {
        Sdt model = new Sdt(cursor.getInt(cursor.getColumnIndex("_id")),

                cursor.getString(cursor.getColumnIndex("sdt_decoder")),



                cursor.getString(cursor.getColumnIndex("sdt_smart")),
                cursor.getString(cursor.getColumnIndex("sdt_tipo")),
                cursor.getString(cursor.getColumnIndex("sdt_certidao"))


        );
        return model;
    }

    /**
     * Counts rows by loading the whole table and taking the cursor's count, then closes both the
     * cursor and the handle.
     */
    public int registros() {
        database = banco.getWritableDatabase();
        String sql = "select * from sdt";
        Cursor cursor = database.rawQuery(sql, null);
        int totalDB = cursor.getCount();
        cursor.close();
        database.close();
        return totalDB;
    }

    /**
     * Opens a readable handle and returns the cursor already moved to its first row. On an empty
     * table moveToFirst returns false and the cursor holds no rows. The caller must close the
     * cursor, and the handle is left open here.
     */
    public Cursor carregaDados() {
        Cursor cursor;
        String[] campos = Banco.COLUNAS_SDT;

        database = banco.getReadableDatabase();
        cursor = database.query("sdt",
                campos, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Opens its own handle and closes it once the list is built, so the returned objects do not
     * depend on the cursor; an empty table gives an empty list.
     */
    public List<Sdt> listar() {
        database = banco.getWritableDatabase();
        Cursor cursor = database.query("sdt",
                Banco.COLUNAS_SDT, null, null, null, null, null);

        List<Sdt> listasdt = new ArrayList<Sdt>();

        while (cursor.moveToNext()) {
            Sdt model = registro(cursor);
            listasdt.add(model);
        }

        cursor.close();
        database.close();
        return listasdt;
    }

    /**
     * A non-null _id makes this an update that returns the number of changed rows (0 when that _id
     * is absent). A null _id inserts and returns the new row id, or -1 on failure.
     */
    public long salvar(Sdt sdt) {
        long id;

        ContentValues valores = new ContentValues();
        valores.put("sdt_decoder", sdt.getSdt_decoder());

        valores.put("sdt_smart", sdt.getSdt_smart());
        valores.put("sdt_tipo", sdt.getSdt_tipo());
        valores.put("sdt_certidao", sdt.getSdt_certidao());


        if (sdt.get_id() != null) {
            id = getDatabase().update("sdt", valores, "_id = ?", new String[]{sdt.get_id().toString()});
        } else {
            id = getDatabase().insert("sdt", null, valores);
        }

        return id;
    }

    /**
     * Deletes only the rows whose decoder equals serial and whose smart equals smart. With
     * ("A","B"), a row holding ("A","C") stays. The result is true when at least one row was
     * removed.
     */
    public boolean removerSde(String serial, String smart) {
        database = banco.getWritableDatabase();

        boolean resultado = database.delete("sdt", "sdt_decoder = ? and sdt_smart = ?", new String[]{serial,smart}) > 0;

        database.close();
        return resultado;

    }


    public boolean remover(int _id) {
        return getDatabase().delete("sdt", "_id = ?", new String[]{Integer.toString(_id)}) > 0;
    }
    public void esvaziar() {
        database = banco.getWritableDatabase();
        database.delete("sdt", null, null);
        database.close();
    }
    /**
     * Returns null when no row has the given _id; only the first match is read.
     */
    public Sdt buscar(int _id) {
        Cursor cursor = getDatabase().query("sdt",
                Banco.COLUNAS_SDT, "_id = ?", new String[]{Integer.toString(_id)}, null, null, null);

        Sdt sdt;

        if (cursor.moveToNext()) {
            sdt = registro(cursor);
        } else {
            sdt = null;
        }

        cursor.close();

        return sdt;
    }
    public Sdt buscaPorCodigo(int _id) {
        Cursor cursor = getDatabase().query("sdt",
                Banco.COLUNAS_SDT, "_id = ?", new String[]{Integer.toString(_id)}, null, null, null);

        Sdt sdt;

        if (cursor.moveToNext()) {
            sdt = registro(cursor);
        } else {
            sdt = null;
        }

        cursor.close();

        return sdt;
    }
    /**
     * Goes through the cached handle and leaves it open, unlike the helpers here that close their
     * own handle.
     */
    public boolean removerPorCodigo(int id) {
        return getDatabase().delete("sdt", "_id = ?", new String[]{Integer.toString(id)}) > 0;

    }
    /**
     * The returned text depends on insert's result: -1 gives the error message, and any row id
     * gives the success message.
     */
    public String novo(String decoder, String smart, String tipo, String certidao) {

        database = banco.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sdt_decoder", decoder);

        values.put("sdt_smart", smart);
        values.put("sdt_tipo", tipo);
        values.put("sdt_certidao", certidao);


        long resultado = database.insert("sdt", null, values);

        database.close();


        return (resultado == -1) ? "Erro ao inserir registro" : "Registro Inserido com sucesso";
    }

    /**
     * Closing the helper and clearing the field makes the next getDatabase call fetch a new
     * handle.
     */
    public void fechar() {
        banco.close();
        database = null;
    }
}
