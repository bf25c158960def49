/*
 * Defines the shared text keys for the app's session preferences and stored login, plus a lookup
 * from a module label to a short environment code. ConActivity uses GLOB_SESSAO as the preferences
 * file name and the two GLOB_SDE_* keys to read values.
 */
package br.com.taldavan.util;

public class Bib {

    // Globais
    public static final String GLOB_SESSAO      = "wb";

    public static final String GLOB_USUARIO     = "usuario";
    public static final String GLOB_EMPRESA     = "empresa";
    public static final String GLOB_AMBIENTE    = "ambiente";
    public static final String GLOB_SDE_DECODER = "sde_decoder";
    public static final String GLOB_SDE_SMART   = "sde_smart";
    public static final String GLOB_CARREGAR_FSV= "carregar_fsv";
    public static final String GLOB_FSV_COUT    = "fsv_cout";
    public static final String GLOB_FSV_CIN     = "fsv_cin";
    public static final String GLOB_FSV_OSTIPO  = "fsv_ostipo";
    public static final String GLOB_FSV_CODIGO  = "fsv_codigo";
    public static final String GLOB_FSV_NOME    = "fsv_nome";
    public static final String GLOB_FSV_DESCRICAO = "fsv_descricao";
    public static final String GLOB_FSV_ENDERECO= "fsv_endereco";
    public static final String GLOB_FSV_OSVIA   = "fsv_osvia";
    public static final String GLOB_FSV_GRUPO   = "fsv_grupo";
    public static final String GLOB_FSV_CONTRATO= "fsv_contrato";
    public static final String GLOB_FSV_PERIODO = "fsv_periodo";
    public static final String GLOB_AC1_NOME    = "ac1_nome";

    // Persistencia de login autenticado
    public static final String USUARIO_CONECTADO = "wc";
    public static final String SENHA_CONECTADO  = "wd";
    public static final String MANTER_CONECTADO = "wa";

    /**
     * Compares the label exactly and with case sensitivity. For example, "Modulo 3" gives "ax3",
     * while "modulo 3" or any other text falls through every check and returns "". A null label
     * throws NullPointerException on the first equals call.
     */
    public String ambiente( String modulo ){
        String ax = "";
        if( modulo.equals("Modulo 1")){
            ax = "ax1";
        }
        if( modulo.equals("Modulo 2")){
            ax = "ax2";
        }
        if( modulo.equals("Modulo 3")){
            ax = "ax3";
        }
        if( modulo.equals("Modulo 4")){
            ax = "ax4";
        }
        if( modulo.equals("Modulo 5")){
            ax = "ax5";
        }
        return ax;
    }

}
