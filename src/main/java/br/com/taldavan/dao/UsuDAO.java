/*
 * Keeps login and senha pairs in the "usu" table as Usu objects and checks a pair against the
 * stored rows. Every method goes through getDatabase, which opens a writable handle once and keeps
 * it until fechar closes the helper and clears the field. registro maps one cursor row, listar and
 * buscar build on it, and logar only tests whether a matching row exists.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Usu;

import java.util.ArrayList;
import java.util.List;

public class UsuDAO {
    private SQLiteDatabase database;
    private Banco banco;

    public UsuDAO(Context context) {
        banco = new Banco(context);
    }

    /**
     * Opens only when the field is null; no method in this class closes the handle except fechar,
     * which also resets the field.
     */
    private SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = banco.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * Reads _id, usu_login and usu_senha by name from the cursor's current row, which must already
     * be positioned.
     */
    private Usu registro(Cursor cursor) {
        Usu model = new Usu(
                cursor.getInt(cursor.getColumnIndex("_id")),

                cursor.getString(cursor.getColumnIndex("usu_login")),

                cursor.getString(cursor.getColumnIndex("usu_senha"))
        );

        return model;
    }


    public List<Usu> listar() {
        Cursor cursor = getDatabase().query("usu", Banco.COLUNAS_USU, null, null, null, null, null);

        List<Usu> listausu = new ArrayList();

        while (cursor.moveToNext()) {
            Usu model = registro(cursor);

            listausu.add(model);
        }

        cursor.close();

        return listausu;
    }

    /**
     * A non-null _id updates and returns the count of changed rows; a null _id inserts and returns
     * the new row id, or -1 on failure.
     */
    public long salvar(Usu usu) {
        long id;

        ContentValues valores = new ContentValues();
        valores.put("usu_login", usu.getUsu_login());

        valores.put("usu_senha", usu.getUsu_senha());


        if (usu.get_id() != null) {
            id = getDatabase().update("usu", valores, "_id = ?", new String[]{usu.get_id().toString()});
        } else {
            id = getDatabase().insert("usu", null, valores);
        }

        return id;
    }

    public boolean remover(int _id) {
        return getDatabase().delete("usu", "_id = ?", new String[]{Integer.toString(_id)}) > 0;
    }

    /**
     * Returns null when no row has that _id.
     */
    public Usu buscar(int _id) {
        Cursor cursor = getDatabase().query("usu",
                Banco.COLUNAS_USU, "_id = ?", new String[]{Integer.toString(_id)}, null, null, null);

        Usu usu;

        if (cursor.moveToNext()) {
            usu = registro(cursor);
        } else {
            usu = null;
        }

        cursor.close();
        return usu;
    }

    /**
     * A null column list selects every column. The result is true when at least one row has
     * exactly that login and senha, and false otherwise; the cursor is closed before returning.
     */
    public boolean logar(String login, String senha) {
        Cursor cursor = getDatabase().query("usu",
                null,
                "usu_login = ? and usu_senha = ?",
                new String[]{login, senha},
                null, null, null);
        boolean achou = cursor.moveToFirst();
        cursor.close();
        return achou;
    }

    public void fechar() {
        banco.close();
        database = null;
    }
}
