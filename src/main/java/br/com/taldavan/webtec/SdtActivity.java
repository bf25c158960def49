/*
 * Lists the rows of the sdt table, sorted by decoder, and lets the user remove one after
 * confirming. onStart reads the decoder, smart, type and certidao columns and binds them to the
 * list, or shows a toast when the table is empty. A tap stores the row's decoder and smart text in
 * the session preferences, under the same GLOB_SDE_* keys that SdeActivity writes. remover() then
 * asks for confirmation, reads those values back and passes them to sdtDao.removerSde before
 * closing the screen.
 */
package br.com.taldavan.webtec;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.taldavan.dao.Banco;
import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.util.Bib;

public class SdtActivity extends AppCompatActivity {

    private SdtDAO sdtDao;
    private SQLiteDatabase database;
    private SimpleCursorAdapter dataSource;
    ListView lista;
    public SdtActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdt);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        // Querying in onStart makes the list reflect the table each time the screen is shown.
        super.onStart();
        sdtDao = new SdtDAO(this);
        lista=findViewById(R.id.lvSdt);
        Banco banco_dados = new Banco(this);
        database = banco_dados.getWritableDatabase();
        // The four display columns map in order to the four view ids below. _ID comes last, so it
        // stays unbound but is still present for the adapter.
        String[] campos =  {"sdt_decoder", "sdt_smart","sdt_tipo" ,"sdt_certidao" ,BaseColumns._ID};
        Cursor resultado = database.query("sdt",campos,null, null,null,null,"sdt_decoder");
        if (resultado.getCount()>0) {
            dataSource =  new SimpleCursorAdapter(this, R.layout.item_lista_sdt, resultado, campos, new int[]{R.id.sdt_decoder, R.id.sdt_smart,R.id.sdt_tipo,R.id.sdt_certidao});
            lista.setAdapter(dataSource);
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    TextView sdt_decoder = v.findViewById(R.id.sdt_decoder);
                    TextView sdt_smart = v.findViewById(R.id.sdt_smart);
                    // Saving under the GLOB_SDE_* keys overwrites any choice made in SdeActivity.
                    // The confirmation handler reads these keys, not the row, to know what to
                    // remove.
                    SharedPreferences pref=getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putString(Bib.GLOB_SDE_DECODER,sdt_decoder.getText().toString());
                    editor.putString(Bib.GLOB_SDE_SMART,sdt_smart.getText().toString());
                    // commit is synchronous, so the values are stored before remover() shows the
                    // dialog whose Sim handler reads them.
                    editor.commit();
                    remover();
                }
            });
        }else{
            Toast.makeText(this, "Nenhum registro encontrado", Toast.LENGTH_SHORT).show();
        }
        database.close();
    }

    public  void  remover(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // it ends only through Sim or Não.
        builder.setMessage("Remover equipamento da lista de lançamentos. Confirma?")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences pref=getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);
                        String decoder = pref.getString(Bib.GLOB_SDE_DECODER,"");
                        String smart = pref.getString(Bib.GLOB_SDE_SMART,"");
                        // Removal is keyed by the decoder and smart pair saved on click. finish
                        // closes this screen once the call returns.
                        sdtDao.removerSde(decoder,smart);
                        finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling removes nothing and leaves the saved selection in the
                        // preferences.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
