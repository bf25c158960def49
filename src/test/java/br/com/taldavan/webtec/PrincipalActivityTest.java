/*
 * Robolectric tests of PrincipalActivity and the screens it opens, run against the local database
 * through the DAO classes, the shared preferences returned by prefs() and the records kept in
 * servidor. The tests check that logging in fills the order, OS and stock tables once. They check
 * that the main screen's buttons lead to list screens whose item taps copy the chosen order into
 * preferences and go on to the next activity, and that an empty list warns and closes. The last
 * test checks that, once location permission is granted, each GPS fix is sent to the server's ras
 * list under the logged-in user, and that sending stops after the activity is destroyed.
 */
package br.com.taldavan.webtec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.dao.OsDAO;
import br.com.taldavan.dao.SdeDAO;
import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.model.Fsv;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrincipalActivityTest extends AppTestBase {

    @Test
    public void carregaOrdensEEstoqueUmaVez() {
        PrincipalActivity tela = entrar();
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(2, new FsvDAO(ctx).registros());
        assertEquals(2, new OsDAO(ctx).registros());
        assertEquals(2, new SdeDAO(ctx).registros());
        Fsv ordem = new FsvDAO(ctx).buscaPorCodigo(1002);
        assertEquals("Ana Lima", ordem.getFsv_nome());
        assertEquals("55002", ordem.getFsv_osvia());
        assertEquals("GD-1002", ordem.getFsv_gdoc_chave());
        assertEquals("18:00", ordem.getFsv_cout());
        // The default of -1 means a 0 here proves the flag was written, not just left absent.
        assertEquals(0, prefs().getInt("carregar_fsv", -1));
        assertEquals("João Técnico", ((TextView) tela.findViewById(R.id.ac1_nome)).getText().toString());

        // With the flag at 0, opening the screen again must not download the orders, so the
        // emptied table has to stay empty; this is the "once" in the test name.
        new FsvDAO(ctx).esvaziar();
        abrir(PrincipalActivity.class);
        idle();
        assertEquals(0, new FsvDAO(ctx).registros());
    }

    @Test
    public void botoesLevamAsListasDeOs() {
        PrincipalActivity tela = entrar();
        clicar(tela, "Ordens de serviço");
        ListaActivity lista = seguinte(tela, ListaActivity.class);
        assertEquals(2, ((ListView) lista.findViewById(R.id.lvFsv)).getCount());
        // This row must be gone after the tap, so choosing an order is expected to clear that
        // table.
        new SdtDAO(lista).novo("D", "S", "CONEXAO", "");
        tocarItem(lista, R.id.lvFsv, 0);
        // ordered by contract: C-100 (OS 1002) first
        assertEquals("1002", prefs().getString("fsv_codigo", ""));
        assertEquals("Ana Lima", prefs().getString("fsv_nome", ""));
        assertEquals(0, new SdtDAO(lista).registros());
        seguinte(lista, OsActivity.class);

        clicar(tela, "Consultar OS");
        Lista2Activity consulta = seguinte(tela, Lista2Activity.class);
        assertEquals(2, ((ListView) consulta.findViewById(R.id.lvFsv2)).getCount());
        // In the consult list, position 1 must be OS 1001, and its via number must also be copied
        // into preferences.
        tocarItem(consulta, R.id.lvFsv2, 1);
        assertEquals("1001", prefs().getString("fsv_codigo", ""));
        assertEquals("55001", prefs().getString("fsv_osvia", ""));

        clicar(tela, "Enviar fotos");
        seguinte(tela, EnviarDadosActivity.class);
    }

    @Test
    public void listaVaziaAvisaEFecha() {
        // entrar() is not called here, so the order table is empty when the list opens.
        ListaActivity lista = abrir(ListaActivity.class);
        assertEquals("Nenhum registro encontrado", ShadowToast.getTextOfLatestToast());
        assertTrue(lista.isFinishing());
    }

    @Test
    public void gpsEnviaPosicaoDoUsuarioAposPermissao() throws Exception {
        ActivityController<PrincipalActivity> controle = Robolectric.buildActivity(PrincipalActivity.class);
        // The user is stored before setup() runs the activity's creation, so the position sent
        // later carries ras_usuario "joao"; setup() must also ask for fine location.
        prefs().edit().putString("usuario", "joao").commit();
        PrincipalActivity tela = controle.setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(tela.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission on the shadow does not call the activity back in Robolectric, so
        // the test calls onRequestPermissionsResult itself with code 2.
        tela.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager lm = (LocationManager) tela.getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-23.5);
        local.setLongitude(-46.6);
        shadowOf(lm).simulateLocation(local);
        idle();
        assertEquals(1, servidor.ras.size());
        JSONObject ras = servidor.ras.get(0);
        assertEquals("joao", ras.getString("ras_usuario"));
        // Latitude and longitude reach the server as strings, so -23.5 must arrive as "-23.5".
        assertEquals("-23.5", ras.getString("ras_latitude"));
        assertEquals("-46.6", ras.getString("ras_longitude"));

        // After the activity is destroyed, a new fix must not add a second entry, so the activity
        // has to stop listening for location on the way down.
        controle.pause().stop().destroy();
        shadowOf(lm).simulateLocation(local);
        idle();
        assertEquals(1, servidor.ras.size());
    }
}
