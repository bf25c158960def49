/*
 * Records a "CONEXAO" entry for a decoder and smart pair. Both values come prefilled from the
 * session preferences and cannot be edited. The user adds an optional certidão. btLancar validates
 * the input, asks SdtDAO to remove the pair and then insert the new entry, and closes the screen.
 */
package br.com.taldavan.webtec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.taldavan.dao.SdtDAO;
import br.com.taldavan.util.Bib;

public class ConActivity extends AppCompatActivity {

    private EditText mDecoder;
    private EditText mSmart;
    private EditText mCertidao;

    SdtDAO sdtDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The views are looked up and refilled in onStart, so the values are read from preferences
        // again whenever the screen becomes visible.
        mDecoder   = findViewById(R.id.decoder);
        mSmart     = findViewById(R.id.smart);
        mCertidao  = findViewById(R.id.certidao);

        // Preferencias
        SharedPreferences pref = getSharedPreferences(Bib.GLOB_SESSAO, MODE_PRIVATE);

        // SDE
        mDecoder.setText(pref.getString( Bib.GLOB_SDE_DECODER, ""));
        mSmart.setText(pref.getString( Bib.GLOB_SDE_SMART, ""));

        // With both fields disabled, an empty preference value cannot be typed over, and the
        // checks below will block the launch.
        mDecoder.setEnabled( false );
        mSmart.setEnabled( false );

        sdtDAO = new SdtDAO(this);

        mCertidao.requestFocus();
    }

    public void btLancar( View v ){
        String decoder  = mDecoder.getText().toString();
        String smart    = mSmart.getText().toString();
        String certidao = mCertidao.getText().toString();

        boolean continua = true;

        // Every check runs, so several toasts may appear for one tap.
        if( TextUtils.isEmpty( decoder )) {
            Toast.makeText(ConActivity.this, "Informe o decoder.", Toast.LENGTH_SHORT).show();
            continua = false;
        }

        if( TextUtils.isEmpty( smart )) {
            Toast.makeText(ConActivity.this, "Informe o smart.", Toast.LENGTH_SHORT).show();
            continua = false;
        }

        // An empty certidão is accepted. Otherwise the text must be exactly 13 characters long:
        // "12345" fails, and so would 13 letters, because only the length is checked.
        if( certidao.length() > 0 && certidao.length() != 13 ){
            Toast.makeText(ConActivity.this, "Tamanho da certidão está inválido! Deverá conter 13 Digitos.", Toast.LENGTH_SHORT).show();
            continua = false;
        }

        if( continua ){
            // Apagar decoder + smart antes de lançar novo
            sdtDAO.removerSde( decoder.toUpperCase(), smart.toUpperCase() );

            // The delete and the insert use the same uppercased values, so "ab12" is handled as
            // "AB12" in both calls.
            sdtDAO.novo( decoder.toUpperCase(), smart.toUpperCase(), "CONEXAO", certidao.toUpperCase() );

            mDecoder.setText("");
            mSmart.setText("");
            mCertidao.setText("");
            mDecoder.requestFocus();
            // The screen closes after one successful launch.
            finish();
        }

    }

}
