/*
 * Home screen that holds back its menu until the server approves this device, then keeps local
 * flags in the "ARGUS" shared preferences so later launches can skip that check. On first use the
 * menu row is hidden and launchRingDialog runs the device check on a worker thread, trying up to
 * three times on IOException. An approved answer saves HOMOLOGACAO=OK, registers GCM, checks the
 * local topics and shows the buttons. Once the device is approved, each launch instead checks the
 * stored topics and runs contagemTentativaConexao, which fetches a version file and opens the
 * update screen when the server's version is newer. The navigation buttons start another activity
 * and finish this one.
 */
package br.gov.to.siop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.HomologacaoAparelhoController;
import br.gov.to.siop.controller.ResgistraGCMController;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Atualiza;
import br.gov.to.siop.model.TopicoGCM;
import br.gov.to.siop.util.DetectaConexao;
import br.gov.to.siop.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Passed to AtualizaVersaoActivity under the extra "atualiza" when an update is found.
	 */
	private Atualiza atualiza;
	private DetectaConexao detectaConexao;
	/**
	 * Set to 1 by hasUpdate when the installed version is not older than the server's; the success
	 * callback in contagemTentativaConexao shows its toast only then.
	 */
	private int versaoAtualizada=0;
	/**
	 * Attempt number shared between contagemTentativaConexao and its posted callbacks: retries go
	 * on while it is below 3, it is set to 4 on success and it is reset to 0 after the last
	 * failure.
	 */
	private int count;
	/**
	 * Holds the text for the UI runnable in setarMsgHomologacao, so if two messages are posted
	 * before either runs, the latest one written is shown.
	 */
	private String msgConsole;
	/**
	 * Base timeout for the device check; consultarHomologacaoAparelho lowers it before the call
	 * and restores it afterwards.
	 */
	private int tempoConexao=21;
	private Activity activity=this;
	private ArrayList<TopicoGCM> topicosService; 
	private int MY_PERMISSIONS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// permitAll turns off the StrictMode thread checks, so network work done on the main
		// thread does not raise a policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		setContentView(R.layout.activity_main);
		insereComponents();
	}
	
	public void insereComponents(){
		
		Button btn_consultaCondutor = (Button) findViewById(R.id.consulta_condutor);
		btn_consultaCondutor.setBackgroundResource(R.drawable.pcondutor);
		btn_consultaCondutor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this,ConsultaCondutorActivity.class);
				it.putExtra("origem","main");
				MainActivity.this.startActivity(it);
				MainActivity.this.finish();
			}	
		});
		
		Button btn_consultaVeiculo = (Button) findViewById(R.id.consulta_veiculo);
		btn_consultaVeiculo.setBackgroundResource(R.drawable.pveiculo);
		btn_consultaVeiculo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this,ConsultaVeiculoActivity.class);
				it.putExtra("origem","main");
				MainActivity.this.startActivity(it);
				MainActivity.this.finish();
			}	
		});
		
		Button btn_config = (Button) findViewById(R.id.consulta_notificacoes);
		btn_config.setBackgroundResource(R.drawable.bconfig);
		btn_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent it = new Intent(MainActivity.this,MenuConfigActivity.class);
				MainActivity.this.startActivity(it);
				MainActivity.this.finish();
			}	
		});
		
		Button btn_sair = (Button) findViewById(R.id.btn_sair);
		btn_sair.setBackgroundResource(R.drawable.bsair);
		btn_sair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmarSaida();
			}	
		});
		
		// Both flags are compared with "OK"; a missing key reads as an empty string, which counts
		// as not yet done.
		SharedPreferences settings = this.getSharedPreferences("ARGUS", Context.MODE_PRIVATE);		
		String homologacao = settings.getString("HOMOLOGACAO", "");
			
		if(homologacao.compareTo("OK")!=0){
			//VERIFICANDO HOMOLOGAÇÃO - o celular é analisado se seu IMEI esta liberado
			verificarHomologacao();
		}else{
			//caso não se tenha sido cadastrado tópicos GCM
			verificarTopicoGCM();
			// The attempt counter starts from 0, so the first dialog reads as attempt 1.
			contagemTentativaConexao(0);
		}
		
		String gcm = settings.getString("GCM", "");
		
		// Only approved devices register GCM here; on the launch where approval first arrives,
		// launchRingDialog registers it itself.
		if(homologacao.compareTo("OK")==0){						
			//VERIFICA SE O ARQUIVO INFORMANDO O ID DEVICE GCM FOI ATUALIZADO NA BASE DE DADOS NO SIOP
			if(gcm.compareTo("OK")!=0){				
				//CASO AINDA NÃO EXISTA O ARQUIVO LOCAL, O ID DO DISPOSITIVO É RESGISTRADO NO SIOP
				Log.d("GCM", "Registrando");
				registraGCMLocal();
			}
		}
	}
	
	//VERIFICA SE O IMEI ATUAL ESTA CADASTRANDO E HOMOLOGADO
	public void verificarHomologacao(){
		LinearLayout rool_btn_home = (LinearLayout) findViewById(R.id.rool_btn);
		// The menu row stays hidden until ativarBotoes shows it after an approved answer; the
		// label shows progress and any later message.
		rool_btn_home.setVisibility(View.GONE);
				
		TextView lb_verificando = (TextView) findViewById(R.id.lb_verificando);
		lb_verificando.setVisibility(View.VISIBLE);
		launchRingDialog(0);
	}
	
	//ATIVA OS BOTÕES DO MENU APÓS O APARELHO TER SIDO HOMOLOGADO
	public void ativarBotoes(){
		// Called from the checker's worker thread, so the view changes are queued onto the UI
		// thread.
		runOnUiThread(new Runnable() {
		  
		  public void run() {
			  LinearLayout rool_btn_home = (LinearLayout) findViewById(R.id.rool_btn);
			  rool_btn_home.setVisibility(View.VISIBLE);
				
			  TextView lb_verificando = (TextView) findViewById(R.id.lb_verificando);
			  lb_verificando.setVisibility(View.GONE);
		  }
		});

	}
	
	public int consultarHomologacaoAparelho(String IMEI) throws ClientProtocolException, URISyntaxException, IOException{
		HomologacaoAparelhoController homologacaoAparelhoController = new HomologacaoAparelhoController();		
		
		// Example: 21 - 3 = 18 is passed to the controller, then the field goes back to 21, so
		// every query receives 18.
		tempoConexao-=3;
		
		int resposta = homologacaoAparelhoController.consultarAparelho(IMEI, tempoConexao);
		tempoConexao=21;		
		
		return resposta;
	}
	
	//CONSULTA NO SERVIDOR SIOP SE O IMEI ATUAL ESTA CADASTRANDO E HOMOLOGADO.
	public int requistarVerificacaoRequisicao() throws ClientProtocolException, URISyntaxException, IOException{	    	    
	    TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
	    // The telephony device id is the value sent to the server check.
	    String IMEI = telephonyManager.getDeviceId();
	    int respostaConsulta = consultarHomologacaoAparelho(IMEI);
	    Log.d("R1",String.valueOf(respostaConsulta));
	    
	    return respostaConsulta;
	}
	
	/**
	 * Acts only when a network connection exists. If the local topic table is empty, it sends the
	 * user to PTopicosActivity and finishes this screen; with topics stored, or with no
	 * connection, it does nothing.
	 */
	public void verificarTopicoGCM(){
		detectaConexao = new DetectaConexao(getApplicationContext());
		//VERIFICA SE EXISTE CONEXÃO
		if (detectaConexao.existeConexao()) {
			ArrayList<TopicoGCM> cap = new ArrayList<TopicoGCM>();
			DBController dbController = new DBController(getApplicationContext());
			dbController.open();
			cap = dbController.mostraListaTopicos();
			dbController.close();
			
			if(cap.isEmpty()){				
				Intent it = new Intent(this,PTopicosActivity.class);
				startActivity(it);
				this.finish();
			}			
		}		
	}
	
	/**
	 * Can be called from the worker thread: the text is kept in msgConsole and applied to the
	 * label on the UI thread, which also makes the label visible again.
	 */
	public void setarMsgHomologacao(final String msg){
		msgConsole = msg;
		runOnUiThread(new Runnable() {
		  
		  public void run() {   
			  TextView lb_verificando = (TextView) findViewById(R.id.lb_verificando);
			  lb_verificando.setText(msgConsole);
			  lb_verificando.setVisibility(View.VISIBLE);
		  }
		});

	}
	
	//GRAVA EM SHARED PREFERENCE QUE O APARELHO ESTA SIDO HOMOLOGADO
	public void atualizaHomologacaoLocal(){
		// commit saves synchronously, so the next run of insereComponents skips the device check.
		SharedPreferences sp = this.getSharedPreferences("ARGUS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("HOMOLOGACAO", "OK");        			
		editor.commit();
	}
	
	public void registraGCMLocal(){
		SharedPreferences sp = this.getSharedPreferences("ARGUS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// The flag is committed before ResgistraGCMController is created with this activity, so
		// insereComponents does not call this again on later launches.
		editor.putString("GCM", "OK");        			
		editor.commit();		
		new ResgistraGCMController(activity);
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled and runs the device check on a new thread.
	 * The Handler is built on the calling thread, so retry callbacks run there; from onCreate that
	 * is the UI thread. Example: tentativa 0 gives count 1, and an IOException posts
	 * launchRingDialog(1) and then (2). At count 3 the check stops and shows the connection
	 * message, so at most three attempts run.
	 */
	public void launchRingDialog(int tentativa) { 
		Handler handler = new Handler();			
		final int count = tentativa + 1;
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Verificando autorização deste aparelho \n\t"+count+"ª Tentativa", true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
		public void run() {
		try{
			// Result codes handled: 0 is blocked, 1 is approved, 2 is awaiting approval, -2 is a
			// try-later message, and -1 opens the registration screen without finishing this one.
			// Any other value only closes the dialog.
			int r = requistarVerificacaoRequisicao();
			if(r==0)
				setarMsgHomologacao("Usuário encontra-se BLOQUEADO, entre em contato no telefone (00) 5555-0100");
			if(r==1){
				atualizaHomologacaoLocal();
				registraGCMLocal();
				// Order on approval: save the flag, register GCM, then check the topics, which may
				// move to PTopicosActivity before the buttons are shown.
				verificarTopicoGCM();
				ativarBotoes();
			}
			if(r==2)
				setarMsgHomologacao("Cadastro aguardando homologação da administração. Se enviou o 'Formulário de Acesso' ao SIOP aguarde 48h para efetivação.");
			if(r==-2)
				setarMsgHomologacao("Tente novamente mais tarde. (SI)");
			if(r==-1){
				Intent it = new Intent(MainActivity.this,CadastroActivity.class);
				MainActivity.this.startActivity(it);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			handler.post(new Runnable() {							   			 
				public void run() {
					if(count>2){
						tempoConexao=21;
						setarMsgHomologacao("Problemas na Conexão - Tente Novamente mais tarde");
					}else{					
						launchRingDialog(count);
					}
				}
			});
		}
		// Reached on every path, including after a retry was posted, so each attempt's dialog is
		// closed and the next attempt opens its own.
		ringProgressDialog.dismiss();
		}
		}).start();
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	 @Override
	    public void onBackPressed() {
		 	confirmarSaida();
	    }
	 
	/**
	 * The back key and the exit button both just finish this activity.
	 */
	public void confirmarSaida(){
		this.finish();
	}
	
	/**
	 * Downloads the version text and compares it with the installed versionName through
	 * Util.compararVersoes. A positive result means the server's version is newer: it opens
	 * AtualizaVersaoActivity, finishes this screen and returns false. Otherwise it sets
	 * versaoAtualizada to 1 and returns true. Connection and read failures come out as IOException
	 * for the caller's retry logic.
	 */
	public boolean hasUpdate() throws IOException,PackageManager.NameNotFoundException{
		boolean atualizado = false;
		// The base address can be overridden by the argus.atualizacao system property.
		URL url = new URL(System.getProperty("argus.atualizacao", "https://updates.example") + "/app/download_apk/version.txt");    
		HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
		conexao.setConnectTimeout(8000);
		conexao.setRequestMethod("GET");
		conexao.connect();

		InputStream entrada = conexao.getInputStream();

		String versaoSb = new String();
		// Each byte is appended as one char, so the text is read as single-byte characters, and
		// any trailing newline in the file is kept in the string.
		do {
		      int i = entrada.read();
		      if(i == -1) break;
		      versaoSb+=(char)i;
		}while(true);
		entrada.close();
		
		PackageInfo infoPrograma = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		
		System.out.println(versaoSb+": "+versaoSb.hashCode()+"-------------------"+infoPrograma.versionName+": "+infoPrograma.versionName.hashCode());
		boolean versaoNova = Util.compararVersoes(versaoSb, infoPrograma.versionName) > 0;
		System.out.println(versaoNova);
		if (versaoNova) {
			Intent intent = new Intent(MainActivity.this,AtualizaVersaoActivity.class);
			intent.putExtra("atualiza", atualiza);
			startActivity(intent);
			finish();
		}else{
			versaoAtualizada=1;
			atualizado=true;
		}
		return atualizado;		
	}
	
	/**
	 * Up to three update checks, each in its own thread with a new dialog. Example: tentativa 0
	 * gives count 1, and an IOException posts retries with count 1 and then 2. When count reaches
	 * 3, the dialog closes, count resets to 0 and a connection toast is shown.
	 * NameNotFoundException ends the attempt with no retry and no message.
	 */
	public void contagemTentativaConexao(int tentativa) {
		count = tentativa + 1;
		
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Conectando ao SIOP\n\t"+count+"ª Tentativa", true);
		
		Handler handler = new Handler();
		
		new Thread(new Runnable() {
			public void run() {
			try{
				if(hasUpdate()){
					handler.post(new Runnable() {								   			 
						public void run() {
							// hasUpdate returns true only on the branch that also sets
							// versaoAtualizada to 1.
							if(versaoAtualizada==1){
								Toast.makeText(MainActivity.this, "SUA VERSÃO JÁ ESTÁ ATUALIZADA!", Toast.LENGTH_LONG).show();
								ringProgressDialog.dismiss();
								count = 4;
							}
						}
					});
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
				handler.post(new Runnable() {
					
					public void run() {
						if(count<3)
							contagemTentativaConexao(count);
						else{
							ringProgressDialog.dismiss();
							count=0;
							Toast.makeText(MainActivity.this, "PROBLEMAS AO TENTAR CONEXÃO COM O SERVIDOR!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			
			ringProgressDialog.dismiss();
		}
	}).start();
	}
	

}
