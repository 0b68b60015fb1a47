/*
 * Lets a user look up a driver by an eleven-digit CPF, either typed into four fields of 3, 3, 3
 * and 2 digits or received in the launching intent, and hands a found driver to
 * RespostaCondutorActivity. A query runs on a worker thread: launchRingDialog starts it, and
 * prepararParametrosConsulta and consultarCondutor record the CPF in the local history database
 * and call the server. Some failures come back to the UI thread through a Handler and are retried,
 * for at most three attempts. The fields condutor, cpf and tempoConexao are shared between the UI
 * thread and that worker. A history button lists past searches, and a system notice is fetched
 * when the screen opens.
 */
package br.gov.to.siop.activity;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Condutor;
import br.gov.to.siop.model.CondutorBD;
import br.gov.to.siop.model.ConsultaCondutor;
import br.gov.to.siop.util.DetectaConexao;
import br.gov.to.siop.util.TelephonyInfo;
import br.gov.to.siop.util.Validacao;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class ConsultaCondutorActivity extends Activity{

	private Intent it;
	private EditText et_cpf1;
	private EditText et_cpf2;
	private EditText et_cpf3;
	private EditText et_cpf4;
	/**
	 * Last query result; it is replaced on the worker thread and read by setarMensagemDeErro on
	 * the UI thread.
	 */
	private Condutor condutor;
	private ConsultaCondutor consultaCondutor;
	private Button btn_verificaSituacao; 
	private String IMEI;
	private TextView msgUsuario;
	String senha;
	private Validacao validacao;
	private String cpfHistorico; 
	private String cpf ;
	private Button botaoListaCPF;
	private DBController dbController;
	private DetectaConexao detectaConexao;
	/**
	 * Value passed to the server call. Each attempt lowers it by 3 before use, and it returns to
	 * 21 only after a call completes or after the last retry gives up, so three failed attempts in
	 * a row pass 18, 15 and 12.
	 */
	private int tempoConexao = 21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulta_condutor);
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		et_cpf1 = ((EditText) findViewById(R.id.et_cpf1));
		et_cpf2 = ((EditText) findViewById(R.id.et_cpf2));
		et_cpf3 = ((EditText) findViewById(R.id.et_cpf3));
		et_cpf4 = ((EditText) findViewById(R.id.et_cpf4));
		btn_verificaSituacao = ((Button) findViewById(R.id.verificarSituacao));
		btn_verificaSituacao.setBackgroundResource(R.drawable.verificar);
		msgUsuario = (TextView) findViewById(R.id.msgUsuario);
		msgUsuario.setGravity(Gravity.CENTER);
		msgUsuario.setVisibility(View.INVISIBLE);
		//**exibe paineis da rotina de histórico **
		it = getIntent(); 
	      	
		// A CPF from the history screen only fills the fields and starts no query; the substring
		// calls throw if it is shorter than 11 characters.
		if (it.getSerializableExtra("cpf") != null) {
			cpfHistorico = (String) it.getSerializableExtra("cpf");
			et_cpf1.setText(cpfHistorico.substring(0,3));
			et_cpf2.setText(cpfHistorico.substring(3,6));
			et_cpf3.setText(cpfHistorico.substring(6,9));
			et_cpf4.setText(cpfHistorico.substring(9,11));
			
		}
		
		//**Consulta direto o CPF do proprietário recebido ****
		if (it.getSerializableExtra("cpfProp") != null) {
			// Unlike the manual path, this CPF is queried at once without going through
			// validarConsulta.
			cpfHistorico = (String) it.getSerializableExtra("cpfProp");
			// Setting cpf first matters because the query reads this field, not the text boxes.
			cpf = cpfHistorico;
			et_cpf1.setText(cpfHistorico.substring(0,3));
			et_cpf2.setText(cpfHistorico.substring(3,6));
			et_cpf3.setText(cpfHistorico.substring(6,9));
			et_cpf4.setText(cpfHistorico.substring(9,11));
			launchRingDialog(0);
		}
		
		//Verifica conexão 
	    detectaConexao = new DetectaConexao(this);
		// Being offline only shows a warning; the screen stays usable and every press of the
		// button checks the connection again.
		if (!DetectaConexao.existeConexao())
			popUpSemConexao(); 

		btn_verificaSituacao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// validarConsulta also fills the cpf field that the query and the history use, so
				// it must run first.
				if (validarConsulta()) {
					
					if(DetectaConexao.existeConexao()) 
						consultarCondutor();
					else
					{
						// Offline, the CPF is still added to the search history before the warning
						// appears.
						if (cpf != null) {
							salvarCPFPesquisado(cpf);
						}
							popUpSemConexao();					}
					}
			}
			});
		
		
		//***LISTA CPF PESQUISADO  *****

		botaoListaCPF=(Button)findViewById(R.id.listaCPF);
		botaoListaCPF.setBackgroundResource(R.drawable.bhistorico);

        botaoListaCPF.setOnClickListener(new View.OnClickListener() {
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
		});
		

		// *** Avança o foco entre os campos de cpf ****
		et_cpf1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Each of the first three fields moves focus on reaching 3 digits and hides any
				// earlier error; deleting digits does not move focus back.
				if (et_cpf1.length() == 3) {
					et_cpf2.requestFocus();
					msgUsuario.setVisibility(View.INVISIBLE);
				}

			}
		});

		et_cpf2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (et_cpf2.length() == 3) {
					et_cpf3.requestFocus();
					msgUsuario.setVisibility(View.INVISIBLE);

				}

			}
		});

		et_cpf3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (et_cpf3.length() == 3) {
					et_cpf4.requestFocus();
					msgUsuario.setVisibility(View.INVISIBLE);

				}

			}
		});

		et_cpf4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The last field holds the final 2 digits, so completing it closes the soft
				// keyboard instead of moving focus.
				if (et_cpf4.length() == 2) {
					msgUsuario.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_cpf4.getWindowToken(), 0);
				}

			}
		});

		
		Button btn_voltarVeiculo = (Button) findViewById(R.id.bvoltar);
		btn_voltarVeiculo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent it = new Intent(ConsultaCondutorActivity.this, MainActivity.class);
					startActivity(it);
					ConsultaCondutorActivity.this.finish();
			}
		});
		// The notice request is made directly from onCreate, not on the worker thread used for
		// queries.
		alertaMensagem();
	}
	
	
	public void consultarCondutor(){

		launchRingDialog(0);
	}


	/**
	 * tentativa is the number of attempts already made: 0 labels the dialog "1ª", and a retry
	 * passes count back in, so the labels run 1, 2, 3.
	 */
	public void launchRingDialog(int tentativa) {
		final int count = tentativa + 1;
		// Bound to the calling thread's looper, so the error runnable posted below runs on that
		// thread.
		final Handler handler = new Handler();
		final ProgressDialog ringProgressDialog  = ProgressDialog.show(this, "Por favor, aguarde ...", 
				"Conectando ao SIOP \n\t"+count+"ª Tentativa", true);
		ringProgressDialog.setCancelable(false);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					prepararParametrosConsulta();
					
				} catch (ClientProtocolException e) {
					// ClientProtocolException is a subclass of IOException, so it has to be caught
					// before the IOException clause; as ordered, protocol errors and bad URIs are
					// only logged and never retried.
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Other I/O failures, including the one prepararParametrosConsulta throws for
					// an empty answer, are handed to the UI thread. There setarMensagemDeErro runs
					// its runnable at once, so a null server message throws into the catch below,
					// and that is what triggers a retry.
					handler.post(new Runnable() {
					
						public void run() {
							try{
								setarMensagemDeErro();
							}catch (Exception e) {
								// count is the attempt that just failed: after attempts 1 and 2
								// another one starts; after attempt 3 the user is told to try
								// later and the timeout value is reset.
								if (count <= 2) {
									launchRingDialog(count);
								}else{
									tempoConexao = 21;
									msgUsuario.setText("PROBLEMAS NA CONEXÃO");
									msgUsuario.setVisibility(View.VISIBLE);
									Toast toast = Toast.makeText(getApplication(), "Problemas na Conexão - Tente Novamente mais tarde", Toast.LENGTH_SHORT);
							        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							        toast.show();
								}
							}
						}
					});
				}
				// Reached after success, after a logged error, or once the retry has been posted;
				// a retry opens its own new dialog.
				ringProgressDialog.dismiss();
			}
		
		}).start();
	}


	/**
	 * Runs on the worker thread. Builds the request from cpf and the device IMEI, records the CPF
	 * in history, runs the query, and then either opens the result screen or leaves the server's
	 * message for setarMensagemDeErro. It returns false on every path that returns, and each retry
	 * repeats the history insert.
	 */
	public Boolean prepararParametrosConsulta() throws ClientProtocolException, URISyntaxException, IOException{

		TelephonyInfo.getInstance(this);
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telephonyManager.getDeviceId();
		
		// A failed attempt must not leave the previous search's result, and its message, in place
		this.condutor = new Condutor();
		
		consultaCondutor = new ConsultaCondutor();
		consultaCondutor.setCpf(cpf);
		consultaCondutor.setIme(IMEI);
		consultaCondutor.setPwd("<PASSWORD>");
		consultaCondutor.setLat(0.0);
		consultaCondutor.setLon(0.1);
		consultaCondutor.setTkn("<TOKEN>");
		salvarCPFPesquisado(cpf);
		
		this.condutor = this.consultarCondutor(consultaCondutor);
		

		// A result with no CPF means the lookup found no driver; the message from the server is
		// shown instead. A result with no message either is tried again like a failed connection.
		if (condutor.getCpf() == null) {
			if (condutor.getMsgRetorno() == null) throw new IOException("Resposta sem CPF e sem mensagem");
			this.setarMensagemDeErro();
		    return false;
		}
		else {
			// A found driver goes to the result screen as an extra and this screen closes, so no
			// message is shown.
			it = new Intent(this, RespostaCondutorActivity.class);
			it.putExtra("condutor", condutor);
			startActivity(it);
			this.finish();
		}
		
		return false;
		
	}
	
	
	/**
	 * Wraps the controller call with the shared timeout value. The reset to 21 is skipped when the
	 * call throws, so the next attempt starts lower.
	 */
	public Condutor consultarCondutor(ConsultaCondutor consultaCondutor) throws ClientProtocolException, URISyntaxException, IOException {
		
		ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();
		Condutor condutor = new Condutor();
		tempoConexao -= 3;
		condutor = consultaVeiculoCondutor.consultarCondutor(consultaCondutor , tempoConexao);
		tempoConexao = 21;
		return condutor;
	}
	
	private boolean validarConsulta(){
		
		// cpf is rebuilt from the four fields on every press, valid or not; an empty field adds
		// nothing, so a short string reaches validarCpf.
		cpf = new String();
		cpf = ""+et_cpf1.getText()+et_cpf2.getText()+et_cpf3.getText()+et_cpf4.getText();
		validacao = new Validacao();
		if (!validacao.validarCpf(cpf)) 
		{	
			msgUsuario.setVisibility(View.VISIBLE);
			msgUsuario.setText("DIGITE UM CPF VÁLIDO!");
			return false;
		}
		else{
			return true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		// The credits screen is told which screen opened it, and this one closes.
		if (id == R.id.action_creditos) {
				Intent it = new Intent(this, CreditosActivity.class);
				it.putExtra("tela", "ConsultaCondutor");
				startActivity(it);
				this.finish();
				}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled by starting MainActivity explicitly and finishing, the same as the
		// on-screen back button.
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		this.finish();
	}
	
	//Exibe a mensagem de erro retornada pelo SIOP
	public void setarMensagemDeErro()
	{
		// Called from both threads. On the UI thread the runnable runs at once, so a null
		// getMsgRetorno() throws to the caller; from the worker it is queued instead.
		runOnUiThread(new Runnable() {
		     public void run() {
		    	 msgUsuario.setText(condutor.getMsgRetorno().toUpperCase());
		    	 msgUsuario.setVisibility(View.VISIBLE);
		     }
		});
	}
	
	
	public void alertaMensagem() {
		
		ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();
		String msgString = new String();
		
			// Any failure leaves msgString empty, so no dialog appears.
			try {
				msgString = consultaVeiculoCondutor.consultarMensagemDoSistema(0);
				
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
		if (msgString.compareTo("") != 0) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle("Atenção");
		
		alertDialogBuilder.setMessage(msgString).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

			}
		});
		
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		}
	}

	/**
	 * Reads all stored searches with one open and close of the database. With none, a toast is
	 * shown and the screen stays; otherwise the list goes to the history screen and this one
	 * closes.
	 */
	public void showLista() throws ClientProtocolException, URISyntaxException, IOException{
		ArrayList<CondutorBD> list_cpf = new ArrayList<>();
		dbController = new DBController(getApplicationContext());
		dbController.open();
		list_cpf = dbController.buscarCPF();
		dbController.close();

			if(list_cpf.isEmpty()){
				Toast.makeText(getApplicationContext(), "Não há registro de pesquisas!", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent it = new Intent(this,ExibeHistoricoActivity.class);
				it.putExtra("condutor",list_cpf);
				startActivity(it);
				finish();
			}
			 
			
	}
	
	
	/**
	 * Stores the CPF with the current local time as day/month/year, a dash, then hours:minutes
	 * followed by "h". A new DBController is opened and closed on each call.
	 */
	public void salvarCPFPesquisado(String cpf){

			dbController = new DBController(this);
			CondutorBD condutorBD = new CondutorBD();	
			Locale locale = new Locale("pt", "BR");
			GregorianCalendar calendar = new GregorianCalendar();
		    SimpleDateFormat formatador = null;
		    formatador = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm'h'", locale);
			
			condutorBD.setCpf(cpf);
			condutorBD.setDataConsulta(formatador.format(calendar.getTime()));
			dbController.open();
			dbController.novoCPF(condutorBD);
			dbController.close();
	}
	
	
	public void consultarProprietarioVeiculo(String cpf){
		// The CPF is set directly here, so this path also bypasses validarConsulta.
		this.cpf = cpf;
		
		launchRingDialog(0);
	}
	
	/**
	 * Only informs the user; the OK button does nothing beyond closing the dialog.
	 */
	public void popUpSemConexao(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle("ATENÇÃO");
		
		alertDialogBuilder.setMessage("APARELHO SEM CONEXÃO COM A INTERNET!").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

			}
		});
		
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
}
