/*
 * Settings menu that leads to the notifications list, the topic list and the credits screen, and
 * sends Back to MainActivity. launchListaTopicos fetches the topic list from the server on a
 * worker thread, tries up to three times on IOException, and hands the list to
 * ListarTopicosActivity as the "lista" extra. It also carries the same version check as
 * MainActivity: contagemTentativaConexao runs hasUpdate on a thread and opens
 * AtualizaVersaoActivity when the server's version is newer.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.TopicosGCMController;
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

public class MenuConfigActivity extends Activity {
	
	private Atualiza atualiza;
	private DetectaConexao detectaConexao;
	ArrayList<TopicoGCM> topicosService;
	private int versaoAtualizada=0;
	/**
	 * Attempt counter shared by both retry loops in this class; each loop sets it from its own
	 * tentativa argument.
	 */
	private int count;
	/**
	 * Reset to 21 after the last topic attempt fails; it is not changed anywhere else in this
	 * class.
	 */
	private int tempoConexao=21; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_config);

		final Button btn_notificacao = (Button) findViewById(R.id.action_notificacao);
		final Button btn_topicos = (Button) findViewById(R.id.action_listar_topicos);
		final Button btn_creditos = (Button) findViewById(R.id.action_creditos);
		final Button btn_voltar = (Button) findViewById(R.id.voltar_menu);

		
		btn_notificacao.setBackgroundResource(R.drawable.bnotificacoes);
		btn_notificacao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {			
				Intent it = new Intent(MenuConfigActivity.this,ListarNotificacoesActivity.class);
				startActivity(it);
				finish();
			}
		});

		btn_topicos.setBackgroundResource(R.drawable.bfservico);
		btn_topicos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {	
				
				// Connectivity is checked on each click; without it, no request and no dialog is
				// started.
				detectaConexao = new DetectaConexao(getApplicationContext());			
				//verifica se existe conexão
				if (detectaConexao.existeConexao()) {		
					launchListaTopicos(0);													
				}else{
					Toast.makeText(MenuConfigActivity.this, "APARELHO NÃO CONECTADO À INTERNET", Toast.LENGTH_LONG).show();
				}				
			}
		});
		
		btn_creditos.setBackgroundResource(R.drawable.bcreditos);
		btn_creditos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {			
				Intent it = new Intent(MenuConfigActivity.this,CreditosActivity.class);
				startActivity(it);
				finish();
			}
		});
		
		btn_voltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}
	
	@Override
    public void onBackPressed() {
		// Back, from the button or the system key, reopens MainActivity, which runs its startup
		// checks again, and finishes this screen.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The settings item is taken without any action; other items fall through to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//Metodos Refentes a Atualização da Versão do APP
	public void contagemTentativaConexao(int tentativa) {
		// Same three-attempt loop as in MainActivity. After an IOException, a count below 3
		// retries; otherwise the dialog closes, count goes to 0 and a toast reports the failure.
		// Success sets count to 4.
		count = tentativa + 1;
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Conectando ao SIOP\n\t"+count+"ª Tentativa", true);
		Handler handler = new Handler();
		
		new Thread(new Runnable() {
			public void run() {
			try{
				if(hasUpdate()){
					handler.post(new Runnable() {								   			 
						public void run() {
							if(versaoAtualizada==1){
								Toast.makeText(MenuConfigActivity.this, "SUA VERSÃO JÁ ESTÁ ATUALIZADA!", Toast.LENGTH_LONG).show();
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
							Toast.makeText(MenuConfigActivity.this, "PROBLEMAS AO TENTAR CONEXÃO COM O SERVIDOR!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			
			ringProgressDialog.dismiss();
		}
	}).start();
	}
	
	
	/**
	 * Returns true only when the server's version is not newer. When it is newer, it starts
	 * AtualizaVersaoActivity, finishes this screen and returns false.
	 */
	public boolean hasUpdate() throws IOException,PackageManager.NameNotFoundException{
		boolean atualizado = false;
		URL url = new URL(System.getProperty("argus.atualizacao", "https://updates.example") + "/app/download_apk/version.txt");    
		HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
		conexao.setConnectTimeout(8000);
		conexao.setRequestMethod("GET");
		conexao.connect();

		InputStream entrada = conexao.getInputStream();

		String versaoSb = new String();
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
			Intent intent = new Intent(this,AtualizaVersaoActivity.class);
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
	 * Example: tentativa 0 shows attempt 1, and IOExceptions post retries with count 1 and then 2.
	 * The third failure (count 3) shows a centred toast instead of retrying. A URISyntaxException
	 * is only printed.
	 */
	public void launchListaTopicos(int tentativa) {
		
			count = tentativa + 1;

			final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Buscando Frentes de Serviço\n\t"+count+"ª Tentativa", true);
			Handler handler = new Handler();
			
			new Thread(new Runnable() {
			public void run() {
			try{									
				montarListaTopicos();
				
			} catch (IOException e) {
				handler.post(new Runnable() {							   			 
					public void run() {
						if(count>2){
							tempoConexao=21;
							Toast toast = Toast.makeText(getApplication(), "Problemas na Conexão - Tente Novamente mais tarde", Toast.LENGTH_SHORT); 
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}else{					
							launchListaTopicos(count);
						}
					}
				});
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// Runs after both success and failure and closes this attempt's dialog; a retry opens
			// its own.
			ringProgressDialog.dismiss();
			}
			}).start();
	}
	
	/**
	 * Runs on the worker thread. An empty result gets a toast on the UI thread. A non-empty list
	 * is passed as a serializable extra with origem "config", and this screen finishes.
	 */
	public void montarListaTopicos() throws IOException, URISyntaxException{
		
		TopicosGCMController topicosGCMController = new TopicosGCMController();
		topicosService = topicosGCMController.montarTopicos();		
		
		if(topicosService.isEmpty()){
			runOnUiThread(new Runnable() {
				  
			  public void run() {
				  Toast.makeText(MenuConfigActivity.this.getApplicationContext(), "Problemas na Conexão - Tente novamente mais tarde", Toast.LENGTH_LONG).show();
			  }
			});
			
		}else{
			Intent it = new Intent(MenuConfigActivity.this,ListarTopicosActivity.class);
			it.putExtra("lista", topicosService);
			it.putExtra("origem", "config");
			startActivity(it);
			finish();
		}		
	}
}
