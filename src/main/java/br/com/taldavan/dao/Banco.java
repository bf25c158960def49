/*
 * Defines the SQLite schema of the app's database file and exposes table names, column names and
 * projection arrays as constants. Each DAO creates its own Banco from a Context and uses these
 * constants in its queries, inserts and deletes, reading cursor columns by name. onCreate builds
 * six tables the first time the file is opened. Each table has an autoincrement _id key and text
 * columns, except doc_codigo, which is an integer. The os table reuses the fsv column names, so
 * the two tables have identical layouts.
 */
package br.com.taldavan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Banco extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; a different name would open a separate, empty file,
     * and onCreate would run again for it.
     */
    private static final String BANCO_DADOS = "banco10.db";
    /**
     * Schema version given to SQLiteOpenHelper. Edits to onCreate reach only newly created files,
     * since onCreate does not run again for a file already at this version.
     */
    private static final int VERSAO = 1;

    // Tabelas
    public static final String TABELA_USU = "usu";
    public static final String TABELA_DOC = "doc";
    public static final String TABELA_FSV = "fsv";
    public static final String TABELA_OS  = "os";
    public static final String TABELA_SDE = "sde";
    public static final String TABELA_SDT = "sdt";

    // Colunas
    public static final String ID_USU = BaseColumns._ID;
    public static final String USU_LOGIN = "usu_login";
    public static final String USU_SENHA = "usu_senha";

    public static final String ID_DOC = BaseColumns._ID;
    public static final String DOC_EMPRESA = "doc_empresa";
    public static final String DOC_USUARIO = "doc_usuario";
    public static final String DOC_EXTENSAO = "doc_extensao";
    public static final String DOC_NOME = "doc_nome";
    public static final String DOC_CHAVE = "doc_chave";
    public static final String DOC_CRIACAO = "doc_criacao";
    public static final String DOC_CODIGO = "doc_codigo";
    public static final String DOC_CAMINHO = "doc_caminho";
    public static final String DOC_CONTROLE = "doc_controle";
    
    public static final String ID_FSV = BaseColumns._ID;
    public static final String FSV_NOME = "fsv_nome";
    public static final String FSV_OSVIA = "fsv_osvia";
    public static final String FSV_CODIGO = "fsv_codigo";
    public static final String FSV_GDOC_CHAVE = "fsv_gdoc_chave";
    public static final String FSV_OSTIPO = "fsv_ostipo";
    public static final String FSV_CONTRATO = "fsv_contrato";
    public static final String FSV_PERIODO = "fsv_periodo";
    public static final String FSV_GRUPO = "fsv_grupo";
    public static final String FSV_ENDERECO = "fsv_endereco";
    public static final String FSV_DESCRICAO = "fsv_descricao";
    public static final String FSV_CIN = "fsv_cin";
    public static final String FSV_COUT = "fsv_cout";
    
    public static final String ID_OS = BaseColumns._ID;
    /**
     * These hold the same strings as the FSV_ constants, so os and fsv have identically named
     * columns, and only the table name decides which table a query reads.
     */
    public static final String OS_NOME = "fsv_nome";
    public static final String OS_OSVIA = "fsv_osvia";
    public static final String OS_CODIGO = "fsv_codigo";
    public static final String OS_GDOC_CHAVE = "fsv_gdoc_chave";
    public static final String OS_OSTIPO = "fsv_ostipo";
    public static final String OS_CONTRATO = "fsv_contrato";
    public static final String OS_PERIODO = "fsv_periodo";
    public static final String OS_GRUPO = "fsv_grupo";
    public static final String OS_ENDERECO = "fsv_endereco";
    public static final String OS_DESCRICAO = "fsv_descricao";
    public static final String OS_CIN = "fsv_cin";
    public static final String OS_COUT = "fsv_cout";
    
    public static final String ID_SDE = BaseColumns._ID;
    public static final String SDE_DECODER = "sde_decoder";
    public static final String SDE_SMART = "sde_smart";

    public static final String ID_SDT = BaseColumns._ID;
    public static final String SDT_DECODER = "sdt_decoder";
    public static final String SDT_SMART = "sdt_smart";
    public static final String SDT_TIPO = "sdt_tipo";
    public static final String SDT_CERTIDAO = "sdt_certidao";

    /**
     * Projection arrays passed as the columns argument of query. Their order does not matter to
     * the DAOs, because each registro looks columns up by name. A column left out of an array
     * makes getColumnIndex return -1.
     */
    public static final String[] COLUNAS_USU = {
            USU_LOGIN,
            USU_SENHA,
            ID_USU};
    public static final String[] COLUNAS_DOC = {
            ID_DOC,
            DOC_EMPRESA,
            DOC_USUARIO,
            DOC_EXTENSAO,
            DOC_NOME,
            DOC_CHAVE,
            DOC_CRIACAO,
            DOC_CODIGO,
            DOC_CAMINHO,
            DOC_CONTROLE
    };
    public static final String[] COLUNAS_FSV = {
            FSV_OSTIPO,
            FSV_NOME,
            FSV_OSVIA,
            FSV_CODIGO,
            FSV_GDOC_CHAVE,
            ID_FSV,
            FSV_CONTRATO,
            FSV_PERIODO,
            FSV_GRUPO,
            FSV_ENDERECO,
            FSV_DESCRICAO,
            FSV_CIN,
            FSV_COUT
    };
    public static final String[] COLUNAS_OS = {
            OS_OSTIPO,
            OS_NOME,
            OS_OSVIA,
            OS_CODIGO,
            OS_GDOC_CHAVE,
            ID_OS,
            OS_CONTRATO,
            OS_PERIODO,
            OS_GRUPO,
            OS_ENDERECO,
            OS_DESCRICAO,
            OS_CIN,
            OS_COUT
    };
    public static final String[] COLUNAS_SDE = {
            ID_SDE,
            SDE_DECODER,
            SDE_SMART
    };
    public static final String[] COLUNAS_SDT = {
            ID_SDT,
            SDT_DECODER,
            SDT_SMART,
            SDT_TIPO,
            SDT_CERTIDAO};

    /**
     * Only records the name and version. SQLiteOpenHelper opens or creates the file on the first
     * getWritableDatabase or getReadableDatabase call, and that is when onCreate may run.
     */
    public Banco(Context context) {
        super(context, BANCO_DADOS, null, VERSAO);
    }

    /**
     * Called by SQLiteOpenHelper only for a file that has not been created yet. The statements run
     * in order, and an exception from any of them propagates out of this method.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Login and senha are not null, so an insert that lacks either one fails the constraint.
        String sql = "create table " +TABELA_USU+" (" +
                ID_USU +" integer primary key autoincrement," +
                USU_LOGIN +" text not null, " +
                USU_SENHA +" text not null)";
        db.execSQL(sql);
        
        // The column order here differs from COLUNAS_DOC, which is harmless because reads go by
        // name. doc_codigo is the only integer data column, and DocDAO.removerCodigo filters on
        // it.
        sql = "create table " +TABELA_DOC+" (" +
                ID_DOC +" integer primary key autoincrement," +
                DOC_CONTROLE +" text, " +
                DOC_CAMINHO +" text, " +
                DOC_EMPRESA +" text, " +
                DOC_USUARIO +" text, " +
                DOC_EXTENSAO +" text," +
                DOC_NOME +" text, " +
                DOC_CHAVE +" text, " +
                DOC_CRIACAO +" text, " +
                DOC_CODIGO +" integer)";
        db.execSQL(sql);
        
        // fsv_codigo is text, so FsvDAO's lookups by codigo compare stored text with an int
        // converted to a string.
        sql = "create table " +TABELA_FSV+" (" +
                ID_FSV +" integer primary key autoincrement," +
                FSV_NOME +" text, " +
                FSV_OSVIA +" text, " +
                FSV_CODIGO +" text," +
                FSV_GDOC_CHAVE +" text," +
                FSV_OSTIPO +" text," +
                FSV_CONTRATO +" text," +
                FSV_PERIODO +" text, " +
                FSV_GRUPO +" text, " +
                FSV_ENDERECO +" text, " +
                FSV_DESCRICAO +" text, " +
                FSV_CIN +" text, " +
                FSV_COUT +" text )";
        db.execSQL(sql);
        
        sql = "create table " +TABELA_SDE+" (" +
                ID_SDE+" integer primary key autoincrement," +
                SDE_DECODER+" text, " +
                SDE_SMART+" text)";
        db.execSQL(sql);
        
        sql = "create table " +TABELA_SDT+" (" +
                ID_SDT+" integer primary key autoincrement," +
                SDT_DECODER+" text, " +
                SDT_SMART+" text, " +
                SDT_TIPO+" text, " +
                SDT_CERTIDAO+" text)";
        db.execSQL(sql);
        
        // Same column list as fsv, because the OS_ names equal the FSV_ names; this table is
        // created last, after sde and sdt.
        sql = "create table " +TABELA_OS+" (" +
                ID_OS +" integer primary key autoincrement," +
                OS_NOME +" text, " +
                OS_OSVIA +" text, " +
                OS_CODIGO +" text," +
                OS_GDOC_CHAVE +" text," +
                OS_OSTIPO +" text," +
                OS_CONTRATO +" text," +
                OS_PERIODO +" text, " +
                OS_GRUPO +" text, " +
                OS_ENDERECO +" text, " +
                OS_DESCRICAO +" text, " +
                OS_CIN +" text, " +
                OS_COUT +" text )";
        db.execSQL(sql);
    }

    /**
     * SQLiteOpenHelper calls this only when an existing file's stored version is below VERSAO.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
