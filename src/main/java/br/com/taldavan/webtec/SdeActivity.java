/*
 * Lists the rows of the sde table, sorted by decoder, and lets the user pick one. onStart queries
 * the decoder and smart columns and binds them to the list, or shows a toast when the table is
 * empty. Tapping a row saves that row's decoder and smart text in the session SharedPreferences
 * and then opens ConActivity.
 */
package br.com.taldavan.webtec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.taldavan.dao.Banco;
import br.com.taldavan.dao.SdeDAO;
import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.util.Bib;

public class SdeActivity extends AppCompatActivity {

    private SdeDAO sdeDao;
    private SdtDAO sdtDao;
    private SQLiteDatabase database;
    private SimpleCursorAdapter dataSource;
    ListView lista;
    ProgressDialog progressDialog;
    public SdeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sde);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, since the action bar returned here is the toolbar
        // installed on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Building the list in onStart rather than onCreate re-runs the query each time the screen
        // becomes visible again, such as when returning from ConActivity.
        sdeDao = new SdeDAO(this);
        sdtDao = new SdtDAO(this);
        lista=findViewById(R.id.lvSde);

        Banco banco_dados = new Banco(this);
        database = banco_dados.getWritableDatabase();
        // SimpleCursorAdapter needs an _id column in the cursor. Only two view ids are passed
        // below, so only the first two names are bound and _id is not displayed.
        String[] campos =  {"sde_decoder", "sde_smart", BaseColumns._ID};
        Cursor resultado = database.query("sde",campos,null, null,null,null,"sde_decoder");
        if (resultado.getCount()>0) {
            dataSource =  new SimpleCursorAdapter(this, R.layout.item_lista_sde, resultado, campos, new int[]{R.id.sde_decoder, R.id.sde_smart});
            lista.setAdapter(dataSource);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                  // The values are read from the clicked row's TextViews rather than from the
                  // cursor, so they match the text the adapter rendered.
                  TextView sde_decoder = v.findViewById(R.id.sde_decoder);
                  TextView sde_smart = v.findViewById(R.id.sde_smart);

                  SharedPreferences pref=getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
                  SharedPreferences.Editor editor=pref.edit();
                  editor.putString(Bib.GLOB_SDE_DECODER,sde_decoder.getText().toString());
                  editor.putString(Bib.GLOB_SDE_SMART,sde_smart.getText().toString());
                  // commit writes synchronously, so the choice is stored before ConActivity
                  // starts.
                  editor.commit();
                  equipamentos();
              }
            });
        }else{
            Toast.makeText(this, "Nenhum registro encontrado", Toast.LENGTH_SHORT).show();
        }
        database.close();

        }

    /**
     * The Intent carries no extras, so the selection reaches the next screen only through the
     * saved preferences.
     */
    public  void equipamentos(){
        Intent i = new Intent(this, ConActivity.class);
        startActivity(i);
    }

}
