package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.ConsultaVeiculo;
import br.gov.to.siop.model.VeiculoBD;
import br.gov.to.siop.model.VeiculoPrevio;
import br.gov.to.siop.util.DetectaConexao;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class ConsultaVeiculoChassiActivity extends Activity {
	
	private Button btn_pesquisarVeiculo;
	private Button btn_voltarVeiculo;
	private RadioButton radio_chassi;
	private RadioButton radio_placa;
	private TextView msgUsuario;
	private EditText chassi;
	private DetectaConexao detectaConexao;
	private DBController dbController;
	private String param;
	private Intent it;	
	private Button botaoListaChassi;
	private String IMEI;
	private ConsultaVeiculo consultaVeiculo;
	private String chassiHistorico;
	private VeiculoPrevio veiculoPrevio;
	private int tempoConsulta = 21;
	
	/**
	 * Sets up the chassis search screen. The device IMEI is read once here and sent with every
	 * query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulta_veiculo_chassi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		//Verifica IMEI-----------------------//
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		IMEI =  telephonyManager.getDeviceId();				
		veiculoPrevio = new VeiculoPrevio();
		//-----------------------------------//
		
		chassi = (EditText) findViewById(R.id.chassi);
		btn_pesquisarVeiculo = (Button) findViewById(R.id.verificarSituacao);		
		msgUsuario = (TextView) findViewById(R.id.msgUsuario);
		
		radio_chassi = (RadioButton) findViewById(R.id.chassiR);
		// The chassis option starts checked. Choosing the plate option switches to the plate
		// search screen.
		radio_chassi.setChecked(true);//inicia marcado
		radio_placa = (RadioButton) findViewById(R.id.placa);
		
		//Evento de mudança de tela - Com base no Checked dos Botão de Seleção------	
		radio_placa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				// This listener also fires when the plate option is unchecked. Only the change to
				// checked switches screens, and finish() keeps Back from returning here.
				if(radio_placa.isChecked()){	
					radio_chassi.setChecked(false);
					it = new Intent(ConsultaVeiculoChassiActivity.this, ConsultaVeiculoActivity.class);
					startActivity(it);
					finish();
				}//------------------------------------------------------------		
			}
		});
		
		msgUsuario.setGravity(Gravity.CENTER);
	    msgUsuario.setVisibility(View.INVISIBLE);     	    			
	   		
		//Recebe dados do historico para botar no EditText -----------------!	
		it = getIntent();
		// The "chassi" extra is present only when this screen is opened from the history list with
		// a chassis to search again.
		if(it.getSerializableExtra("chassi") != null){
			chassiHistorico = (String) it.getSerializableExtra("chassi");
			chassi.setText(chassiHistorico);
		}
		//-------------------------------!
		
		//Detecta conexão----------------------
		detectaConexao = new DetectaConexao(this);	
		// This warning does not block the screen. Each search checks the connection again.
		if(!detectaConexao.existeConexao()){
			popUpSemConexao();	
		}
		//---------------------------------!
				
		//Pesquisar Veículos - Web Service --------------------------------------------!
		btn_pesquisarVeiculo.setBackgroundResource(R.drawable.verificar);
		btn_pesquisarVeiculo.setOnClickListener(new View.OnClickListener() {					
			
			@Override
			public void onClick(View v) {
				param = chassi.getText().toString();							
				
				if(validarConsulta()){
					//Só faz a consulta se houver Internet--
					if(detectaConexao.existeConexao()){		
				        consultarVeiculo();//Chama o método que conecta ao Web Service
					}else{
						//Não houve aceso a internet e o parâmetro não está vazio, salva o historico.
						if(param != null && param.length() > 0)
							salvarChassiPesquisado(param);

						popUpSemConexao();
					}//----------------------!								
				}
			}
		});//-----------------------------------------------------------------------!
		
		
		//Lista Chassi----------------------------------!
		botaoListaChassi = (Button) findViewById(R.id.listaChassi);
		botaoListaChassi.setBackgroundResource(R.drawable.bhistorico);
		botaoListaChassi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				try {					
					showLista();
				} catch (ClientProtocolException e) {					
					e.printStackTrace();
				} catch (URISyntaxException e) {					
					e.printStackTrace();
				} catch (IOException e) {					
					e.printStackTrace();
				}				
			}
		});//-------------------------!
		
		
		//--Evento botão Voltar	
		btn_voltarVeiculo = (Button) findViewById(R.id.voltar_veiculoC);
		btn_voltarVeiculo.setOnClickListener(new View.OnClickListener() {					
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConsultaVeiculoChassiActivity.this, MainActivity.class);
				startActivity(it);
				finish();
			}
		});	
		//--------------------!		
	}//--Fim do OnCreate-----------------!
	
	
	
	//Método para validação dos dados digitados   
    private boolean validarConsulta(){    		
		boolean valido = false;
    	    			
		// Only an empty field is rejected. Spaces count as input and are not trimmed.
		if (chassi.length() < 1){
			msgUsuario.setVisibility(View.VISIBLE);
			msgUsuario.setText("DIGITE O CHASSI");	
			chassi.setFocusableInTouchMode(true);
		}else{
			valido = true;
		}		
		return valido;	    		
	}//---------------------!
	
	
	public void consultarVeiculo() {
		launchRingDialog(0);
	}

		
	public void launchRingDialog(int tentativa) {
		// Attempts are numbered from 1, so the first call (0) shows "1ª Tentativa". Retries happen
		// only while count is 2 or less, which allows at most three attempts.
		final int count = ++tentativa;
			
		final Handler handler = new Handler();
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...",
				"Conectando ao SIOP \n\t"+tentativa+"ª Tentativa", true);
		
		ringProgressDialog.setCancelable(false);
		
		new Thread(new Runnable() {						
			
			public void run() {														
				try {	
					//Prepara os parâmetros da consulta e verifica se o objeto veiculoPrevio é válido
					if(prepararParametrosConsulta()){		
						handler.post(new Runnable() {
							public void run() {
								try {
									setarMensagemDeErro(); //Verifica qual foi o erro e exibe mensagem para o usuário
								} catch (Exception e) {
									// If showing the message throws, the search runs again, up to
									// the third attempt.
									if(count > 2){
										msgUsuario.setText("SINAL FRACO OU AUSENTE");
										msgUsuario.setVisibility(View.VISIBLE);
									}else{
										launchRingDialog(count);
									}	
								}					
							}
						});									 	
					}//----------------------------!
				
				} catch (ClientProtocolException e) {					
					e.printStackTrace();
				} catch (URISyntaxException e) {					
					e.printStackTrace();
				} catch (IOException e) {	
					// On IOException, veiculoPrevio is still the empty result this attempt began
					// with, so showing its message throws and the search is retried.
					handler.post(new Runnable() {
						public void run() {
							try {
								setarMensagemDeErro(); //Verifica qual foi o erro e exibe mensagem para o usuário
							} catch (Exception e) {
								if(count >2){
									// Restores the full timeout after the third failed attempt,
									// since failed calls skip the reset in consultarVeiculo.
									tempoConsulta = 21;
									msgUsuario.setText("SIOP INDISPONÍVEL");
									msgUsuario.setVisibility(View.VISIBLE);
									Toast toast = Toast.makeText(getApplication(), "SIOP Indisponível - Tente Novamente", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
									toast.show();
								}else{
									launchRingDialog(count);
								}	
							}	
						}
					});													
				}
				// This is also reached after any of the caught exceptions, so the progress dialog
				// closes on those paths too.
				ringProgressDialog.dismiss();
			}
		}).start();
	}
	
	
	/**
	 * Returns true when the result has no plate, meaning an error message must be shown. Returns
	 * false after opening the result screen.
	 */
	public Boolean prepararParametrosConsulta() throws ClientProtocolException, URISyntaxException, IOException{		

		// A failed attempt must not leave the previous search's result, and its message, in place
		veiculoPrevio = new VeiculoPrevio();
		consultaVeiculo = new ConsultaVeiculo();			
		consultaVeiculo.setChs(param);			
		consultaVeiculo.setIme(IMEI);			
		consultaVeiculo.setPwd("<PASSWORD>");
		consultaVeiculo.setLat(1.1);
		consultaVeiculo.setLon(1.0);
		consultaVeiculo.setTkn("<TOKEN>");
		
		//Sempre que houver acesso a internet, salva a consulta no historico
		salvarChassiPesquisado(param);
				
		//Chama método para consultar veiculo
		veiculoPrevio = consultarVeiculo(consultaVeiculo);
						
		//Verifica se houve algum erro		
		if(veiculoPrevio.getPlc() == null){

			return true;
		}else{

			//Passa objeto com os dados do Veiculo para a activity de resposta
			it = new Intent(this, RespostaVeiculoActivity.class);
			it.putExtra("veiculo", veiculoPrevio);
			// "origem" tells the result screen which search screen started it.
			it.putExtra("origem", "chassi");
			startActivity(it);
			return false;								
		}								
	}//--------------------!
	
	
	
	//**********************************MÉTODOS UTLIZADOS PARA A CONSULTA*******************************//
		
	//Método que faz a consulta no Web Service
	public VeiculoPrevio consultarVeiculo(ConsultaVeiculo consultaVeiculo) throws ClientProtocolException, URISyntaxException, IOException{
	 	
		ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();			
		VeiculoPrevio veiculoPrevio = new VeiculoPrevio();
		//reduz o contador para a exibição da mensagem
		tempoConsulta-=3;
	 	veiculoPrevio = consultaVeiculoCondutor.consultarVeiculo(consultaVeiculo, tempoConsulta);
	 	tempoConsulta = 21;  	
	 	return veiculoPrevio;
	}//-----------------------------------------!
	
	
	public void setarMensagemDeErro(){
		
		// Expects the server to return a message. A null message throws here, and callers treat
		// that as a reason to retry.
		msgUsuario.setText(veiculoPrevio.getMsg().toUpperCase());
		msgUsuario.setVisibility(View.VISIBLE);
	}//------------------------!
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {				
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {//Botao Overflow
		if(item.getItemId() == R.id.action_creditos){			
			Intent it = new Intent(this, CreditosActivity.class);
			it.putExtra("tela", "ConsultaVeiculoChassi");
			startActivity(it);
		}		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back always opens the main screen, not whatever was on the stack before.
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);	
		finish();
	}//------------------------!
	

	//Método que direciona o usuário a activity do historico
	public void showLista() throws ClientProtocolException, URISyntaxException, IOException {
        
    	ArrayList<VeiculoBD> list_chassi = new ArrayList<VeiculoBD>();
           	
    	dbController = new DBController(getApplicationContext());	
    	
    	dbController.open();
    	// The database is opened only for this read and closed right after.
    	list_chassi = dbController.buscarChassi();
    	dbController.close();
            	
    	// With no history, a toast is shown and the user stays on this screen. Otherwise the list
    	// opens and this screen finishes.
    	if(list_chassi.isEmpty()){
    		
    		Toast.makeText(getApplicationContext(), "Não há registro de pesquisas!", Toast.LENGTH_LONG).show();
    		
    	}else{
    		
    		Intent it = new Intent(this, ExibeHistoricoActivity.class);    	   
    		// The whole list is passed as a serializable extra under "veiculoC".
    		it.putExtra("veiculoC", list_chassi);
    		startActivity(it);
    		finish();
    		
    	}
	}//---------------------!
	
	
	//Método para salvar a consulta--
	public void salvarChassiPesquisado(String chassi){
		dbController = new DBController(getApplicationContext());
		VeiculoBD veiculoBD = new VeiculoBD();
		
		//pega a hora e data
		Locale locale = new Locale("pt", "BR");    	
	    GregorianCalendar calendar = new GregorianCalendar();		       	    
	    // Quoted parts are literal text. The result is two-digit day and month, four-digit year, "
	    // - ", 24-hour time, and a trailing "h".
	    SimpleDateFormat formatador = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm'h'", locale);
		//-----------------!

		veiculoBD.setParam(chassi);
		veiculoBD.setDataConsulta(formatador.format(calendar.getTime()));

		dbController.open();
		dbController.novoChassi(veiculoBD);
		dbController.close();		
	}
	//------------------!
	
	
	public void popUpSemConexao(){
    	// Not cancelable, so the user must press OK. OK only closes the dialog and leaves the
    	// screen open.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder.setMessage("APARELHO SEM CONEXÃO COM A INTERNET!")
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog,int id) {									
				//Não fecha a activity
			}						
		});

		//Cria a caixa de diálogo
		AlertDialog alertDialog = alertDialogBuilder.create();
		//Exibe a caixa de diálogo
		alertDialog.show();
	}

}
