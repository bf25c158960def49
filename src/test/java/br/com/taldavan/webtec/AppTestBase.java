/*
 * Base for the app's Robolectric tests. Before each test it starts a local ServidorEmpresa with
 * the data file, routes HTTP through it as a proxy and makes AsyncTasks run inline, and after each
 * test it stops that server. The static helpers act the way a user does: they type into fields,
 * click buttons found by their visible text, tap list rows, answer dialogs, and turn the intent a
 * screen started into a newly built activity. Each action idles the main looper so that posted
 * work finishes before the next assertion. login, entrar and abrirPrimeiraOs chain these into the
 * usual entry paths.
 */
package br.com.taldavan.webtec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import br.com.taldavan.servidor.ServidorEmpresa;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the server stand-in, points the app's URLs at it, and drives screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ServidorEmpresa servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // The server is asked for port 0, and the port it reports through porta() becomes the
        // proxy port.
        servidor = new ServidorEmpresa(0, "stubs/dados.json");
        // HttpURLConnection honours these proxy properties, so requests to the app's fixed host
        // reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.porta()));
        // Runs each AsyncTask's background work on the calling thread, so a click finishes its
        // network call before the helper returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    protected static SharedPreferences prefs() {
        // The preferences file named wb is where the login tests find the session keys, such as
        // empresa and usuario.
        return RuntimeEnvironment.getApplication().getSharedPreferences("wb", 0);
    }

    protected static void semRede() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, connectivity checks see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as onPostExecute callbacks and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T abrir(Class<T> tela) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(tela).setup().get();
    }

    /** Opens the screen that the given one started last, checking which it is. */
    protected static <T extends Activity> T seguinte(Activity de, Class<T> tela) {
        // This takes the newest started intent off the queue. A screen that started nothing gives
        // null here, and the next line fails.
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        // The new activity gets the same intent, so any extras the previous screen set reach it.
        T nova = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return nova;
    }

    protected static void clicar(Activity tela, String texto) {
        botao(tela.getWindow().getDecorView(), texto).performClick();
        idle();
    }

    /**
     * Searches depth first from the decor view and returns the first Button whose text is exactly
     * equal. It gives null when none matches, and clicar then fails.
     */
    private static Button botao(View v, String texto) {
        if (v instanceof Button && texto.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = botao(((ViewGroup) v).getChildAt(i), texto);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    protected static void escrever(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    protected static void tocarItem(Activity tela, int lista, int posicao) {
        ListView lv = tela.findViewById(lista);
        // Lays out the list rows so that getChildAt(posicao) returns a real view for the click.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(posicao), posicao, lv.getAdapter().getItemId(posicao));
        idle();
    }

    protected static void confirmar(boolean sim) {
        // Casts the newest dialog to the support AlertDialog, so it must be the confirmation just
        // shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(sim ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    protected static LoginActivity login(String usuario, String senha) {
        LoginActivity tela = abrir(LoginActivity.class);
        escrever(tela, R.id.usuario, usuario);
        escrever(tela, R.id.password, senha);
        clicar(tela, "Entrar");
        return tela;
    }

    /** Logs in as joao and opens the main screen, which loads his orders and stock. */
    protected static PrincipalActivity entrar() {
        // The server's data accepts joao with password 1234.
        return seguinte(login("joao", "1234"), PrincipalActivity.class);
    }

    /** Login, load, and the first order of the list (OS 1002, contract C-100). */
    protected static OsActivity abrirPrimeiraOs() {
        PrincipalActivity principal = entrar();
        clicar(principal, "Ordens de serviço");
        ListaActivity lista = seguinte(principal, ListaActivity.class);
        tocarItem(lista, R.id.lvFsv, 0);
        return seguinte(lista, OsActivity.class);
    }
}
