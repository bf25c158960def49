/*
 * Covers the order screen opened on order 1002. It checks what the screen shows and how connection
 * and disconnection rows are launched into the Sdt table. It also checks how those rows are
 * removed and how leaving works with or without launched equipment. The closing tests cover
 * sending the order to the server: local rows go only after every upload succeeds, and they stay
 * when the server is stopped or the network is off. One test checks that the DAOs keep working
 * after another call closed their database.
 */
package br.com.taldavan.webtec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.dao.OsDAO;
import br.com.taldavan.dao.SdeDAO;
import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.model.Sde;
import br.com.taldavan.model.Sdt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class OsActivityTest extends AppTestBase {

    /**
     * The order screen from abrirPrimeiraOs, reached through login, loading and the first row of
     * the order list.
     */
    private OsActivity os;
    /**
     * Reads and counts the launched equipment rows. It is opened on the order screen and shared by
     * every test.
     */
    private SdtDAO sdt;

    @Before
    public void abrirOs() {
        os = abrirPrimeiraOs();
        sdt = new SdtDAO(os);
    }

    private String texto(int id) {
        // Reads a TextView's text on the order screen by id.
        return ((TextView) os.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraAOsEscolhida() {
        assertEquals("1002", texto(R.id.fsv_codigo));
        assertEquals("Ana Lima", texto(R.id.fsv_nome));
        assertEquals("55002", texto(R.id.fsv_osvia));
        assertEquals("MANUTENCAO", texto(R.id.fsv_ostipo));
        assertEquals("C-100", texto(R.id.fsv_contrato));
    }

    @Test
    public void conexaoLancaParDoEstoque() {
        clicar(os, "Conexão");
        SdeActivity estoque = seguinte(os, SdeActivity.class);
        // Login loaded two stock pairs, and the list shows both.
        assertEquals(2, ((ListView) estoque.findViewById(R.id.lvSde)).getCount());
        // Row 1 holds the pair DEC002 and SMT002.
        tocarItem(estoque, R.id.lvSde, 1);
        ConActivity con = seguinte(estoque, ConActivity.class);
        EditText decoder = con.findViewById(R.id.decoder);
        assertEquals("DEC002", decoder.getText().toString());
        // A pair picked from stock arrives filled in, and its fields cannot be edited.
        assertFalse(decoder.isEnabled());
        assertFalse(con.findViewById(R.id.smart).isEnabled());

        escrever(con, R.id.certidao, "123");
        clicar(con, "Lançar");
        // "123" has 3 digits, not 13, so it is rejected, nothing is stored and the screen stays
        // open.
        assertEquals("Tamanho da certidão está inválido! Deverá conter 13 Digitos.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sdt.registros());
        assertFalse(con.isFinishing());

        // Exactly 13 digits are accepted, and the screen closes after launching.
        escrever(con, R.id.certidao, "1234567890123");
        clicar(con, "Lançar");
        assertTrue(con.isFinishing());
        // the same pair launched again replaces the first row
        ConActivity outra = abrir(ConActivity.class);
        // The new screen is opened without the stock intent and launches with no certificate.
        clicar(outra, "Lançar");
        List<Sdt> linhas = sdt.listar();
        assertEquals(1, linhas.size());
        assertEquals("DEC002", linhas.get(0).getSdt_decoder());
        assertEquals("SMT002", linhas.get(0).getSdt_smart());
        assertEquals("CONEXAO", linhas.get(0).getSdt_tipo());
        // The empty certificate shows that the single row came from the second launch and replaced
        // the first.
        assertEquals("", linhas.get(0).getSdt_certidao());
    }

    @Test
    public void desconexaoExigeDecoderESmart() {
        clicar(os, "Desconexão");
        DesActivity des = seguinte(os, DesActivity.class);
        escrever(des, R.id.smart, "smt777");
        clicar(des, "Lançar");
        // Only the smart field was filled, so the missing decoder is reported and nothing is
        // stored.
        assertEquals("Informe o decoder.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sdt.registros());

        escrever(des, R.id.decoder, "dec777");
        clicar(des, "Lançar");
        Sdt linha = sdt.listar().get(0);
        // The lower-case text typed in is stored in upper case.
        assertEquals("DEC777", linha.getSdt_decoder());
        assertEquals("SMT777", linha.getSdt_smart());
        assertEquals("DESCONEXAO", linha.getSdt_tipo());
        // The decoder field is emptied after a launch, ready for the next pair.
        assertEquals("", ((EditText) des.findViewById(R.id.decoder)).getText().toString());
    }

    @Test
    public void equipamentosRemoveParConfirmado() {
        // Seeds two rows directly, so the list has something to show before the screen opens.
        sdt.novo("DEC001", "SMT001", "CONEXAO", "");
        sdt.novo("DEC777", "SMT777", "DESCONEXAO", "");
        clicar(os, "Equipamentos");
        SdtActivity lancados = seguinte(os, SdtActivity.class);
        assertEquals(2, ((ListView) lancados.findViewById(R.id.lvSdt)).getCount());
        tocarItem(lancados, R.id.lvSdt, 0);
        // Declining the confirmation leaves both rows.
        confirmar(false);
        assertEquals(2, sdt.registros());
        tocarItem(lancados, R.id.lvSdt, 1);
        // Confirming removes the row at position 1, so DEC001 is the one left.
        confirmar(true);
        List<Sdt> linhas = sdt.listar();
        assertEquals(1, linhas.size());
        assertEquals("DEC001", linhas.get(0).getSdt_decoder());
        // The equipment screen closes after a removal.
        assertTrue(lancados.isFinishing());
    }

    @Test
    public void sairPerguntaQuandoHaEquipamento() {
        sdt.novo("DEC001", "SMT001", "CONEXAO", "");
        // Launched equipment makes Sair ask first. Declining keeps the row and the screen, and
        // confirming clears the rows and closes.
        clicar(os, "Sair");
        assertFalse(os.isFinishing());
        confirmar(false);
        assertEquals(1, sdt.registros());
        clicar(os, "Sair");
        confirmar(true);
        assertEquals(0, sdt.registros());
        assertTrue(os.isFinishing());
    }

    @Test
    public void sairSemEquipamentoFechaDireto() {
        clicar(os, "Sair");
        // With no launched equipment, Sair shows no confirmation and closes at once.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(os.isFinishing());
    }

    @Test
    public void baixaRegistraOsEEquipamentosNoServidor() throws Exception {
        sdt.novo("DEC001", "SMT001", "CONEXAO", "1234567890123");
        sdt.novo("DEC777", "SMT777", "DESCONEXAO", "");
        ((Spinner) os.findViewById(R.id.spStatus)).setSelection(1);
        ((Spinner) os.findViewById(R.id.spCodBaixa)).setSelection(2);
        ((Spinner) os.findViewById(R.id.spMotivoTroca)).setSelection(1);
        // With the spinners at positions 1, 2 and 1, the server later records the status NAO
        // EXECUTADA, the close code 0003 and the reason Defeito no decoder.
        escrever(os, R.id.fsv_obs, "cliente ausente");
        escrever(os, R.id.fsv_ntx, "12");
        List<Runnable> envios = new ArrayList<>();
        // Collects the AsyncTask runnables instead of running them, so the state can be checked
        // before any upload happens.
        ShadowPausedAsyncTask.overrideExecutor(envios::add);
        clicar(os, "Baixar");
        confirmar(true);
        // nothing is removed and the screen stays while the uploads are under way
        assertEquals(3, envios.size());
        // Both orders and both equipment rows are still stored while the uploads wait.
        assertEquals(2, new FsvDAO(os).registros());
        assertEquals(2, sdt.registros());
        assertFalse(os.isFinishing());
        // Running the collected tasks performs the uploads, and idle then delivers their results
        // on the main thread.
        for (Runnable envio : envios) {
            envio.run();
        }
        idle();
        // No progress dialog may be left showing once all uploads end.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }

        JSONObject ordem = servidor.ordem("1002");
        assertEquals("NAO EXECUTADA", ordem.getString("fsv_status"));
        assertEquals("0003", ordem.getString("fsv_codbaixa"));
        assertEquals("Defeito no decoder", ordem.getString("fsv_motivotroca"));
        // The typed note reaches the server with "/ " put in front.
        assertEquals("/ cliente ausente", ordem.getString("fsv_obs"));
        assertEquals("12", ordem.getString("fsv_ntx"));
        // Equipment records arrive in the order they were launched, each tagged with the order's
        // control 55002 and the technician.
        assertEquals(2, servidor.bos.size());
        JSONObject bos = servidor.bos.get(0);
        assertEquals("DEC001", bos.getString("bos_decoder"));
        assertEquals("1234567890123", bos.getString("bos_certidao"));
        assertEquals("CONEXAO", bos.getString("bos_codbaixa"));
        assertEquals("55002", bos.getString("bos_os"));
        assertEquals("joao", bos.getString("bos_tecnico"));
        assertEquals("DESCONEXAO", servidor.bos.get(1).getString("bos_codbaixa"));

        // Only order 1002 is removed locally, so one order remains. The equipment rows are cleared
        // and the screen closes.
        assertEquals(1, new FsvDAO(os).registros());
        assertNull(new FsvDAO(os).buscaPorCodigo(1002));
        assertEquals(0, sdt.registros());
        assertTrue(os.isFinishing());
    }

    @Test
    public void baixaSemServidorGuardaOsEEquipamentos() {
        sdt.novo("DEC001", "SMT001", "CONEXAO", "");
        // With the server stopped, both the order upload and the equipment upload fail.
        servidor.parar();
        clicar(os, "Baixar");
        confirmar(true);
        // showedToast finds the earlier order error even though the equipment error is the newest
        // toast.
        assertTrue(ShadowToast.showedToast("Erro ao enviar dados OS!"));
        assertEquals("Erro ao enviar equipamentos!", ShadowToast.getTextOfLatestToast());
        // After the failures, the orders and equipment stay stored and the screen stays open.
        assertEquals(2, new FsvDAO(os).registros());
        assertEquals(1, sdt.registros());
        assertFalse(os.isFinishing());
    }

    @Test
    public void daosReabremOBancoQueOutroMetodoFechou() {
        FsvDAO fsv = new FsvDAO(os);
        // The lookup below must still work after removerPorCodigo ran.
        fsv.removerPorCodigo(1002);
        assertEquals(1, fsv.listar().size());

        OsDAO ordens = new OsDAO(os);
        // A lookup after closing the cursor returned by carregaDados must still find order 1002.
        ordens.carregaDados().close();
        assertEquals("1002", ordens.buscaPorCodigo(1002).getOs_codigo());

        sdt.novo("DEC001", "SMT001", "CONEXAO", "");
        // salvar returns the new row's id, which remover then takes.
        long id = sdt.salvar(new Sdt(null, "DEC777", "SMT777", "DESCONEXAO", ""));
        assertTrue(sdt.remover((int) id));
        assertEquals(1, sdt.listar().size());

        SdeDAO sde = new SdeDAO(os);
        // The stock table is emptied first, so the count after one save is exactly 1.
        sde.esvaziar();
        id = sde.salvar(new Sde(null, "DEC003", "SMT003"));
        assertEquals(1, sde.listar().size());
        assertTrue(sde.remover((int) id));
    }

    @Test
    public void baixaSemRedeNaoEnviaNada() throws Exception {
        semRede();
        clicar(os, "Baixar");
        confirmar(true);
        assertEquals("Sem conexão com internet!", ShadowToast.getTextOfLatestToast());
        // With no network, order 1002 on the server never receives a status, and nothing local
        // changes.
        assertFalse(servidor.ordem("1002").has("fsv_status"));
        assertEquals(2, new FsvDAO(os).registros());
        assertFalse(os.isFinishing());
    }
}
