/*
 * Listens for GPS fixes and posts each one to a fixed HTTP endpoint as JSON holding the user,
 * latitude and longitude. The caller passes a Context and user name to the constructor, then calls
 * inicio to register the listener and fim to remove it. Every fix runs through onLocationChanged
 * and enviandoRastro, and a fresh ServerEnviandoDadosRas task sends it off the main thread. The
 * server's reply is read but not used, because doInBackground returns null on every path.
 */
package br.com.taldavan.util;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSwa extends Service implements LocationListener {

    /**
     * Provides the permission checks and the LocationManager lookup, instead of this Service
     * instance.
     */
    private final Context mContext;
    /**
     * Sent as ras_usuario with every fix.
     */
    protected String mUsuario;

    // Distancia para alterar para atualizar a definicao da latitude / longitude (metros)
    private static final long DISTANCE            = 20;

    // Tempo interno antes da atualizacao do GPS;
    private static final long TIME                = 1000 * 30;

    // Codigo de permissao de acesso ao GPS
    public static final int REQUEST_LOCATION      = 2;

    // Gerenciador de localizacao
    protected LocationManager mLocationManager;

    public GPSwa( Context context, String usuario ){
        this.mContext = context;

        // LOCATION_SERVICE is the Context constant inherited through Service, but the lookup goes
        // through mContext.
        mLocationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

        this.mUsuario = usuario;
    }

    @Override
    public void onLocationChanged(Location location) {

        String latitude = null;
        String longitude = null;
        // Any exception, such as a null location, leaves at least one coordinate null, so the
        // check below skips the upload.
        try {
            // The coordinates are sent as decimal text, not JSON numbers. For example, -23.5
            // becomes "-23.5".
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }catch (Exception er) {
            latitude = null;
        }

        if( latitude != null  && longitude != null ){
            enviandoRastro( mUsuario, latitude, longitude);
        }
    }

    /**
     * Status and provider changes are ignored, and the listener stays registered.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients cannot bind to this service.
        return null;
    }

    // Metodo para liberar a escuta da localizacao
    public void fim() {
        // Without fine-location permission nothing is removed, and every exception is swallowed,
        // so repeated calls return quietly.
        if ( mLocationManager != null ) {
            try{
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.mLocationManager.removeUpdates(GPSwa.this);
                }

            }catch(Exception e){

            }
        }
    }

    // Metodo para ligar a escuta da localizacao
    public void inicio(){
        try {

            // If the permission is not granted, nothing is registered and no error reaches the
            // caller, so permission must be obtained before calling this.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Uses only the GPS provider. Without an explicit Looper, callbacks go to the
                // calling thread's Looper, so this must be called from a thread that has one, such
                // as the main thread.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME, DISTANCE, this);

            }
        }catch( Exception er ){

        }
    }

    // Metodo para gravar informacoes no servidor
    public void enviandoRastro( String usuario, String latitude, String longitude ) {
        JSONObject post_dict = new JSONObject();
        // A new task is created per fix because an AsyncTask instance can be executed only once.
        ServerEnviandoDadosRas enviar = new ServerEnviandoDadosRas();

        String link = "http://mob.example-acesso.example/ax1/api/v1/ras/novo";

        try {
            post_dict.put("ras_usuario", usuario);
            post_dict.put("ras_latitude", latitude);
            post_dict.put("ras_longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends only if at least one field was put before any JSONException.
        if( post_dict.length() > 0 ){
            // The argument order must match params[0] (body) and params[1] (URL) in
            // doInBackground.
            enviar.execute( String.valueOf(post_dict), link);
        }

    }


    public class ServerEnviandoDadosRas extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String JsonDATA = params[0];
            String link     = params[1];

            HttpURLConnection urlConnection = null;
            BufferedReader reader           = null;

            try {

                URL url = new URL(link);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // The body is written as UTF-8, and closing the writer completes the request body.
                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(JsonDATA);
                writer.close();

                // HttpURLConnection throws IOException here for error statuses, which leads to the
                // catch and a null return.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                // The reply is read in full, only to be discarded.
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {

                // Cleanup always runs. A failure to close the reader returns null from here as
                // well.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        return null;
                    }
                }

            }

            return null;

        }

    }

}
