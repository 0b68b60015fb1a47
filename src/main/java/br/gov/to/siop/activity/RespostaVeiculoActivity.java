/*
 * Shows a preliminary vehicle record handed over by the previous screen, colors a status banner
 * from its status and theft codes, and lets the user fetch the full record. onCreate reads the
 * VeiculoPrevio and the origin string from the intent and lists label/value pairs built by
 * addTextView. The details button calls launchRingDialog(0), whose worker thread runs
 * preencherDetalhesVeiculo and consultarDetalhesVeiculo against the shared tempoConsulta timeout.
 * On success the details screen opens and this one finishes; otherwise the thread posts to the UI
 * thread to show the error message or retry. The origin string also decides which screen the back
 * action reopens.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.model.ConsultaVeiculo;
import br.gov.to.siop.model.Veiculo;
import br.gov.to.siop.model.VeiculoPrevio;
import br.gov.to.siop.util.DetectaConexao;
import br.gov.to.siop.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class RespostaVeiculoActivity extends Activity {
	private TextView tv_titulo, titulo_label, msg_label;
	private Button btn_voltarResposta;
	private LinearLayout layout_principal, tela_titulo, tela_texto, tela_botao;
	private Intent it;
	private DetectaConexao detectaConexao;
	private RespostaVeiculoActivity resActivity;
	private String param, origem;
	private String IMEI;
	private LinearLayout.LayoutParams leftMarginParams;
	private int contadorID;
	private ScrollView scroll_tela;
	private Button btn_detalharVeiculo;
	private Veiculo veiculo;
	private VeiculoPrevio veiculoPrevio;
	private ProgressDialog pd;
	/**
	 * Base query timeout; consultarDetalhesVeiculo adds 3 before each query and sets it back to 7
	 * only after a query returns.
	 */
	private int tempoConsulta = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resposta_veiculo);
		resActivity = RespostaVeiculoActivity.this;
		contadorID = 0;

		detectaConexao = new DetectaConexao(this);
		veiculoPrevio = new VeiculoPrevio();
		layout_principal = (LinearLayout) findViewById(R.id.layout_principalV);
		tela_titulo = (LinearLayout) findViewById(R.id.layout_tituloVeiculo);
		scroll_tela = (ScrollView) findViewById(R.id.scroll_telav);
		tela_texto = (LinearLayout) findViewById(R.id.layout_textov);
		tela_botao = (LinearLayout) findViewById(R.id.layout_botaov);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Sent with the detail query through setIme.
		IMEI = telephonyManager.getDeviceId();

		leftMarginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftMarginParams.topMargin = 20;
		leftMarginParams.gravity = Gravity.CENTER;

		it = getIntent();
		// Replaces the empty VeiculoPrevio created above; "origem" must be present, since later
		// equals calls on it would throw NullPointerException.
		veiculoPrevio = (VeiculoPrevio) it.getSerializableExtra("veiculo");
		origem = (String) it.getSerializableExtra("origem");

		tv_titulo = (TextView) findViewById(R.id.tv_titulo);
		// A null plate marks a failed lookup: the banner shows the error and the scroll area with
		// the field list is hidden.
		if (veiculoPrevio.getPlc() == null) {
			leftMarginParams.topMargin = 10;
			tv_titulo.setText("ERRO AO BUSCAR O VEÍCULO");
			tv_titulo.setBackgroundColor(Color.BLUE);
			tv_titulo.setTextColor(Color.WHITE);
			scroll_tela.setVisibility(View.GONE);
		} else {
			// ///////////////TELA DE TEXTO NORMAL/////////////////
			tela_texto.addView(addTextView("Placa:", 1));
			tela_texto.addView(addTextView(veiculoPrevio.getPlc(), 0));

			tela_texto.addView(addTextView("Marca:", 1));
			tela_texto.addView(addTextView(veiculoPrevio.getMrc(), 0));

			tela_texto.addView(addTextView("Cor:", 1));
			tela_texto.addView(addTextView(veiculoPrevio.getCor(), 0));

			// getRes must be non-null here; an empty string skips the restriction row.
			if (veiculoPrevio.getRes().length() > 0) {
				tela_texto.addView(addTextView("Restrição:", 1));
				tela_texto.addView(addTextView(veiculoPrevio.getRes(), 3));
			}

			// Theft codes 1 and 2 share the same red body text; code 3 is shown as a suspicion in
			// yellow.
			if (veiculoPrevio.getRft() == 1) {
				tela_texto.addView(addTextView("Impedimento:", 1));
				tela_texto.addView(addTextView("ROUBO OU FURTO", 2));
			}

			if (veiculoPrevio.getRft() == 2) {
				tela_texto.addView(addTextView("Impedimento:", 1));
				tela_texto.addView(addTextView("ROUBO OU FURTO", 2));
			}

			if (veiculoPrevio.getRft() == 3) {
				tela_texto.addView(addTextView("Impedimento:", 1));
				tela_texto.addView(addTextView("SUSPEITO DE ROUBO / FURTO", 3));
			}

			tela_texto.addView(addTextView("Total de Débitos (Restritivos):", 1));

			// A positive debt is shown in red; zero or less uses plain style 0, indented but
			// uncolored.
			if (veiculoPrevio.getDbt() > 0) {
				tela_texto.addView(addTextView("R$ "
						+ Util.formatarDoubleEmMoeda(veiculoPrevio.getDbt()), 2));
			} else {
				tela_texto.addView(addTextView("R$ "
						+ Util.formatarDoubleEmMoeda(veiculoPrevio.getDbt()), 0));
			}

			// Banner by status code: 0 blue regular, 1 red debts, 2 yellow restriction, 3 red
			// debts plus restriction, 4 yellow other state with restriction, 5 gray other state
			// without. Any other code leaves the layout's own title text.
			if (veiculoPrevio.getFst() == 1) {
				tv_titulo.setText("VEÍCULO COM DÉBITOS RESTRITIVOS");
				tv_titulo.setBackgroundColor(Color.RED);
				tv_titulo.setTextColor(Color.WHITE);
			}
			
			if (veiculoPrevio.getFst() == 3) {
				tv_titulo.setText("VEÍCULO COM DÉBITOS E RESTRIÇÃO");
				tv_titulo.setBackgroundColor(Color.RED);
				tv_titulo.setTextColor(Color.WHITE);
			}
			
			if (veiculoPrevio.getFst() == 2) {
				tv_titulo.setText("VEÍCULO COM RESTRIÇÃO");
				tv_titulo.setBackgroundColor(Color.YELLOW);
				tv_titulo.setTextColor(Color.BLACK);
			}

			if (veiculoPrevio.getFst() == 0) {
				tv_titulo.setText("VEÍCULO REGULAR");
				tv_titulo.setBackgroundColor(Color.BLUE);
				tv_titulo.setTextColor(Color.WHITE);
			}

			if (veiculoPrevio.getFst() == 5) {
				tv_titulo.setText("VEÍCULO DE OUTRO ESTADO - SEM RESTRIÇÃO");
				tv_titulo.setBackgroundColor(Color.GRAY);
				tv_titulo.setTextColor(Color.WHITE);
			}

			if (veiculoPrevio.getFst() == 4) {
				tv_titulo.setText("VEÍCULO DE OUTRO ESTADO - COM RESTRIÇÃO");
				tv_titulo.setBackgroundColor(Color.YELLOW);
				tv_titulo.setTextColor(Color.BLACK);
			}

			// These theft checks run after the status checks, so a nonzero theft code overrides
			// the status banner; for example status 0 with theft code 2 ends on the red SIOP
			// banner.
			if (veiculoPrevio.getRft() == 1) {
				tv_titulo.setText("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA DETRAN");
				tv_titulo.setBackgroundColor(Color.RED);
				tv_titulo.setTextColor(Color.WHITE);
			}

			if (veiculoPrevio.getRft() == 2) {
				tv_titulo.setText("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA SIOP");
				tv_titulo.setBackgroundColor(Color.RED);
				tv_titulo.setTextColor(Color.WHITE);
			}

			if (veiculoPrevio.getRft() == 3) {
				tv_titulo.setText("VEÍCULO SUSPEITO DE ROUBO OU FURTO - INFORMADO VIA SIOP");
				tv_titulo.setBackgroundColor(Color.YELLOW);
				tv_titulo.setTextColor(Color.BLACK);
			}
		}

		btn_voltarResposta = (Button) findViewById(R.id.voltar_respostaV);
		btn_voltarResposta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_detalharVeiculo = (Button) findViewById(R.id.maisDetalhes);
		btn_detalharVeiculo.setBackgroundResource(R.drawable.detalhes);

		btn_detalharVeiculo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting from count 0 makes the first dialog read "1ª Tentativa".
				if (DetectaConexao.existeConexao()) {
					launchRingDialog(0);
				} else {
					popUpSemConexao();
				}
			}
		});

		// Records reached from the theft report flow get no details button.
		if (origem.equals("roubFurt")) {
			btn_detalharVeiculo.setVisibility(View.GONE);
		}

		// Any theft code from 1 to 3 vibrates the device for 1000 ms.
		if (veiculoPrevio.getRft() == 1 || veiculoPrevio.getRft() == 2
				|| veiculoPrevio.getRft() == 3) {
			Vibrator v = (Vibrator) getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			v.vibrate(1000);
		}
	}

	/**
	 * Single-attempt variant: the dialog is dismissed here only when preencherDetalhesVeiculo
	 * returns false, that is after the details screen was started.
	 */
	public void launchRingDialog() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
				"Por favor, aguarde ...", "Conectando ao SIOP.", true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!preencherDetalhesVeiculo()) {
						ringProgressDialog.dismiss();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each call shows its own non-cancelable dialog labelled with counter, the attempt number.
	 */
	public void launchRingDialog(final int count) {
		final int counter = count + 1;

		final Handler handler = new Handler();
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
				"Por favor, aguarde ...", "Conectando ao SIOP\n\t" + counter
						+ "ª Tentativa", true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// True means the query returned no plate.
					if (preencherDetalhesVeiculo()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// setarMensagemDeErro throws when the preview message is null, and
								// only then is another attempt made. Trace: count 0 gives counter
								// 1, a retry with 1 gives 2, a retry with 2 gives 3, and counter >
								// 2 stops with the weak-signal banner, so there are at most three
								// attempts.
								try {
									setarMensagemDeErro();
								} catch (Exception e) {
									if (counter > 2) {
										tv_titulo.setText("SINAL FRACO OU AUSENTE");
										tv_titulo.setVisibility(View.VISIBLE);
									} else {
										launchRingDialog(counter);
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
					// Tempo de resposta grande
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								setarMensagemDeErro();
							} catch (Exception e) {
								if (counter > 2) {
									tempoConsulta = 7;
									tv_titulo.setText("TENTE NOVAMENTE");
									tv_titulo.setVisibility(View.VISIBLE);
									Toast t = Toast.makeText(getApplication(),
											"Tente Novamente", Toast.LENGTH_SHORT);
									t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
									t.show();
								} else {
									launchRingDialog(counter);
								}
							}
						}

					});
				}
				// Reached after a result or a caught exception; a retry opens a fresh dialog of
				// its own.
				ringProgressDialog.dismiss();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Style codes: 1 is a bold label, 0 plain, 2 red, 3 yellow. Every view gets the current
	 * contadorID as its id.
	 */
	public TextView addTextView(String valor, int statusNegrito) {
		TextView novoTextView = new TextView(this);
		novoTextView.setId(contadorID);
		novoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		novoTextView.setTextSize(14);

		if (statusNegrito == 1) {
			novoTextView.setTypeface(null, Typeface.BOLD);
		} else {

			// Every style other than 1 starts with two spaces so values sit indented under their
			// labels.
			novoTextView.setText("  ");
		}

		if (statusNegrito == 2) {
			novoTextView.setText("  ");
			novoTextView.setTextColor(Color.RED);
		}

		if (statusNegrito == 3) {
			novoTextView.setText("  ");
			novoTextView.setTextColor(Color.YELLOW);
		}
		// Appended after any prefix set above, so the spaces come first.
		novoTextView.append(valor);
		return novoTextView;
	}

	@Override
	public void onBackPressed() {

		// Only these three origins are handled; any other origin makes the back press do nothing,
		// since super is not called.
		if (origem.equals("placa")) {
			it = new Intent(this, ConsultaVeiculoActivity.class);
			startActivity(it);
			finish();
		}

		if (origem.equals("chassi")) {
			it = new Intent(this, ConsultaVeiculoChassiActivity.class);
			startActivity(it);
			finish();
		}

		if (origem.equals("roubFurt")) {
			it = new Intent(this, InformaRouboActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Runs on the worker thread. Returns false on success, after starting DetalhesVeiculoActivity
	 * with the full record and origin and finishing this screen; returns true when the result has
	 * a null plate. Network and URI errors propagate to the caller.
	 */
	public Boolean preencherDetalhesVeiculo()
			throws ClientProtocolException, URISyntaxException, IOException {
		veiculo = new Veiculo();
		ConsultaVeiculo consultaVeiculo = new ConsultaVeiculo();

		consultaVeiculo.setPlc(veiculoPrevio.getPlc());
		consultaVeiculo.setIme(IMEI);
		consultaVeiculo.setPwd("YOUR_PASSWORD");
		// Fixed coordinates are sent with every query.
		consultaVeiculo.setLat(1.1);
		consultaVeiculo.setLon(1.0);
		consultaVeiculo.setTkn("YOUR_TOKEN");

		veiculo = consultarDetalhesVeiculo(consultaVeiculo);

		if (veiculo.getPlc() != null) {

			it = new Intent(RespostaVeiculoActivity.this,
					DetalhesVeiculoActivity.class);
			it.putExtra("veiculo", veiculo);
			it.putExtra("origem", origem);
			startActivity(it);
			finish();
			return false;
		}
		return true;
	}

	public Veiculo consultarDetalhesVeiculo(ConsultaVeiculo consultaVeiculo)
			throws ClientProtocolException, URISyntaxException, IOException {
		final ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();

		Veiculo veiculo = new Veiculo();
		// The timeout passed is the current value plus 3: 7 gives 10 on a first call. If the query
		// throws, the reset below is skipped, so later attempts pass 13 and then 16 until the
		// IOException handler sets 7 again.
		tempoConsulta = tempoConsulta + 3;
		veiculo = consultaVeiculoCondutor.consultarDetalhesVeiculo(
				consultaVeiculo, tempoConsulta);

		tempoConsulta = 7;

		return veiculo;
	}

	public void setarMensagemDeErro() {
		// Shows the preview's message in upper case; a null message throws NullPointerException
		// here, which the callers treat as a reason to retry.
		tv_titulo.setText(veiculoPrevio.getMsg().toUpperCase());
		tv_titulo.setVisibility(View.VISIBLE);
	}

	/**
	 * Non-cancelable alert whose OK button only closes it.
	 */
	public void popUpSemConexao() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder
				.setMessage("APARELHO SEM CONEXÃO COM A INTERNET!")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

}
