/*
 * Records a "DESCONEXAO" entry for a decoder and smart pair that the user types in. After checking
 * that both fields are filled, btLancar asks SdtDAO to remove the pair and then insert the new
 * entry with an empty certidão. The screen stays open for the next entry.
 */
package br.com.taldavan.webtec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.taldavan.dao.SdtDAO;

public class DesActivity extends AppCompatActivity {

    private EditText mDecoder;
    private EditText mSmart;

    SdtDAO sdtDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_des);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Lookups happen in onStart, before btLancar can be tapped.
        mDecoder   = findViewById(R.id.decoder);
        mSmart     = findViewById(R.id.smart);

        sdtDAO = new SdtDAO(this);
    }

    public void btLancar( View v ){
        String decoder = mDecoder.getText().toString();
        String smart   = mSmart.getText().toString();

        boolean continua = true;

        // Both checks run, so two toasts can show when both fields are empty.
        if( TextUtils.isEmpty( decoder )) {
            Toast.makeText(DesActivity.this, "Informe o decoder.", Toast.LENGTH_SHORT).show();
            continua = false;
        }

        if( TextUtils.isEmpty( smart )) {
            Toast.makeText(DesActivity.this, "Informe o smart.", Toast.LENGTH_SHORT).show();
            continua = false;
        }

        if( continua ){
            // Apagar decoder + smart antes de lançar novo
            sdtDAO.removerSde( decoder.toUpperCase(), smart.toUpperCase() );

            // This entry has no certidão, so an empty string is passed.
            sdtDAO.novo( decoder.toUpperCase(), smart.toUpperCase(), "DESCONEXAO", "" );

            // Clearing the fields and refocusing, without finishing, allows several disconnections
            // to be launched in a row.
            mDecoder.setText("");
            mSmart.setText("");
            mDecoder.requestFocus();
        }
    }
}
