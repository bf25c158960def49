/*
 * Checks the login screen. Empty fields get inline errors, while no network and a wrong password
 * each show a toast and open no screen. A valid login stores the session values and, with the
 * keep-connected box checked, fills the fields again on the next open. The last case uses UsuDAO
 * directly to save a local user, check its password, look it up and remove it.
 */
package br.com.taldavan.webtec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.taldavan.dao.UsuDAO;
import br.com.taldavan.model.Usu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh local server and app data from AppTestBase, so no session carries over
 * between tests.
 */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void camposVaziosMostramErros() {
        LoginActivity tela = login("", "");
        assertEquals(tela.getString(R.string.error_field_required), ((EditText) tela.findViewById(R.id.usuario)).getError().toString());
        assertEquals(tela.getString(R.string.error_invalid_password), ((EditText) tela.findViewById(R.id.password)).getError().toString());
        // No screen is started when validation fails.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void semRedeAvisa() {
        semRede();
        LoginActivity tela = login("joao", "1234");
        assertEquals("Sem conexão com internet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void loginValidoAbrePrincipalEGuardaSessao() {
        LoginActivity tela = abrir(LoginActivity.class);
        escrever(tela, R.id.usuario, "joao");
        // Region position 2 is the one stored as the ambiente "ax3". The checkbox asks for the
        // login fields to be kept.
        escrever(tela, R.id.password, "1234");
        ((Spinner) tela.findViewById(R.id.regiao)).setSelection(2);
        ((CheckBox) tela.findViewById(R.id.cbConetado)).setChecked(true);
        clicar(tela, "Entrar");

        // The next screen must be PrincipalActivity, and the session values below are written
        // before it opens.
        seguinte(tela, PrincipalActivity.class);
        assertEquals("10", prefs().getString("empresa", ""));
        assertEquals("João Técnico", prefs().getString("ac1_nome", ""));
        assertEquals("ax3", prefs().getString("ambiente", ""));
        assertEquals("joao", prefs().getString("usuario", ""));
        // The login screen closes itself after a successful login.
        assertTrue(tela.isFinishing());

        // A new login screen reads the saved login, password and checkbox back.
        LoginActivity outra = abrir(LoginActivity.class);
        assertEquals("joao", ((EditText) outra.findViewById(R.id.usuario)).getText().toString());
        assertEquals("1234", ((EditText) outra.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) outra.findViewById(R.id.cbConetado)).isChecked());
    }

    @Test
    public void senhaErradaRecusada() {
        LoginActivity tela = login("joao", "errada");
        assertEquals("Autenticação inválida!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // A refused login writes no session company.
        assertFalse(prefs().contains("empresa"));
    }

    @Test
    public void usuarioLocalLogaSoComSenhaCerta() {
        UsuDAO dao = new UsuDAO(RuntimeEnvironment.getApplication());
        // The null id marks a new row. salvar returns the id the table gave it, and the lookup and
        // removal below use that id.
        long id = dao.salvar(new Usu(null, "ana", "s3nha"));
        assertTrue(dao.logar("ana", "s3nha"));
        // The same login with another password is refused.
        assertFalse(dao.logar("ana", "outra"));
        assertEquals("ana", dao.buscar((int) id).getUsu_login());
        assertTrue(dao.remover((int) id));
        assertTrue(dao.listar().isEmpty());
    }
}
