/*
 * Shows the service order held in the session preferences and lets the technician close it out on
 * the server. After the close-out is confirmed, baixar posts the order status, close-out code and
 * notes, and enviandoBos posts each equipment row stored through SdtDAO, with one AsyncTask per
 * request. Every task raises the shared envios counter before it starts and lowers it when its
 * response arrives, and the task that brings it to zero calls finish. The overridden finish closes
 * the screen only when the equipment table is empty; otherwise it asks whether to discard the
 * rows. The camera button opens FotoActivity, and on Android 6 and later it first requests camera
 * and storage permissions.
 */
package br.com.taldavan.webtec;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.util.Bib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    TextView fsv_codigo;
    TextView fsv_nome;
    TextView fsv_osvia;
    TextView fsv_ostipo;
    TextView fsv_contrato;
    TextView fsv_obs;
    TextView fsv_ntx;
    TextView fsv_nrx;
    TextView fsv_nqs;

    /**
     * The selected items of these three spinners are read as text when the close-out is posted;
     * this code does not fill them.
     */
    private Spinner fsv_codbaixa;
    private Spinner mStatus;
    private Spinner fsv_motivotroca;

    private SQLiteDatabase database;
    /**
     * Used only by the single ServerBaixar task; each ServerBos keeps its own dialog instead.
     */
    ProgressDialog progressDialog1;

    FsvDAO fsvDAO;
    SdtDAO sdtDAO;
    /**
     * Tells finish whether it may really close the screen; finish recomputes it from the SDT row
     * count on every call.
     */
    boolean sair;
    /**
     * Each task increments it in onPreExecute, which runs synchronously inside execute on the UI
     * thread. With one OS post and two equipment rows it reaches 3 before any response can
     * decrement it, so finish runs only after the third reply.
     */
    int envios; // envios da baixa ainda sem resposta

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks exist only from Android 6 (API 23); older versions
                // grant permissions at install, so the camera opens directly. Only the camera
                // permission is checked, but camera and storage are both requested under code 0,
                // which onRequestPermissionsResult matches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if( ContextCompat.checkSelfPermission(OsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(OsActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }else{
                        // Abrindo a classe que gerencia o uso da câmera
                        Intent intent = new Intent(getApplicationContext(), FotoActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(getApplicationContext(), FotoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The DAOs and view references are rebuilt on every start, so everything that uses sdtDAO,
        // finish included, relies on onStart having run.
        fsvDAO = new FsvDAO(this);
        sdtDAO = new SdtDAO(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        fsv_codigo    = findViewById(R.id.fsv_codigo);
        fsv_nome      = findViewById(R.id.fsv_nome);
        fsv_osvia     = findViewById(R.id.fsv_osvia);
        fsv_ostipo    = findViewById(R.id.fsv_ostipo);
        fsv_contrato  = findViewById(R.id.fsv_contrato);
        fsv_obs       = findViewById(R.id.fsv_obs);
        fsv_ntx       = findViewById(R.id.fsv_ntx);
        fsv_nrx       = findViewById(R.id.fsv_nrx);
        fsv_nqs       = findViewById(R.id.fsv_nqs);

        // The header fields are copied from the session preferences, and a missing key shows an
        // empty text. The observation and the three number fields keep whatever the user typed and
        // are read back only in baixar.
        SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
        fsv_codigo.setText(   pref.getString(Bib.GLOB_FSV_CODIGO,"") );
        fsv_nome.setText(     pref.getString(Bib.GLOB_FSV_NOME,"")  );
        fsv_osvia.setText(    pref.getString(Bib.GLOB_FSV_OSVIA,"") );
        fsv_ostipo.setText(   pref.getString(Bib.GLOB_FSV_OSTIPO,"")  );
        fsv_contrato.setText( pref.getString(Bib.GLOB_FSV_CONTRATO,"")  );

        mStatus = findViewById(R.id.spStatus);
        fsv_codbaixa = findViewById(R.id.spCodBaixa);
        fsv_motivotroca = findViewById(R.id.spMotivoTroca);

        sair = true;
    }

    /**
     * A network that is still connecting counts as connected, so a request can still fail later in
     * doInBackground and show the error toast.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public void btConexao(View v) {
        Intent intent = new Intent(this, SdeActivity.class);
        startActivity(intent);
    }

    public void btDesconexao(View v) {
        Intent intent = new Intent(this, DesActivity.class);
        startActivity(intent);
    }

    /**
     * Goes through the overridden finish, so leaving may raise the discard dialog.
     */
    public void btSair(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Rows left in the SDT table are equipment not yet uploaded or confirmed. With none, the
        // screen closes at once. Otherwise the dialog asks, and Yes empties the table and calls
        // finish again, which now counts zero and closes. The back button reaches here too through
        // the default onBackPressed, as do the upload callbacks when envios hits zero.
        int registros = sdtDAO.registros();
        if(registros > 0) {
            sair = false;
        } else sair = true;

        if (sair){
            super.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Ao sair você perderá os equipamentos já lançados para esta OS. Confirma?")
                    .setCancelable(false)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            sair = true;
                            sdtDAO.esvaziar();
                            OsActivity.this.finish();
                        }
                    })
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Only the positive button starts the upload; No leaves the form untouched.
     */
    public void btBaixa(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Baixar OS. Confirma?")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        OsActivity.this.baixar();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public void equipamentos(View v) {
        Intent intent = new Intent(this, SdtActivity.class);
        startActivity(intent);
    }

    public void baixar() {
        // Without a network nothing is sent and the counter is untouched, so the screen stays
        // open.
        if ( isConnected(OsActivity.this) ) {

            SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
            String link  = "http://" + "mob.servidor.example" + "/" + pref.getString(Bib.GLOB_AMBIENTE,"") + "/api/v4/fsv/baixa";

            // enviando json
            JSONObject post_dict = new JSONObject();

            final ServerBaixar enviar = new ServerBaixar();
            // Blank inputs are replaced instead of being sent empty. The observation always starts
            // with "/ ", so an empty one sends just "/ ", and an empty number field sends a single
            // space.
            String post_fsv_obs = "/ ";
            if( fsv_obs.getText().toString().length() > 0) post_fsv_obs += fsv_obs.getText().toString();

            String post_fsv_ntx = " ";
            if( fsv_ntx.getText().toString().length() > 0) post_fsv_ntx = fsv_ntx.getText().toString();

            String post_fsv_nrx = " ";
            if( fsv_nrx.getText().toString().length() > 0) post_fsv_nrx = fsv_nrx.getText().toString();

            String post_fsv_nqs = " ";
            if( fsv_nqs.getText().toString().length() > 0) post_fsv_nqs = fsv_nqs.getText().toString();

            try {
                post_dict.put("fsv_empresa",  pref.getString(Bib.GLOB_EMPRESA,"") );
                post_dict.put("fsv_tecnico",  pref.getString(Bib.GLOB_USUARIO,"") );
                post_dict.put("fsv_st",       mStatus.getSelectedItem().toString() );
                // Only the first four characters of the selected code label are sent, trimmed, so
                // a label like "07  X" sends "07". Every label must be at least four characters
                // long, or substring throws.
                post_dict.put("fsv_codbaixa", fsv_codbaixa.getSelectedItem().toString().substring(0,4).trim() );
                post_dict.put("fsv_motivotroca", fsv_motivotroca.getSelectedItem().toString() );
                post_dict.put("fsv_obs",      post_fsv_obs);
                post_dict.put("fsv_ntx",      post_fsv_ntx );
                post_dict.put("fsv_nrx",      post_fsv_nrx );
                post_dict.put("fsv_nqs",      post_fsv_nqs );
                // Parsed to an int; the "0" default applies only when the key is missing.
                post_dict.put("fsv_codigo",   Integer.parseInt( pref.getString(Bib.GLOB_FSV_CODIGO,"0") ) );

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent only if at least one field went in. The OS post is queued before the equipment
            // posts, and on the default AsyncTask executor the tasks run one at a time in the
            // order they were submitted.
            if ( post_dict.length() > 0) enviar.execute(String.valueOf(post_dict), link);

            // Runs in the same click handler, so its tasks also raise envios before any response
            // can be handled.
            enviandoBos(); // rotina para enviar todos os registros da SDT


            sair = true; // a tela fecha (finish) quando o último envio responder

        } else {
            Toast.makeText(this, "Sem conexão com internet!", Toast.LENGTH_SHORT).show();
        }
    }

    public void enviandoBos() {

        SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);

        // Equipment goes to a different endpoint and API version than the OS close-out.
        String link  = "http://" + "mob.servidor.example" + "/" + pref.getString(Bib.GLOB_AMBIENTE,"") + "/api/v1/bos/novo";

        // Every row of the SDT table is sent, one ServerBos per row, and each task carries its _id
        // so that a confirmed row can be deleted on its own. An empty table sends nothing, which
        // leaves envios to the OS post alone.
        Cursor cursor = sdtDAO.carregaDados();

        if ( cursor.moveToFirst() ) {
            do {
                final ServerBos enviar          = new ServerBos();
                enviar.id                       = cursor.getInt(cursor.getColumnIndex("_id"));
                String  tipo       = cursor.getString(cursor.getColumnIndex("sdt_tipo"));
                String  decoder    = cursor.getString(cursor.getColumnIndex("sdt_decoder"));
                String  smart      = cursor.getString(cursor.getColumnIndex("sdt_smart"));
                String  certidao   = cursor.getString(cursor.getColumnIndex("sdt_certidao"));

                // enviando json
                JSONObject post_dict = new JSONObject();

                try {
                    post_dict.put("bos_empresa",  pref.getString(Bib.GLOB_EMPRESA,"") );
                    post_dict.put("bos_tecnico",  pref.getString(Bib.GLOB_USUARIO,"") );
                    post_dict.put("bos_decoder",  decoder);
                    post_dict.put("bos_smart",    smart);
                    post_dict.put("bos_certidao", certidao);
                    // The row's sdt_tipo value is sent as the equipment's close-out code.
                    post_dict.put("bos_codbaixa", tipo);
                    // The equipment is linked to the order by the GLOB_FSV_OSVIA session value,
                    // not by fsv_codigo.
                    post_dict.put("bos_os", pref.getString(Bib.GLOB_FSV_OSVIA,"") );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ( post_dict.length() > 0) {
                    enviar.execute(String.valueOf(post_dict), link);
                }

            } while (cursor.moveToNext());
        }
        // Closed only after every task has been created; the tasks hold JSON strings built from
        // the row values, not the cursor.
        cursor.close();

    }

    /**
     * Posts one equipment row and deletes that row locally on any non-empty response. A row that
     * fails stays in the table, so finish will then ask before discarding it.
     */
    public class ServerBos extends AsyncTask<String, String, String> {
        int id; // _id na SDT, apagado quando o servidor confirma
        ProgressDialog progressDialog2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            envios++;
            // Each instance shows its own dialog, so several may be stacked while the equipment
            // posts run.
            progressDialog2 = ProgressDialog.show(OsActivity.this, "Aguarde", "Enviando equipamentos...");
        }

        @Override
        protected String doInBackground(String... params)  {

            // params[0] is the JSON body and params[1] is the URL, in the order execute passes
            // them.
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

                OutputStream os = urlConnection.getOutputStream();
                Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonDATA);
                // Closing the writer flushes the body before the response is requested.
                writer.close();

                // HttpURLConnection throws IOException here for error status codes, which ends in
                // the catch with a null result, the same as a network failure.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String linha1;

                while ((linha1 = reader.readLine()) != null) {
                    // Lines are rejoined with "\n", so a non-empty reply always ends with a
                    // newline.
                    buffer.append(linha1 + "\n");
                }

                // An empty body counts as a failure, the same as an exception.
                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog2.dismiss();

            // Any non-null reply counts as success; its content is not checked.
            if (s != null) {
                sdtDAO.remover(id); // removendo o equipamento enviado
            } else {
                Toast.makeText(OsActivity.this, "Erro ao enviar equipamentos!", Toast.LENGTH_SHORT).show();
            }
            // Decremented on success and on failure alike, so a failed upload still lets the
            // counter reach zero. finish then finds the leftover row and asks before closing.
            if (--envios == 0) finish();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task never runs onPostExecute, so envios is not decremented for it.
            progressDialog2.dismiss();
        }

    }

    /**
     * Sends the request the same way ServerBos does, but parses the reply: the local OS record is
     * deleted only when the server echoes back the status that was selected.
     */
    public class ServerBaixar extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            envios++;
            progressDialog1 = ProgressDialog.show(OsActivity.this, "Aguarde", "Enviando dados OS...");
        }

        @Override
        protected String doInBackground(String... params)  {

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

                OutputStream os = urlConnection.getOutputStream();
                Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonDATA);
                writer.close();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String linha1;

                while ((linha1 = reader.readLine()) != null) {
                    buffer.append(linha1 + "\n");
                }

                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog1.dismiss();

            String st;
            String codigo;


            if (s != null) {

                try {
                    // Expects a JSON array whose first element carries fsv_status and fsv_codigo.
                    // A reply of any other shape lands in the catch with only a stack trace and no
                    // toast.
                    JSONArray parsDados = new JSONArray(s);
                    JSONObject obj1 = parsDados.getJSONObject(0);
                    st     = obj1.getString("fsv_status");
                    codigo = obj1.getString("fsv_codigo");

                    // Example: with status "A" selected, a reply with fsv_status "A" and
                    // fsv_codigo "123" removes local order 123. A different status leaves the
                    // order in place and shows nothing.
                    if ( st.equals(mStatus.getSelectedItem().toString()) ) {

                        fsvDAO.removerPorCodigo(Integer.parseInt(codigo)); // removendo OS

                        Toast.makeText(OsActivity.this, "Atualizado com sucesso!", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(OsActivity.this, "Erro ao enviar dados OS!", Toast.LENGTH_SHORT).show();
            }
            // Runs whether or not the reply was accepted, so the screen closes once this post and
            // every equipment post have answered, subject to the check in finish.
            if (--envios == 0) finish();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog1.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 is the one used by the camera button. The camera opens only when both requested
        // permissions were granted, and index 1 is storage, matching the request order.
        if(requestCode == 0) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(), FotoActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Por favor libere a permissão para tirar fotos!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
