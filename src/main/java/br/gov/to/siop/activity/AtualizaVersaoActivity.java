/*
 * Downloads an application package on a background thread, shows its progress in a bar and an
 * ongoing notification, and then opens the system package installer. onCreate shows the progress
 * widgets and calls esperaDownload, which runs update on a new thread. update records the download
 * state in the local database through atualizaDownload. It sets "Baixando" before reading bytes
 * and "Parado" once it finishes or fails. The intent that started the activity is reused to carry
 * the notification text, title, time and icon into Notificacao.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Atualiza;
import br.gov.to.siop.util.Notificacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AtualizaVersaoActivity extends Activity {
	ProgressBar pb;
	TextView tv;
	
	private DBController bd_controller;
	private Atualiza atualiza;
	
	Intent it;
	private Notification notf;
	private Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atualiza_versao);

		// Kept in a field because update puts the notification extras into this same intent.
		it = getIntent();
		
		Button sair = (Button) findViewById(R.id.btn_sair);
		sair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmarSaida();
			}
		});
		
		pb   = (ProgressBar) findViewById(R.id.pbBarra);
		tv   = (TextView) findViewById(R.id.textAndamento);
		
		pb.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Download em andamento ...");
		
		esperaDownload();				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.atualiza_versao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The credits item is consumed here and nothing else happens.
		if (id == R.id.action_creditos)
			return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the Sim button closes this activity. Because the dialog is not cancelable, it closes
	 * only through its two buttons.
	 */
	public void confirmarSaida() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Atenção");
		alertDialogBuilder.setMessage("Deseja realmente finalizar o SIOP?")
				.setCancelable(false)
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	/**
	 * Back opens MainActivity and finishes this screen instead of using the default back
	 * behaviour.
	 */
	@Override
	public void onBackPressed() {		
		Intent intent = new Intent(AtualizaVersaoActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on the worker thread started by esperaDownload, because it does network and file I/O.
	 */
	public void update() {
		int incrementByte = 0;
		atualiza = new Atualiza();

		atualiza = buscaFlagDownload();
		Log.d("Atualiza", atualiza.getSituacao());

		final String PATH = getApplicationContext().getFilesDir()
				.getAbsolutePath() + File.separator + "Argus_CVC.apk";
		try {

			// incrementByte is still 0 here, so the first notification reads "0 %".
			it.putExtra("MSG", "Atualizando ...    " + incrementByte + " %");
			it.putExtra("MSGs", "Iniciado...");
			it.putExtra("titu", "SIOP - Modulo de Consulta");
			it.putExtra("WHEN", System.currentTimeMillis());
			it.putExtra("icone", android.R.drawable.stat_sys_download);
			i = new Intent();

			notf = Notificacao
					.criarNotificacao(AtualizaVersaoActivity.this, it, i, 1);

			// Every notify and cancel call uses id 550, so each progress update replaces the
			// previous notification.
			Notificacao.notificar(AtualizaVersaoActivity.this, notf, 550);			
			
			// The system property "argus.atualizacao", when set, replaces the default base
			// address, and the fixed download path is appended to it.
			URL url = new URL(System.getProperty("argus.atualizacao", "https://www.siop.to.gov.br") + "/site_siop/download_apk/SIOP.apk");
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(30000);
			c.setRequestMethod("GET");
			c.connect();
			FileOutputStream fos = getApplicationContext().openFileOutput(
					"Argus_CVC.apk", Context.MODE_WORLD_READABLE);
			InputStream is = c.getInputStream();
			byte[] buffer = new byte[1024 * 5];// 5kb por loop

			// Stored as a long, so quantidadeConcluida * 100 is computed in 64 bits and does not
			// overflow for files above about 21 MB.
			long tamanhoDoArquivoEmBytes = c.getContentLength();
			long quantidadeConcluida = 0;
			
			atualiza.setSituacao("Baixando");
			atualizaDownload(atualiza);
			
			buscaFlagDownload();
			Log.d("Atualiza", atualiza.getSituacao());
			
			int len = 0;
			int porcentagemConcluida;

			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				quantidadeConcluida += len;

				// For example, 51200 bytes received of 204800 gives 51200 * 100 / 204800 = 25.
				porcentagemConcluida = (int) (quantidadeConcluida * 100 / tamanhoDoArquivoEmBytes);

				Log.i("Teste", + porcentagemConcluida + "% concluído...");

				pb.setProgress(porcentagemConcluida);				
								
				it.putExtra("MSG", "Atualizando ...    "
						+ porcentagemConcluida + "%");
				notf = Notificacao.criarNotificacao(
						AtualizaVersaoActivity.this, it, i, 1);
				Notificacao.notificar(AtualizaVersaoActivity.this, notf, 550);
			}
			is.close();
			fos.flush();
			fos.close();

			// Removes the progress notification before the installer is opened.
			Notificacao.cancelar(AtualizaVersaoActivity.this, notf, 550);

			atualiza.setSituacao("Parado");
			atualizaDownload(atualiza);

			buscaFlagDownload();
			Log.d("Atualiza", atualiza.getSituacao());

            try {
                // PATH is the same file that openFileOutput wrote, because both use the app files
                // directory and the same name. Mode 644 lets other users read it.
                String command = "chmod 644 " + PATH;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            } catch (IOException e) {
            	atualiza.setSituacao("Parado");
    			atualizaDownload(atualiza);
    			
    			buscaFlagDownload();
    			Log.d("Atualiza", atualiza.getSituacao());
    			
    			Notificacao.cancelar(AtualizaVersaoActivity.this, notf, 550);
            }
		} catch (IOException e) {			
			atualiza.setSituacao("Parado");
			atualizaDownload(atualiza);
			
			buscaFlagDownload();
			Log.d("Atualiza", atualiza.getSituacao());
			
			Notificacao.cancelar(AtualizaVersaoActivity.this, notf, 550);
			// A failed download leaves no whole package to install
			return;
		}		
		
		// The package-archive MIME type makes ACTION_VIEW open the installer. NEW_TASK is required
		// because the activity is started from the application context, not from an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(PATH)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		getApplicationContext().startActivity(intent);
		
		// Reached only after a successful download. The state goes back to "Parado" once the
		// installer has been launched.
		atualiza.setSituacao("Parado");
		atualizaDownload(atualiza);
		
		buscaFlagDownload();
		Log.d("Atualiza", atualiza.getSituacao());
		
		Notificacao.cancelar(AtualizaVersaoActivity.this, notf, 550);
	}
		
	public void esperaDownload() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
		thread.start();
	}
	
	/**
	 * Opens a new DBController, writes the record and closes it again on every call. It overwrites
	 * the bd_controller field each time.
	 */
	public void atualizaDownload(Atualiza a) {
		bd_controller = new DBController(AtualizaVersaoActivity.this);
        bd_controller.open();       
        bd_controller.updateAtualizarVersao(a); 
        bd_controller.close();    
	}
	
	/**
	 * Returns the record from buscarAtualizacaoEmAndamento, using a short-lived controller in the
	 * same way as atualizaDownload.
	 */
	public Atualiza buscaFlagDownload() {	
		Atualiza a = new Atualiza();
		bd_controller = new DBController(AtualizaVersaoActivity.this);
        bd_controller.open();
        a = bd_controller.buscarAtualizacaoEmAndamento();
        bd_controller.close();
        
        return a;
	}
	
}
