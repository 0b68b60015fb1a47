/*
 * Registers the user of the device with the server. It sends the matricula typed into the form
 * together with the device ID from TelephonyManager. The click handler checks the connection and
 * validaCadastro, then launchRingDialog runs prepararCadastro on a worker thread behind a progress
 * dialog. prepararCadastro calls cadastroUsuario, which calls
 * ConsultaVeiculoCondutor.cadastrarUsuario. An IOException leads to a new attempt, up to three in
 * total. A non-null server reply hides the form and is shown in a dialog whose OK button returns
 * to MainActivity.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.model.Usuario;
import br.gov.to.siop.util.DetectaConexao;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class CadastroActivity extends Activity {
	private DetectaConexao			detectaConexao;
	private Button 					btn_inserir;
	private EditText 				matricula;
	private String 					mensagemErro;
	private String 					IMEI;
	/**
	 * Resets to 21 after each call. cadastroUsuario subtracts 3 first, so every attempt passes 18.
	 */
	private int tempoConexao = 21;
	private String 					matriculaUsu;
	private String 					lotacaoUsu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastro);
		this.mensagemErro = new String();

		final TelephonyManager mTelephonyMgr = (TelephonyManager) 
				   getSystemService(Context.TELEPHONY_SERVICE); 

		matricula 		= (EditText)findViewById(R.id.matricula);
		IMEI 				= mTelephonyMgr.getDeviceId(); 
		detectaConexao	= new DetectaConexao(this);

		btn_inserir = (Button) findViewById(R.id.inserir);
		btn_inserir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// existeConexao is static and is called after the DetectaConexao instance has been
				// built.
				if(!DetectaConexao.existeConexao()){
					popUpSemConexao();
				} else {
					if(validaCadastro()==true){
						inserirUsuario();
					}
				}
			}
		});
	}

	public boolean validaCadastro(){
		boolean valida = false;

		// Any non-empty text is accepted, including text made only of spaces.
		if (matricula.getText().length() > 0) {
			this.matriculaUsu = matricula.getText().toString();
			valida = true;
		}else{
			Toast.makeText(this, "Preencha o campo com a sua matrícula", Toast.LENGTH_LONG).show();
			valida = false;
		}
		return valida;
	}

	public void inserirUsuario() {	
		launchRingDialog(0);				
	}

	/**
	 * count is the number of attempts already made. A trace: 0 shows "1ª Tentativa", an
	 * IOException retries with 1, then with 2, and with count2 = 3 the weak signal message appears
	 * instead.
	 */
	public void launchRingDialog(int count) {
		final int count2 = count+1;
		final Handler handler = new Handler( );

		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Conectando ao SIOP " + "\n\t" + (count2) + "\u00AA Tentativa", true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					if(prepararCadastro()==true){
						handler.post(new Runnable() {

							@Override
							public void run() {
								// An exception while showing the reply counts as a failed attempt
								// and follows the same retry rule.
								try {
									setarMensagemDeErro(mensagemErro, true);									
								} catch (Exception e) {
									if(count2>2){
										setarMensagemDeErro("SINAL FRACO OU INEXISTENTE", false);
									}else{
										launchRingDialog(count2);
									}
								}								
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if(count2>2){
								setarMensagemDeErro("SINAL FRACO OU INEXISTENTE", false);
							}else{
								launchRingDialog(count2);
							}
						}
					});
				}
				
				// Closes this attempt's dialog whatever the outcome. A retry opens a new dialog.
				ringProgressDialog.dismiss();
			}
		}).start();	 
	}

	/**
	 * Returns false when the server reply is null. In that case the caller posts nothing and only
	 * the progress dialog closes.
	 */
	public Boolean prepararCadastro() throws ClientProtocolException, URISyntaxException, IOException{
		TelephonyManager tMgr 	= 	(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEI 					=	tMgr.getDeviceId();
		Boolean valida = false;
		Usuario usu = new Usuario();
		usu.setMat(matriculaUsu);	
		usu.setIme(IMEI);

		this.mensagemErro = cadastroUsuario(usu);
		if (mensagemErro == null) {
			valida = false;
		}else {
			// prepararCadastro runs on the worker thread, so the form is hidden on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout inser_matricula = (LinearLayout)findViewById(R.id.ll_matricula);
					inser_matricula.setVisibility(View.INVISIBLE);

					btn_inserir = (Button) findViewById(R.id.inserir);
					btn_inserir.setVisibility(View.INVISIBLE);

					TextView titulo = (TextView) findViewById(R.id.tv_titulo);
					titulo.setText("");
				}
			});
			valida = true;
		}

		return valida;
	}

	public String cadastroUsuario(Usuario usu) throws ClientProtocolException, URISyntaxException, IOException {
		ConsultaVeiculoCondutor cons = new ConsultaVeiculoCondutor();
		String msgRetorno = new String();
		// With the field at 21, the value 18 is passed to cadastrarUsuario.
		tempoConexao = tempoConexao - 3;
		msgRetorno = cons.cadastrarUsuario(usu, tempoConexao);
		tempoConexao = 21;

		return msgRetorno;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cadastro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The OK listener is empty, so OK only closes the dialog.
	 */
	public void popUpSemConexao(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder
		.setMessage("APARELHO SEM CONEXÃO COM A INTERNET!")
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * When fecharActivity is true, OK calls onBackPressed, which opens MainActivity and finishes
	 * this screen.
	 */
	public void setarMensagemDeErro(String mensagemErro, boolean fecharActivity){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder
		.setMessage(mensagemErro)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				if(fecharActivity){
					onBackPressed();
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {		
		Intent it = new Intent(CadastroActivity.this, MainActivity.class);
		startActivity(it);		
		finish();
	}

}
