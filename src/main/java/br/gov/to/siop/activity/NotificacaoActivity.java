/*
 * Shows one notification: the title is read from the local database by the id of the Notificacao
 * passed in the "notificacao" extra, and the body stored in that object is rendered as HTML with
 * links that can be tapped. Back, from the button or the system key, returns to
 * ListarNotificacoesActivity.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Notificacao;

public class NotificacaoActivity extends Activity {
	
	private Intent it;
	private Notificacao notificacao;
	private DBController dbController;
	private TextView tituloNotificacao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificacao);
		
		it = getIntent();
		notificacao = new Notificacao();		
		
		dbController = new DBController(getApplicationContext());
		// Opened once here and closed on both branches below: right after the title lookup, or at
		// once when no notification was passed.
		dbController.open();		
		
		LinearLayout corpo = (LinearLayout)findViewById(R.id.layout_corpo_notificacao);
		
		if(it.getSerializableExtra("notificacao")!=null){
			notificacao = (Notificacao)it.getSerializableExtra("notificacao");
		
				//Criação do TextView do título da notificação
				tituloNotificacao = new TextView(getApplicationContext());
				// Joining the lookup result to an empty string turns it into text, so a null title
				// shows as "null".
				tituloNotificacao.setText(""+dbController.buscarTitulo(notificacao.getId()));
				tituloNotificacao.setGravity(Gravity.CENTER_HORIZONTAL);
				tituloNotificacao.setTextSize(20);//Tamanho Fonte
				tituloNotificacao.setTypeface(tituloNotificacao.getTypeface(), Typeface.BOLD);
				
				dbController.close();
				
				TextView corpoNotificacao = new TextView(getApplicationContext());
				
				LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				//						left,top,right,down
				llp.setMargins			(0,     5,  0,   0);
				// Html.fromHtml turns the stored markup into styled text; the LinkMovementMethod
				// set below makes its links respond to taps.
				corpoNotificacao.setText(Html.fromHtml(notificacao.getCorpo()));				
				
				corpoNotificacao.setLayoutParams(llp);
				
				corpoNotificacao.setMovementMethod(LinkMovementMethod.getInstance());
				
				corpo.addView(tituloNotificacao);				
				corpo.addView(corpoNotificacao);								
			}
		else
			dbController.close();
		Button btn_voltar = (Button) findViewById(R.id.voltar);
		btn_voltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
		// Opens a new list screen and finishes this one instead of returning to the previous
		// screen on the back stack.
		Intent it = new Intent(NotificacaoActivity.this,ListarNotificacoesActivity.class);
		startActivity(it);
		finish();
	}
}
