/*
 * Loads the service-front topic list on a background thread while a progress dialog shows the
 * attempt number, then opens ListarTopicosActivity with the list and closes itself. A failed fetch
 * (IOException) starts a new attempt until three have been made, after which a toast reports the
 * connection problem. The count field carries the attempt number between these chained calls.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.TopicosGCMController;
import br.gov.to.siop.model.TopicoGCM;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class PTopicosActivity extends Activity {

	/**
	 * Attempt number of the current fetch, set from the argument plus one, so the first call from
	 * onCreate makes it 1.
	 */
	private int count;
	private int tempoConexao = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptopicos);

		launchListaTopicos(0);
	}

	/**
	 * Each call opens its own progress dialog, which its worker thread dismisses when it ends.
	 */
	public void launchListaTopicos(int tentativa) {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(PTopicosActivity.this,
				"Por favor, aguarde ...", "Buscando Frentes de Serviço\n\t" + (count = ++tentativa) + "ª Tentativa",
				true);

		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					montarListaTopicos();
				} catch (IOException e) {
					// Toasts and dialogs must be created on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Worked trace: attempts 1 and 2 fail and call again with count,
							// giving 2 and then 3. When the third fails, count is 3 and the toast
							// is shown instead.
							if (count > 2) {
								tempoConexao = 21;
								Toast toast = Toast.makeText(getApplication(),
										"Problemas na Conexão - Tente Novamente mais tarde", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								toast.show();

							} else {
								launchListaTopicos(count);
							}
						}
					});
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// Reached after success and after either exception, so every attempt's dialog is
				// closed.
				ringProgressDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Runs on the worker thread, so the toast for an empty list is posted back to the UI thread.
	 */
	public void montarListaTopicos() throws IOException, URISyntaxException {

		TopicosGCMController topicosGCMController = new TopicosGCMController();
		
		//pegar objeto topico
		ArrayList <TopicoGCM> topicosService = topicosGCMController.montarTopicos();

		// An empty result shows a toast but starts no retry, unlike an IOException.
		if (topicosService.isEmpty()) {
			 runOnUiThread(new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), "Problemas na Conexão - Tente novamente mais tarde", Toast.LENGTH_LONG).show();
				    }
				});
		} else {
			Intent it = new Intent(this, ListarTopicosActivity.class);
			it.putExtra("lista", topicosService);
			it.putExtra("origem", "main");
			startActivity(it);
			finish();
		}
	}
}
