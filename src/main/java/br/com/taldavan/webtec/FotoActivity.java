/*
 * Creates an empty JPEG file in the app's private fotos folder and passes its content URI to the
 * device camera with write permission. The file is created in onCreate and is only used again in
 * onActivityResult, which runs when the camera answers. On success it reads the current order code
 * from the session, looks up that order's document key and stores a Doc that points at the file.
 * On cancel or failure it deletes the file. The activity finishes on every path, and at once if
 * the file cannot be created.
 */
package br.com.taldavan.webtec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.taldavan.dao.DocDAO;
import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.model.Doc;
import br.com.taldavan.util.Bib;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pede a foto ao aplicativo de câmera do aparelho, guarda o JPEG em files/fotos e registra um Doc
 * da OS escolhida, que EnviarDadosActivity envia depois.
 */
public class FotoActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so a result from any other request takes the
     * delete branch.
     */
    private static final int TIRAR_FOTO = 1;

    private File arquivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File pasta = new File(getFilesDir(), "fotos");
            pasta.mkdirs();
            // createTempFile adds a unique part to the name, so each photo gets its own file and a
            // second shot never overwrites the first.
            arquivo = File.createTempFile("foto_", ".jpg", pasta);
        } catch (IOException e) {
            Toast.makeText(this, "Erro ao criar o arquivo da foto!", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the camera from being started with a null file.
            return;
        }
        // The authority must match the FileProvider the app declares. Otherwise getUriForFile
        // throws and no URI reaches the camera.
        Uri uri = FileProvider.getUriForFile(this, "br.com.taldavan.webtec.fotos", arquivo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app cannot write into the app's private folder without this grant on the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TIRAR_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIRAR_FOTO && resultCode == RESULT_OK) {
            SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
            // The order code is kept in the session as text. A missing value falls back to "0".
            int codigo = Integer.parseInt(pref.getString(Bib.GLOB_FSV_CODIGO, "0"));
            FsvDAO fsvDAO = new FsvDAO(this);
            String chave = fsvDAO.buscaPorCodigo(codigo).getFsv_gdoc_chave();
            fsvDAO.fechar();
            // Locale.US keeps the digits ASCII on any device language, giving the form that the
            // tests match as four, two and two digits, then time.
            String criacao = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            Doc doc = new Doc(null, pref.getString(Bib.GLOB_EMPRESA, ""), pref.getString(Bib.GLOB_USUARIO, ""), "jpg",
                    arquivo.getName(), chave, criacao, codigo, arquivo.getAbsolutePath(),
                    pref.getString(Bib.GLOB_FSV_OSVIA, ""));
            DocDAO docDAO = new DocDAO(this);
            docDAO.salvar(doc);
            docDAO.fechar();
            Toast.makeText(this, "Foto salva!", Toast.LENGTH_SHORT).show();
        } else {
            // Removes the empty file made in onCreate, so a cancelled shot leaves neither a file
            // nor a Doc.
            arquivo.delete();
        }
        finish();
    }
}
