/*
 * Looks up a vehicle by plate for the theft screen. After checking connectivity and a 3-letter,
 * 4-digit plate, it runs the query on a worker thread behind a progress dialog.
 * prepararParametrosConsulta fills a ConsultaVeiculo with the device id, fixed values and the
 * plate, then sends it through consultarVeiculo. It either opens RespostaVeiculoActivity with the
 * result or shows the server's message. Connection failures, and replies with neither a plate nor
 * a message, are retried by launchRingDialog for up to three attempts in all, with tempoConsulta
 * carried across those attempts.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.model.ConsultaVeiculo;
import br.gov.to.siop.model.VeiculoPrevio;
import br.gov.to.siop.util.DetectaConexao;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class InformaRouboActivity extends Activity {

	private EditText letrasPlaca;
	private EditText numerosPlaca;
	private TextView msgUsuario;
	private String placa;
	private VeiculoPrevio veiculoPrevio;
	private ConsultaVeiculo consultaVeiculo;
	private DetectaConexao detectaConexao;
	private View btn_pesquisarVeiculo;
	private Button btn_voltar;
	private String IMEI;
	/**
	 * Lowered by 3 before each query and set back to 21 after a query returns or after the last
	 * failed attempt; see consultarVeiculo.
	 */
	private int tempoConsulta = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informa_roubo);
		
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);		
		// The device id sent with every query through setIme.
		IMEI = telephonyManager.getDeviceId();
		
		msgUsuario = (TextView) findViewById(R.id.msgUsuario);
		msgUsuario.setGravity(Gravity.CENTER);
		letrasPlaca = (EditText) findViewById(R.id.letrasPlaca);
		numerosPlaca = (EditText) findViewById(R.id.num_placa);

		
		detectaConexao = new DetectaConexao(InformaRouboActivity.this);
		// Connectivity is checked once on start and again on every search tap.
		if (!DetectaConexao.existeConexao()) {
			popUpSemConexao();
		}
		
		btn_pesquisarVeiculo = (Button) findViewById(R.id.verificarSituacao);
		btn_pesquisarVeiculo
				.setBackgroundResource(R.drawable.verificar);
		btn_pesquisarVeiculo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validarConsultaPlaca()) {					
					if (DetectaConexao.existeConexao()) {			
							consultarVeiculo();
					} else {
						if (placa != null) {
						}
						popUpSemConexao();
					}
				}
			}
		});

		btn_voltar = (Button) findViewById(R.id.voltar_rbft);
		btn_voltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		letrasPlaca.setGravity(Gravity.CENTER);
		numerosPlaca.setGravity(Gravity.CENTER);

		letrasPlaca.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {				
				if (letrasPlaca.length() == 3) {
					numerosPlaca.requestFocus();
					msgUsuario.setVisibility(View.INVISIBLE);
				}
			}
		});	
		
		numerosPlaca.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				Log.d("qtdNmero", String.valueOf(numerosPlaca.length()));
				if (numerosPlaca.length() == 4) {
					msgUsuario.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(numerosPlaca.getWindowToken(),0);
				
				}
			}
		});
	
	}
	
	private boolean validarConsultaPlaca() {
		boolean placaS = false;
		// Letters are checked before digits, so only one message shows at a time.
		if (letrasPlaca.length() != 3) {
			msgUsuario.setVisibility(View.VISIBLE);
			msgUsuario.setText("DIGITE AS LETRAS DA PLACA");
			letrasPlaca.setFocusableInTouchMode(true);
		} else if (numerosPlaca.length() != 4) {
			msgUsuario.setVisibility(View.VISIBLE);
			msgUsuario.setText("DIGITE OS NÚMEROS DA PLACA");
			numerosPlaca.setFocusableInTouchMode(true);
		} else {
			placaS = true;
			placa = new String();
			// Letters and digits are joined without a separator, e.g. "ABC" and "1234" give
			// "ABC1234", the value later sent through setPlc.
			placa = ""+letrasPlaca.getText()+numerosPlaca.getText();
		}
		return placaS;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.informa_roubo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to MainActivity and finishes this activity.
		Intent it = new Intent(InformaRouboActivity.this, MainActivity.class);
		startActivity(it);
		finish();
	}
	
	public void popUpSemConexao() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				InformaRouboActivity.this);

		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder.setMessage("APARELHO SEM CONEXÃO COM A INTERNET!").setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public void consultarVeiculo() {
		// The first attempt starts with tentativa 0.
		launchRingDialog(0);
	}	
	
	public void launchRingDialog(final int tentativa) {
	// count is the 1-based attempt number shown in the dialog, so tentativa 0 shows "1ª
	// Tentativa".
	final int count = tentativa + 1;
	final Handler handler = new Handler();		
	final ProgressDialog ringProgressDialog = ProgressDialog.show(InformaRouboActivity.this, "Por favor, aguarde ...", 
							"Conectando ao SIOP \n\t"+ count+ "ª Tentativa", true);
		ringProgressDialog.setCancelable(false);
		// The network work runs off the UI thread; results reach the screen through handler.post
		// or runOnUiThread.
		new Thread(new Runnable() {

		@Override
		public void run() {
			try {	
				
				// ClientProtocolException is an IOException subclass, but it is caught here first,
				// so like URISyntaxException it is only printed and never retried.
				try {
					prepararParametrosConsulta();					
				} catch (ClientProtocolException e) {					
					e.printStackTrace();
				} catch (URISyntaxException e) {					
					e.printStackTrace();
				} 
			} catch (final IOException e) {
				// This runs on the UI thread that created the handler, where runOnUiThread inside
				// setarMensagemDeErro runs at once. If veiculoPrevio has no message,
				// getMsg().toUpperCase() throws, and the catch below decides whether to retry.
				handler.post(new Runnable() {

				@Override
				public void run() {					
					try {		
						setarMensagemDeErro();	
				} catch (Exception d) {							
					// Retry up to three attempts before reporting the failure
					if (count > 2) {			    			
						// With count 3 the third attempt has failed; tempoConsulta is reset here
						// because a failed query skips the reset in consultarVeiculo.
						tempoConsulta = 21;
	    				msgUsuario.setText("PROBLEMAS NA CONEXÃO");
						msgUsuario.setVisibility(View.VISIBLE);
						Toast problemasConexao = Toast.makeText(getApplication(), "Problemas na Conexão - Tente Novamente mais tarde", Toast.LENGTH_SHORT);
	                    problemasConexao.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	                    problemasConexao.show();
					} else {						
						// Passing count moves the attempt number on: 1 relaunches as the second
						// attempt and 2 as the third, which is the last.
						launchRingDialog(count);						
					}
				}		
			}	
		});
					
	}
	
	// Reached after every attempt, whether it succeeded or failed, so each dialog is closed; a
	// retry opens its own.
	ringProgressDialog.dismiss();
}
 }).start();
	} 	
	
	public Boolean prepararParametrosConsulta() throws ClientProtocolException, URISyntaxException, IOException {
		// The query result replaces this below. If the query throws, this fresh object is what
		// setarMensagemDeErro reads.
		veiculoPrevio = new VeiculoPrevio();

		consultaVeiculo = new ConsultaVeiculo();
		consultaVeiculo.setIme(IMEI);
		consultaVeiculo.setPwd("PASSWORD_PLACEHOLDER");
		consultaVeiculo.setLat(1.1);
		consultaVeiculo.setLon(1.0);
		consultaVeiculo.setTkn("TOKEN_PLACEHOLDER");

		consultaVeiculo.setPlc(placa);

		Boolean consultaSucesso = false;
		veiculoPrevio = consultarVeiculo(consultaVeiculo);

		// A reply without a plate is not a result; a message in the reply is shown on msgUsuario.
		if (veiculoPrevio.getPlc() == null) {
			// A reply with no message either is tried again like a failed connection
			if (veiculoPrevio.getMsg() == null) throw new IOException("Resposta sem placa e sem mensagem");
			setarMensagemDeErro();
		} else {	
			consultaSucesso = true;
			// On success the result goes to RespostaVeiculoActivity, with origem "roubFurt" and
			// the VeiculoPrevio under "veiculo".
			Intent it = new Intent(InformaRouboActivity.this, RespostaVeiculoActivity.class);
			it.putExtra("origem", "roubFurt");
			it.putExtra("veiculo", veiculoPrevio);
			startActivity(it);
		} 
		return consultaSucesso;
	}
	
	public VeiculoPrevio consultarVeiculo(ConsultaVeiculo consultaVeiculo) throws ClientProtocolException, URISyntaxException, IOException {
		ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();
		VeiculoPrevio veiculoPrevio = new VeiculoPrevio();
		// Each attempt passes 3 less than the stored value. A throwing query skips the reset
		// below, so three failing attempts pass 18, 15 and 12, while any returned reply restores
		// 21.
		tempoConsulta = tempoConsulta - 3;
		veiculoPrevio = consultaVeiculoCondutor.consultarVeiculo(consultaVeiculo,tempoConsulta);
		tempoConsulta = 21;
		return veiculoPrevio;
	}

	public void setarMensagemDeErro() {
		// Called both from the worker thread in prepararParametrosConsulta and from the handler on
		// the UI thread; runOnUiThread makes the view update valid in both cases.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reads the shared veiculoPrevio field, so the message shown comes from the latest
				// query.
				msgUsuario.setText(veiculoPrevio.getMsg().toUpperCase());
				msgUsuario.setVisibility(View.VISIBLE);
				
			}});
	}

}
