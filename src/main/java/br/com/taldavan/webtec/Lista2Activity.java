/*
 * Lists the rows of the local "os" table, sorted by fsv_contrato, and when a row is tapped copies
 * the nine texts it shows into the session preferences. The query runs in onStart, so the list is
 * rebuilt each time the screen becomes visible, while onCreate only sets up the toolbar with an up
 * arrow. An empty table shows a short message and closes the screen instead of showing a blank
 * list. A tap saves the selection and the user stays on this screen.
 */
package br.com.taldavan.webtec;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

public class Lista2Activity extends AppCompatActivity {
    SdtDAO sdtDao;
    ListView lista;
    private SQLiteDatabase database;
    private SimpleCursorAdapter dataSource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdtDao = new SdtDAO(this);
        lista =  findViewById(R.id.lvFsv2);
        Banco banco = new Banco(this);
        database = banco.getWritableDatabase();
        // These names are also the adapter's source columns. _id must be present because
        // SimpleCursorAdapter needs a column of that name. The first nine names match, in order,
        // the nine view ids given to the adapter below.
        String[] campos =  {"fsv_endereco","fsv_descricao","fsv_codigo", "fsv_contrato","fsv_periodo","fsv_ostipo","fsv_grupo","fsv_nome","fsv_osvia","_id"};
        // With no selection, grouping or having, every row of the table is read, sorted by
        // contract.
        Cursor resultado = database.query("os", campos, null, null, null, null, "fsv_contrato");
        if (resultado.getCount() > 0) {
            dataSource = new SimpleCursorAdapter(this, R.layout.item_lista_fsv, resultado, campos,
                    new int[]{R.id.fsv_endereco,R.id.fsv_descricao,R.id.fsv_codigo, R.id.fsv_contrato,R.id.fsv_periodo,R.id.fsv_ostipo,R.id.fsv_grupo,R.id.fsv_nome,R.id.fsv_osvia});
            lista.setAdapter(dataSource);
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Values are read back from the tapped row's views, so what gets stored is the
                    // text as displayed, not the raw cursor values.
                    TextView codigo = v.findViewById(R.id.fsv_codigo);
                    TextView nome = v.findViewById(R.id.fsv_nome);
                    TextView osvia = v.findViewById(R.id.fsv_osvia);
                    TextView ostipo = v.findViewById(R.id.fsv_ostipo);
                    TextView contrato = v.findViewById(R.id.fsv_contrato);
                    TextView periodo = v.findViewById(R.id.fsv_periodo);
                    TextView grupo = v.findViewById(R.id.fsv_grupo);
                    TextView endereco = v.findViewById(R.id.fsv_endereco);
                    TextView descricao = v.findViewById(R.id.fsv_descricao);
                    // All nine values go into the session file under the same keys ListaActivity
                    // writes, so whichever list was tapped last decides what is stored.
                    SharedPreferences preferencias = getSharedPreferences(Bib.GLOB_SESSAO, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferencias.edit();
                    editor.putString(Bib.GLOB_FSV_CODIGO,codigo.getText().toString());
                    editor.putString(Bib.GLOB_FSV_NOME,nome.getText().toString());
                    editor.putString(Bib.GLOB_FSV_OSVIA,osvia.getText().toString());
                    editor.putString(Bib.GLOB_FSV_OSTIPO,ostipo.getText().toString());
                    editor.putString(Bib.GLOB_FSV_CONTRATO,contrato.getText().toString());
                    editor.putString(Bib.GLOB_FSV_PERIODO,periodo.getText().toString());
                    editor.putString(Bib.GLOB_FSV_GRUPO,grupo.getText().toString());
                    editor.putString(Bib.GLOB_FSV_ENDERECO,endereco.getText().toString());
                    editor.putString(Bib.GLOB_FSV_DESCRICAO,descricao.getText().toString());
                    // commit writes synchronously, so the values are saved before the handler
                    // returns.
                    editor.commit();
                }
            });
        }else{
            // Reached when the table has no rows.
            Toast.makeText(this,"Nenhum registro encontrado",Toast.LENGTH_SHORT).show();
            finish();
        }
        database.close();
    }


}
