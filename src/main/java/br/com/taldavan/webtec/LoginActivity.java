/*
 * Collects user, password and region, checks them against a remote JSON login service and, on
 * success, stores the session in shared preferences and moves to PrincipalActivity. The flow
 * starts in btlogin, which checks the fields and the connection. autenticar then builds the
 * request body and the region path. ServerAutenticar posts the request on a background thread and
 * reads the reply back on the main thread. Only a reply marked ok reaches tudoOk, which saves the
 * remember-me choice, the region code and the user, then closes this screen. The session
 * preferences file is the state shared with the rest of the app.
 */
package br.com.taldavan.webtec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.taldavan.dao.FsvDAO;
import br.com.taldavan.util.Bib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Created in onPreExecute of the login task and dismissed in its onPostExecute or onCancelled.
     */
    ProgressDialog progressDialog;
    FsvDAO fsvDao;
    private View mLoginFormView, mProgressView;
    private AutoCompleteTextView mUsuario;
    private CheckBox ckbConectado;
    private EditText mSenha;
    private Spinner mRegiao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mUsuario = findViewById(R.id.usuario);
        mRegiao = findViewById(R.id.regiao);
        mSenha = findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        ckbConectado = findViewById(R.id.cbConetado);
        SharedPreferences preferencias = getSharedPreferences(Bib.GLOB_SESSAO, Context.MODE_PRIVATE);
        // A stored 1 means the keep-connected box was ticked at the last successful login. Any
        // other value, including the default 0, leaves the fields empty.
        int conetadoSalvo = preferencias.getInt(Bib.MANTER_CONECTADO, 0);
        if(conetadoSalvo == 1){
            mUsuario.setText(preferencias.getString(Bib.USUARIO_CONECTADO, ""));
            mSenha.setText(preferencias.getString(Bib.SENHA_CONECTADO, ""));
            ckbConectado.setChecked(true);
        }
        fsvDao = new FsvDAO(this);
    }
    /**
     * Runs only after the server accepted the login. It reads the fields again, so the text
     * present when the reply arrives is what gets saved.
     */
    private void tudoOk(){
        String usuario = mUsuario.getText().toString();
        String senha = mSenha.getText().toString();
        SharedPreferences preferencias = getSharedPreferences(Bib.GLOB_SESSAO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        if(ckbConectado.isChecked()){
            editor.putInt(Bib.MANTER_CONECTADO,1);
            editor.putString(Bib.USUARIO_CONECTADO,usuario);
            editor.putString(Bib.SENHA_CONECTADO,senha);
        }else{
            // Blanking the stored user and password when the box is unticked stops onCreate from
            // refilling them next time.
            editor.putInt(Bib.MANTER_CONECTADO,0);
            editor.putString(Bib.USUARIO_CONECTADO,"");
            editor.putString(Bib.SENHA_CONECTADO,"");
        }
        // The region label is stored as its short code; for example "Regiao 2" becomes "ax2".
        editor.putString(Bib.GLOB_AMBIENTE,ambiente(mRegiao.getSelectedItem().toString()));
        editor.putString(Bib.GLOB_USUARIO, usuario);
        editor.commit();
        Intent intent = new Intent(LoginActivity.this, PrincipalActivity.class);
        startActivity(intent);
        // finish removes the login screen, so going back from PrincipalActivity does not return
        // here.
        finish();
    }
    /**
     * Click handler for the login button. Both fields must be non-empty. The password is checked
     * first, so when both are empty the focus goes to the user field, the last one set.
     */
    public void btlogin(View v) throws IOException {
        mUsuario.setError(null);
        mSenha.setError(null);
        String usuario = mUsuario.getText().toString();
        String senha = mSenha.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(senha)) {
            mSenha.setError(getString(R.string.error_invalid_password));
            focusView = mSenha;
            cancel = true;
        }
        if (TextUtils.isEmpty(usuario)) {
            mUsuario.setError(getString(R.string.error_field_required));
            focusView = mUsuario;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // isConnected also accepts a network that is still connecting. In that case the
            // request can still fail and end with a null reply.
            if(isConnected(this)){
                autenticar(mRegiao.getSelectedItem().toString(),mUsuario.getText().toString(),mSenha.getText().toString());
            }else{
                Toast.makeText(this,"Sem conexão com internet!",Toast.LENGTH_SHORT).show();
            }
        }
    }


    public static boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * This differs from isConnected in needing a fully established connection; a network that is
     * still connecting gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Maps a region label from the spinner to the path segment of the login service. The
     * comparison is exact and case-sensitive. Any label other than "Regiao 1" to "Regiao 5" yields
     * an empty string, which leaves that path segment empty.
     */
    public String ambiente(String regiao){
        String ax = "";
        if(regiao.equals("Regiao 1")){
            ax = "ax1";
        }
        if(regiao.equals("Regiao 2")){
            ax = "ax2";
        }
        if(regiao.equals("Regiao 3")){
            ax = "ax3";
        }
        if(regiao.equals("Regiao 4")){
            ax = "ax4";
        }
        if(regiao.equals("Regiao 5")){
            ax = "ax5";
        }
        return ax;
    }
    /**
     * Builds the JSON body with fields ac1_login and ac1_senha. It starts the task with the body
     * as the first argument and the address as the second, the order in which doInBackground reads
     * them.
     */
    public void autenticar(String regiao,String login,String senha) {
        String ax = ambiente(regiao);
        final String link = "http://mob.servidor.example/"+ax+"/api/v1/ac/loginwebtec";
        JSONObject post_dict = new JSONObject();
        ServerAutenticar enviar = new ServerAutenticar();
        try {
            post_dict.put("ac1_login",login);
            post_dict.put("ac1_senha",senha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The task starts only if at least one field made it into the body.
        if (post_dict.length() > 0)
        {
            // An AsyncTask instance can run only once, so each call creates a new one.
            enviar.execute(String.valueOf(post_dict), link);
        }
    }

    /**
     * Validador da senha
     */
    private boolean isPasswordValid(String password) {
        // Needs at least five characters: "abcd" fails, "abcde" passes.
        return password.length() > 4;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fsvDao is created in onCreate, and this closes it when the activity is destroyed.
        fsvDao.fechar();
    }
    /**
     * Posts the login JSON and hands the raw reply text to onPostExecute. A null result stands for
     * any failure to get a non-empty reply.
     */
    public class ServerAutenticar extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            String JsonDATA = params[0];
            String link = params[1];
            HttpURLConnection urlConnection = null;
            StringBuffer buffer;
            BufferedReader reader = null;
            String JsonResponse = null;
            try
            {
                URL url = new URL(link);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The body is fully written and closed before the response is requested.
                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(JsonDATA);
                writer.close();
                // HttpURLConnection throws an IOException here for an HTTP error status, which
                // ends in the null return of the catch block.
                InputStream inputStream = urlConnection.getInputStream();
                buffer = new StringBuffer();
                if (inputStream == null)
                {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                {
                    // readLine strips line endings, so each line gets a newline back. A one-line
                    // reply such as [{"ok":"1"}] ends with a trailing newline, which the JSON
                    // parser ignores.
                    buffer.append(inputLine +"\n");
                }
                if (buffer.length() == 0)
                {
                    return null;
                }
                JsonResponse = buffer.toString();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return null;

            }
            finally
            {
                // This block runs on every return path, including the early null returns.
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (final IOException e)
                    {
                    }
                }
            }
            return JsonResponse;
        }
        @Override
        protected void onPostExecute(String my_result) {
            super.onPostExecute(my_result);
            progressDialog.dismiss();
            boolean autInvalida = false;
            // A null reply, from any network or read failure, only closes the dialog and shows no
            // message.
            if(my_result != null) {
                try {
                    // The reply must be a JSON array whose first element carries the fields ok,
                    // ac1_empresa and ac1_nome.
                    JSONArray result = new JSONArray(my_result);
                    JSONObject obj1 = result.getJSONObject(0);
                    // Only the string "1" in ok counts as success; any other value shows the
                    // invalid-login message.
                    if (obj1.getString("ok").equals("1")) {
                        SharedPreferences preferencias = getSharedPreferences(Bib.GLOB_SESSAO, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencias.edit();
                        editor.putString(Bib.GLOB_EMPRESA,obj1.getString("ac1_empresa"));
                        editor.putString(Bib.GLOB_AC1_NOME,obj1.getString("ac1_nome"));
                        // GLOB_CARREGAR_FSV is set to 1 on each successful login; this screen
                        // never reads it back.
                        editor.putInt(Bib.GLOB_CARREGAR_FSV,1);
                        editor.commit();
                        tudoOk();
                    } else {
                        autInvalida = true;
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON array, or lacks an expected field, lands here
                    // with autInvalida still false, so no message is shown.
                    e.printStackTrace();
                }
                if (autInvalida) {
                    Toast.makeText(LoginActivity.this, "Autenticação inválida!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts; it stays up until onPostExecute
            // or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(LoginActivity.this, "Aguarde", "Processando...");
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute is not called after a cancel, so the dialog is dismissed here.
            progressDialog.dismiss();
        }
    }
}
