/*
 * Reads and writes rows of the "sde" table, each an _id with a decoder string and a smart string,
 * and turns them into Sde objects. A Banco helper built from the Context supplies the database.
 * getDatabase keeps that handle in the database field and reopens it when it is closed. esvaziar,
 * removerPorCodigo, novo and registros instead fetch their own handle into the same field and
 * close it when they finish. registro converts the current cursor row, and listar, buscar and
 * buscaPorCodigo build their results through it; fechar closes the helper and clears the field.
 */
package br.com.taldavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.taldavan.model.Sde;

import java.util.ArrayList;
import java.util.List;

public class SdeDAO {
        /**
         * Shared by every method; the methods that close their handle leave a closed object here,
         * which getDatabase later replaces.
         */
        private SQLiteDatabase database;
        private Banco banco;

        public SdeDAO(Context context) {
            banco = new Banco(context);
        }

        /**
         * The isOpen check is needed because several methods close the handle stored in this
         * field; without it, a later query would run against a closed database.
         */
        private SQLiteDatabase getDatabase() {
            if (this.database == null || !this.database.isOpen()) {
                this.database = banco.getWritableDatabase();
            }
            return this.database;
        }

        /**
         * Reads columns by name from the cursor's current row, so the cursor must already sit on a
         * row and the query must include _id, sde_decoder and sde_smart.
         */
        private Sde registro(Cursor cursor) {
            Sde model = new Sde(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("sde_decoder")),

                    cursor.getString(cursor.getColumnIndex("sde_smart"))

            );

            return model;
        }


        /**
         * Walks the whole table with moveToNext, so an empty table gives an empty list rather than
         * null; the cursor is closed but the handle stays open.
         */
        public List<Sde> listar() {
            Cursor cursor = getDatabase().query("sde", Banco.COLUNAS_SDE, null, null, null, null, null);
            List<Sde> listasde = new ArrayList();
            while (cursor.moveToNext()) {
                Sde model = registro(cursor);

                listasde.add(model);
            }

            cursor.close();

            return listasde;
        }

        /**
         * Updates when the Sde has an _id and inserts otherwise, so the result means two things.
         * For _id 5 it is the count of changed rows: 1, or 0 if no row 5 exists. For a null _id it
         * is the new row id, or -1 when the insert fails.
         */
        public long salvar(Sde sde) {
            long id;

            ContentValues valores = new ContentValues();
            valores.put("sde_decoder", sde.getSde_decoder());
            valores.put("sde_smart", sde.getSde_smart());


            if (sde.get_id() != null) {
                id = getDatabase().update("sde", valores, "_id = ?", new String[]{sde.get_id().toString()});
            } else {
                id = getDatabase().insert("sde", null, valores);
            }

            return id;
        }

        /**
         * True when at least one row with that _id was deleted.
         */
        public boolean remover(int _id) {
            return getDatabase().delete("sde", "_id = ?", new String[]{Integer.toString(_id)}) > 0;
        }
        /**
         * A null where clause deletes every row of the table; the handle is closed afterwards.
         */
        public void esvaziar() {
            database = banco.getWritableDatabase();
            database.delete("sde", null, null);
            database.close();
        }
        /**
         * Reads only the first matching row and returns null when no row has that _id.
         */
        public Sde buscar(int _id) {
            Cursor cursor = getDatabase().query("sde",
                    Banco.COLUNAS_SDE, "_id = ?", new String[]{Integer.toString(_id)}, null, null, null);

            Sde sde;

            if (cursor.moveToNext()) {
                sde = registro(cursor);
            } else {
                sde = null;
            }

            cursor.close();

            return sde;
        }
    public Sde buscaPorCodigo(int _id) {
        Cursor cursor = getDatabase().query("sde",
                Banco.COLUNAS_SDE, "_id = ?", new String[]{Integer.toString(_id)}, null, null, null);

        Sde sde;

        if (cursor.moveToNext()) {
            sde = registro(cursor);
        } else {
            sde = null;
        }

        cursor.close();

        return sde;
    }
        public boolean removerPorCodigo(int id) {
        database = banco.getWritableDatabase();
        boolean resultado = database.delete("sde", "_id = ?", new String[]{Integer.toString(id)}) > 0;
        database.close();
        return resultado;

    }
    /**
     * Reports a message instead of the row id; insert returns -1 on failure, which selects the
     * error text.
     */
    public String novo(String decoder, String smart) {

        database = banco.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("sde_decoder", decoder);

        values.put("sde_smart", smart);


        long resultado = database.insert("sde", null, values);

        database.close();


        return (resultado == -1) ? "Erro ao inserir registro" : "Registro Inserido com sucesso";
    }
        /**
         * Counts rows by loading the whole table and taking the cursor's count.
         */
        public int registros() {
            database = banco.getWritableDatabase();
            String sql = "select * from sde";
            Cursor cursor = database.rawQuery(sql, null);
            int totalDB = cursor.getCount();
            cursor.close();
            database.close();
            return totalDB;
        }

        public void fechar() {
            banco.close();
            database = null;
        }
}
