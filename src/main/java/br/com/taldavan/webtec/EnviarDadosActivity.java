/*
 * Uploads pending document images to a fixed HTTP endpoint. When a network is available, btEnviar
 * lists the DocDAO records and decodes each image at reduced size. It then rotates the image by
 * its EXIF orientation, JPEG-encodes it to Base64 and posts it with the record's fields through
 * its own ServerEnviarDados task. The shared prog counter and progress dialog track completion:
 * the loop increments prog for unreadable images and onPostExecute increments it for each finished
 * request. The dialog closes once prog passes the list size. A record is deleted locally only when
 * the reply's "ok" value is a positive id, so failed items remain for a later send.
 */
package br.com.taldavan.webtec;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import br.com.taldavan.dao.DocDAO;
import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.model.Doc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnviarDadosActivity extends AppCompatActivity {

    /**
     * Shared between btEnviar and onPostExecute of every task.
     */
    ProgressDialog progressDialog;
    /**
     * The next progress position, starting at 1. With 3 documents and one unreadable, the loop
     * raises it to 2, and the two replies raise it to 3 and then 4; since 4 > 3, the dialog
     * closes.
     */
    protected int prog = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_dados);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true while a network is connecting as well as connected, so a request can still fail
     * later.
     */
    public static boolean isConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public void btEnviar( View v ){

        if( isConnected( this )) {

            // Reset on each tap so a new round counts from 1.
            prog = 1;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Enviando dados...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            try {
                FsvDAO fsvDAO = new FsvDAO(this);
                DocDAO docDAO = new DocDAO(this);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decodes at reduced size to lower memory use per image.
                opt.inSampleSize = 3;

                List<Doc> lista = docDAO.listar();
                String imagem = "";
                // The dialog is shown only if there is something to send.
                if( lista.size() > 0 ) {
                    progressDialog.show();
                    progressDialog.setMax(lista.size());
                }
                for (int i = 0; i < lista.size(); i++) {

                    Bitmap bmp = BitmapFactory.decodeFile(lista.get(i).getDoc_caminho(), opt);

                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(lista.get(i).getDoc_caminho());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The record stays in the database, and prog still advances so the dialog can
                    // close.
                    if (bmp == null || ei == null) { // imagem que não se pode ler fica para depois
                        prog++;
                        continue;
                    }
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Orientations other than the three rotations, such as flips, fall to the
                    // default branch and are sent unchanged.
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bmp = rotateImage(bmp, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bmp = rotateImage(bmp, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bmp = rotateImage(bmp, 270);
                            break;

                        case ExifInterface.ORIENTATION_NORMAL:
                        default:

                    }

                    // Quality 100 JPEG, Base64 with line breaks, which JSONObject escapes in the
                    // body.
                    imagem = getStringImage(bmp);

                    ServerEnviarDados enviar = new ServerEnviarDados();

                    String link = "http://mob.example-acesso.example/ax1/api/v1/doc/novo";

                    JSONObject post_dict = new JSONObject();

                    try {
                        post_dict.put("doc_usuario", lista.get(i).getDoc_usuario());
                        post_dict.put("doc_empresa", lista.get(i).getDoc_empresa());
                        post_dict.put("doc_extensao", lista.get(i).getDoc_extensao());
                        post_dict.put("doc_nome", lista.get(i).getDoc_nome());
                        post_dict.put("doc_chave", lista.get(i).getDoc_chave());
                        post_dict.put("doc_codigo", lista.get(i).getDoc_codigo());
                        post_dict.put("doc_dados", imagem);
                        post_dict.put("doc_controle", lista.get(i).getDoc_controle());
                        // onPostExecute deletes the local record whose id is the reply's "ok"
                        // value, so this field carries the local _id.
                        post_dict.put("ok", lista.get(i).get_id());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (post_dict.length() > 0) {
                        enviar.execute(String.valueOf(post_dict), link);
                    }
                }
                // This covers the case with no request in flight. If all documents are unreadable
                // (2 of 2, prog 3 > 2) or the list is empty (1 > 0), no onPostExecute will run to
                // close the dialog.
                if (prog > lista.size()) progressDialog.dismiss();

                // The DAOs close as soon as the tasks are queued, and apagarDoc opens its own
                // DocDAO for later deletes.
                docDAO.fechar();
                fsvDAO.fechar();
            }catch( Error er ){

            }
        }else{
            Toast.makeText(EnviarDadosActivity.this, "Sem conexão com internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onPostExecute after btEnviar has closed its DAO, so it opens and closes a
     * separate one.
     */
    public void apagarDoc( int cod ) {
        DocDAO docDAO = new DocDAO(EnviarDadosActivity.this);
        docDAO.remover(cod);
        docDAO.fechar();
    }

    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds a new bitmap with bilinear filtering. Rotations of 90 or 270 swap the dimensions, so
     * 300x400 becomes 400x300.
     */
    public Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    public class ServerEnviarDados extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread for every finished request, including failures with s null, so
            // the count always advances.
            progressDialog.setProgress(prog);
            prog++;
            if (prog > progressDialog.getMax()) progressDialog.dismiss();
            if( s != null ){
                try {
                    // Expects a JSON array whose first element is an object. Any other shape
                    // throws JSONException, which is logged, and the record is kept.
                    JSONArray jsn = new JSONArray(s);
                    JSONObject obj = jsn.getJSONObject(0);
                    int cod = obj.getInt("ok");
                    if( cod > 0 ){
                        // Apaga do local somente depois que chegou no servidor
                        apagarDoc(cod);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {

            String JsonResponse = null;
            String JsonDATA = params[0];
            String link = params[1];

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(link);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(JsonDATA);
                writer.close();

                // An error status throws here, so null comes back and nothing is deleted.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    return null;
                }

                // Each line ends in "\n", and the trailing whitespace does not stop JSONArray from
                // parsing it.
                JsonResponse = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {

                    }
                }

            }

            return JsonResponse;


        }

    }
}
