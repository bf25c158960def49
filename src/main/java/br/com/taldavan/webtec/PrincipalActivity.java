/*
 * Main screen after login. It shows the technician's name, can download that technician's service
 * orders and stock into local tables, and runs location tracking while the screen lives. The
 * download happens only when the session flag GLOB_CARREGAR_FSV is 1 and a connection exists.
 * ServerCarregar then posts two JSON bodies on a worker thread and, on the main thread, empties
 * and refills the Fsv, Os and Sde tables. It resets the flag only when all of that succeeds. GPS
 * starts at once if fine location is already granted, or later from the permission callback, and
 * it stops in onDestroy.
 */
package br.com.taldavan.webtec;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.dao.OsDAO;
import br.com.taldavan.dao.SdeDAO;
import br.com.taldavan.util.Bib;
import br.com.taldavan.util.GPSwa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class receives the result of the location permission request it makes in onCreate.
 */
public class PrincipalActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // Ordem dos parametros de FsvDAO.novo e OsDAO.novo
    private static final String[] CAMPOS_FSV = {"fsv_nome", "fsv_osvia", "fsv_codigo", "fsv_gdoc_chave",
            "fsv_ostipo", "fsv_contrato", "fsv_periodo", "fsv_grupo", "fsv_endereco", "fsv_descricao",
            "fsv_cin", "fsv_cout"};

    /**
     * Shown in onPreExecute and dismissed in onPostExecute or onCancelled, so it is shared between
     * the activity and its task.
     */
    ProgressDialog progressDialog;
    /**
     * Built before the permission check, so both onCreate and the permission callback can call
     * inicio on it, and onDestroy can call fim.
     */
    GPSwa gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
        TextView nome = findViewById(R.id.ac1_nome);
        nome.setText(pref.getString(Bib.GLOB_AC1_NOME, ""));

        // A value of 1 asks for a fresh download. A successful load writes 0, so reopening this
        // screen does not download again.
        if (pref.getInt(Bib.GLOB_CARREGAR_FSV, 0) == 1) {
            if (LoginActivity.isConnected(this)) {
                carregar(pref);
            } else {
                Toast.makeText(this, "Sem conexão com internet!", Toast.LENGTH_SHORT).show();
            }
        }

        gps = new GPSwa(this, pref.getString(Bib.GLOB_USUARIO, ""));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // GPSwa.REQUEST_LOCATION is the code that onRequestPermissionsResult compares before
            // it starts GPS.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPSwa.REQUEST_LOCATION);
        } else {
            gps.inicio();
        }
    }

    /**
     * Builds the base address from the session's ambiente, which becomes a path segment, so "ax3"
     * gives a base ending in /ax3/api/v1. Orders and stock use the same company and technician,
     * but the keys have different prefixes.
     */
    public void carregar(SharedPreferences pref) {
        String link = "http://" + "mob.servidor.example" + "/" + pref.getString(Bib.GLOB_AMBIENTE, "") + "/api/v1";
        JSONObject post_fsv = new JSONObject();
        JSONObject post_sde = new JSONObject();
        try {
            post_fsv.put("fsv_empresa", pref.getString(Bib.GLOB_EMPRESA, ""));
            post_fsv.put("fsv_tecnico", pref.getString(Bib.GLOB_USUARIO, ""));
            post_sde.put("sde_empresa", pref.getString(Bib.GLOB_EMPRESA, ""));
            post_sde.put("sde_tecnico", pref.getString(Bib.GLOB_USUARIO, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parameters go in body, address, body, address order, and doInBackground reads them
        // in that order by index.
        new ServerCarregar().execute(String.valueOf(post_fsv), link + "/fsv/tecnico",
                String.valueOf(post_sde), link + "/sde/tecnico");
    }

    public void btOrdens(View v) {
        startActivity(new Intent(this, ListaActivity.class));
    }

    public void btConsulta(View v) {
        startActivity(new Intent(this, Lista2Activity.class));
    }

    public void btFotos(View v) {
        startActivity(new Intent(this, EnviarDadosActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission was requested, so only the first result is checked. A denial leaves
        // GPS off.
        if (requestCode == GPSwa.REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gps.inicio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gps.fim();
    }

    /**
     * An inner class, so that it can reach progressDialog, the activity's context and
     * getSharedPreferences.
     */
    public class ServerCarregar extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrincipalActivity.this, "Aguarde", "Carregando ordens de serviço...");
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Both requests run one after the other on the worker thread. Index 0 holds the orders
            // body and index 1 holds the stock body, and either can be null.
            return new String[]{enviar(params[0], params[1]), enviar(params[2], params[3])};
        }

        /**
         * Posts the JSON and returns the response with a newline after each line. It returns null
         * if the connection or stream fails, and HttpURLConnection also throws on an error status
         * when the input is read. An empty body is returned as null too.
         */
        private String enviar(String JsonDATA, String link) {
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
                // Closing the writer ends the request body before the response is read.
                writer.close();
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String linha;
                while ((linha = reader.readLine()) != null) {
                    buffer.append(linha + "\n");
                }
                // An empty response is treated like a failure, so onPostExecute shows the error
                // instead of wiping the tables.
                return buffer.length() == 0 ? null : buffer.toString();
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
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Both responses must be present. Otherwise the local tables and the flag stay as they
            // were, and the next open tries again.
            if (s[0] == null || s[1] == null) {
                Toast.makeText(PrincipalActivity.this, "Erro ao carregar ordens de serviço!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Both arrays are parsed before the tables are emptied, so a body that is not a
                // JSON array leaves the old rows in place.
                JSONArray ordens = new JSONArray(s[0]);
                JSONArray estoque = new JSONArray(s[1]);
                FsvDAO fsvDAO = new FsvDAO(PrincipalActivity.this);
                OsDAO osDAO = new OsDAO(PrincipalActivity.this);
                SdeDAO sdeDAO = new SdeDAO(PrincipalActivity.this);
                fsvDAO.esvaziar();
                osDAO.esvaziar();
                sdeDAO.esvaziar();
                for (int i = 0; i < ordens.length(); i++) {
                    JSONObject obj = ordens.getJSONObject(i);
                    // Values are read in CAMPOS_FSV order. getString throws JSONException when a
                    // key is absent, which skips the rest of the load and the flag reset.
                    String[] c = new String[CAMPOS_FSV.length];
                    for (int j = 0; j < c.length; j++) {
                        c[j] = obj.getString(CAMPOS_FSV[j]);
                    }
                    // The same twelve values fill both the Fsv and the Os table, one row each per
                    // order.
                    fsvDAO.novo(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11]);
                    osDAO.novo(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11]);
                }
                for (int i = 0; i < estoque.length(); i++) {
                    JSONObject obj = estoque.getJSONObject(i);
                    sdeDAO.novo(obj.getString("sde_decoder"), obj.getString("sde_smart"));
                }
                fsvDAO.fechar();
                osDAO.fechar();
                sdeDAO.fechar();
                SharedPreferences.Editor editor = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE).edit();
                // commit writes synchronously, so the flag is stored before the toast shows.
                editor.putInt(Bib.GLOB_CARREGAR_FSV, 0);
                editor.commit();
                Toast.makeText(PrincipalActivity.this, ordens.length() + " ordens de serviço carregadas", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }
}
