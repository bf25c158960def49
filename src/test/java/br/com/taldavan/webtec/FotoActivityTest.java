/*
 * Runs the photo flow from the first order's screen. The camera button starts FotoActivity, and
 * the test acts as the camera app: it writes a 40x30 JPEG into the file named in the capture
 * intent and delivers the result. Checks then read the stored Doc rows and what the local server
 * received from the upload screen. The cases are saving and cancelling, upload of every photo with
 * the local rows removed and the EXIF rotation applied, a photo whose file was deleted being kept
 * while the others are sent, and no upload without network.
 */
package br.com.taldavan.webtec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import br.com.taldavan.dao.DocDAO;
import br.com.taldavan.model.Doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts on the OsActivity of order 1002, which abrirPrimeiraOs reaches through login
 * and the order list.
 */
public class FotoActivityTest extends AppTestBase {

    private OsActivity os;

    @Before
    public void abrirOs() throws Exception {
        // FileProvider keeps its roots in a static cache; each Robolectric test has another files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The static field is private, so reflection must open it before it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        os = abrirPrimeiraOs();
        // Grants the camera and storage permissions, so the screen does not stop to ask before
        // starting FotoActivity.
        shadowOf(os.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the camera button; the device's camera writes a 40x30 JPEG (EXIF orientation given) and answers. */
    private File fotografar(int resultado, int orientacao) throws Exception {
        // The floating action button on the order screen is what starts FotoActivity.
        os.findViewById(R.id.fab).performClick();
        FotoActivity foto = seguinte(os, FotoActivity.class);
        ShadowActivity.IntentForResult camera = shadowOf(foto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FotoActivity's FileProvider URI ends with the file name, so the file is rebuilt from the
        // app's fotos folder and that last path segment.
        File arquivo = new File(new File(foto.getFilesDir(), "fotos"), uri.getLastPathSegment());
        if (resultado == Activity.RESULT_OK) {
            try (OutputStream out = new FileOutputStream(arquivo)) {
                // A 40x30 bitmap is wider than it is tall, so a 90 degree rotation shows up as
                // swapped sides.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(arquivo.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientacao));
            exif.saveAttributes();
        }
        // Delivers the camera's answer to FotoActivity.onActivityResult with the intent that
        // started it.
        shadowOf(foto).receiveResult(camera.intent, resultado, new Intent());
        idle();
        // FotoActivity finishes after either result, so every shot ends with the screen closing.
        assertTrue(foto.isFinishing());
        return arquivo;
    }

    @Test
    public void fotosViramDocsDaOsECancelarNaoSalva() throws Exception {
        File primeira = fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_ROTATE_90);
        File cancelada = fotografar(Activity.RESULT_CANCELED, 0);
        // A cancelled shot has its empty file deleted.
        assertFalse(cancelada.exists());

        List<Doc> docs = new DocDAO(os).listar();
        // Only the two accepted shots became rows, so the cancelled one added nothing.
        assertEquals(2, docs.size());
        Doc doc = docs.get(0);
        assertEquals(primeira.getAbsolutePath(), doc.getDoc_caminho());
        assertEquals(primeira.getName(), doc.getDoc_nome());
        assertEquals("jpg", doc.getDoc_extensao());
        // The company, the user, the key GD-1002 and the control 55002 come from the session and
        // from order 1002 loaded at login.
        assertEquals("10", doc.getDoc_empresa());
        assertEquals("joao", doc.getDoc_usuario());
        assertEquals("GD-1002", doc.getDoc_chave());
        assertEquals(Integer.valueOf(1002), doc.getDoc_codigo());
        assertEquals("55002", doc.getDoc_controle());
        // This only checks the format of the creation time, because its value depends on the
        // clock.
        assertTrue(doc.getDoc_criacao().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(BitmapFactory.decodeFile(doc.getDoc_caminho()) != null);
    }

    @Test
    public void enviarMandaCadaFotoEApagaLocal() throws Exception {
        fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_ROTATE_90);
        List<Doc> locais = new DocDAO(os).listar();

        EnviarDadosActivity enviar = abrir(EnviarDadosActivity.class);
        clicar(enviar, "Enviar fotos");

        // Each saved photo is posted once. The records arrive in the same order as the local list,
        // which the loop compares index by index.
        assertEquals(2, servidor.docs.size());
        for (int i = 0; i < 2; i++) {
            JSONObject doc = servidor.docs.get(i);
            // The server's record carries the local row id in its ok field.
            assertEquals((int) locais.get(i).get_id(), doc.getInt("ok"));
            assertEquals(locais.get(i).getDoc_nome(), doc.getString("doc_nome"));
            assertEquals("GD-1002", doc.getString("doc_chave"));
            assertEquals(1002, doc.getInt("doc_codigo"));
            assertEquals("joao", doc.getString("doc_usuario"));
            assertEquals("55002", doc.getString("doc_controle"));
        }
        Bitmap normal = imagem(servidor.docs.get(0));
        Bitmap virada = imagem(servidor.docs.get(1));
        // The first image stays 40x30 and the rotated one arrives as 30x40, so width and height
        // are swapped between them.
        assertEquals(normal.getWidth(), virada.getHeight());
        assertEquals(normal.getHeight(), virada.getWidth());
        assertTrue(normal.getWidth() > normal.getHeight());
        // A successful upload removes every local Doc row.
        assertTrue(new DocDAO(os).listar().isEmpty());
    }

    private static Bitmap imagem(JSONObject doc) throws Exception {
        // The image travels as Base64 text in doc_dados and is decoded back to JPEG bytes here.
        byte[] jpeg = Base64.decode(doc.getString("doc_dados"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void enviarGuardaFotoQueSumiuEMandaAsOutras() throws Exception {
        File sumiu = fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        File outra = fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        // Deletes the first photo's file while its Doc row stays, so the upload meets a row
        // without a file.
        assertTrue(sumiu.delete());

        clicar(abrir(EnviarDadosActivity.class), "Enviar fotos");

        // Only the photo whose file still exists reaches the server.
        assertEquals(1, servidor.docs.size());
        assertEquals(outra.getName(), servidor.docs.get(0).getString("doc_nome"));
        List<Doc> locais = new DocDAO(os).listar();
        assertEquals(1, locais.size());
        // The row of the missing file is kept for a later attempt, and the sent row is gone.
        assertEquals(sumiu.getName(), locais.get(0).getDoc_nome());
        // The progress dialog must not be left on screen after the mixed result.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void enviarSemRedeNaoEnviaNada() throws Exception {
        fotografar(Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        // Network is cut only after the photo is saved, so the upload screen is the one that meets
        // the offline state.
        semRede();
        clicar(abrir(EnviarDadosActivity.class), "Enviar fotos");
        assertEquals("Sem conexão com internet!", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.docs.isEmpty());
        assertEquals(1, new DocDAO(os).listar().size());
    }
}
