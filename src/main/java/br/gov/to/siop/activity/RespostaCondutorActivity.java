/*
 * Shows a driver record taken from the Intent extra "condutor" as a vertical list of bold label
 * rows, each followed by an indented value row. onResume rebuilds that list each time the screen
 * comes forward. When the record has no CPF, only the returned message is shown and the scroll
 * area is hidden. The status flag selects the banner text and colour, and whether the licence
 * validity is drawn in red. The back button and the system back key both open
 * ConsultaCondutorActivity and close this screen.
 */
package br.gov.to.siop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.model.Condutor;

public class RespostaCondutorActivity extends Activity {

	private TextView titulo_label;
	private TextView msg_label;
	private LinearLayout layout_principal;
	private LinearLayout tela_titulo;
	private LinearLayout tela_texto;
	private LinearLayout tela_botao;
	private ScrollView scroll_tela;
	private Button btn_voltarResposta;
	private String param;

	/**
	 * Set to 0 in onCreate and passed to setId for each generated TextView.
	 */
	private int contadorID;
	/**
	 * Replaced in onResume by the record from the Intent, so the empty instance made in onCreate
	 * is never displayed.
	 */
	private Condutor condutor;
	private String IMEI;
	private LinearLayout.LayoutParams leftMarginParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resposta_condutor);

		contadorID = 0;

		condutor = new Condutor();

		layout_principal = (LinearLayout) findViewById(R.id.layout_principal);
		tela_titulo = (LinearLayout) findViewById(R.id.layout_titulo);
		scroll_tela = (ScrollView) findViewById(R.id.scroll_tela1);
		tela_texto = (LinearLayout) findViewById(R.id.layout_texto);

		// getDeviceId needs READ_PHONE_STATE, one of the permissions PermissionsActivity requests
		// before the main screen opens.
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		IMEI = telephonyManager.getDeviceId();

		param = getIntent().getStringExtra("cpf");

		leftMarginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftMarginParams.topMargin = 20;
		leftMarginParams.gravity = Gravity.CENTER;

		msg_label = (TextView) findViewById(R.id.label_nome);

		btn_voltarResposta = (Button) findViewById(R.id.voltar_respostaC1);

		btn_voltarResposta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RespostaCondutorActivity.this, ConsultaCondutorActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume can run several times for one activity, so the old rows are cleared first;
		// without this every field would appear again below the previous copy.
		tela_texto.removeAllViews();

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_botao);

		condutor = (Condutor) getIntent().getSerializableExtra("condutor");

		// A null CPF means no driver data came back, so only the message banner is filled.
		if (condutor.getCpf() == null) {

			leftMarginParams.topMargin = 10;

			if (condutor.getMsgRetorno() != null) {
				msg_label.setText(condutor.getMsgRetorno());
				msg_label.setBackgroundColor(Color.RED);
			}

			// Status -1 puts the returned message in the banner again; the red background is set
			// only when that message is not null.
			if (condutor.getFlagStatus() == -1) {
				msg_label.setText(condutor.getMsgRetorno());
			}

			scroll_tela.setVisibility(ScrollView.GONE);

		} else {

			// Status 0 gives a blue regular banner and 1 a red expired-licence banner; other
			// values leave the banner text from the layout.
			mensagemTitulo(condutor.getFlagStatus()); // mensagem no TITULO

			tela_texto.addView(addTextView("Nome", 1));
			tela_texto.addView(addTextView(condutor.getNome(), 0));
			tela_texto.addView(addTextView("RG", 1));
			tela_texto.addView(addTextView(condutor.getRg(), 0));
			tela_texto.addView(addTextView("CPF", 1));
			tela_texto.addView(addTextView(condutor.getCpf(), 0));
			tela_texto.addView(addTextView("Data de Nascimento", 1));
			tela_texto.addView(addTextView(condutor.getDataNascimento(), 0));
			tela_texto.addView(addTextView("Nome da Mãe", 1));
			tela_texto.addView(addTextView(condutor.getNomeMae(), 0));
			tela_texto.addView(addTextView("Sexo", 1));
			// Any value other than "M" is shown as "Masculino" only for "M" and "Feminino"
			// otherwise.
			tela_texto.addView(addTextView((condutor.getSexo().equals("M") ? "Masculino" : "Feminino"), 0));
			tela_texto.addView(addTextView("Naturalidade - UF", 1));
			tela_texto.addView(addTextView(condutor.getMunicipioNascimento() + " - " + condutor.getUfNascimento(), 0));
			tela_texto.addView(addTextView("Número da CNH / UF", 1));
			tela_texto.addView(addTextView(condutor.getNumeroCNH() + " / " + condutor.getUfHabilitacaoAtual(), 0));

			// Style 2 draws the validity value in red when status is 1.
			if (condutor.getFlagStatus().equals(1)) {

				tela_texto.addView(addTextView("Validade da CNH", 1));
				tela_texto.addView(addTextView(condutor.getValidadeCNH(), 2));

			} else {
				tela_texto.addView(addTextView("Validade da CNH", 1));
				tela_texto.addView(addTextView(condutor.getValidadeCNH(), 0));
			}

			tela_texto.addView(addTextView("Categoria", 1));
			tela_texto.addView(addTextView(condutor.getCategoria(), 0));
			tela_texto.addView(addTextView("Logradouro / nº da casa", 1));
			tela_texto.addView(addTextView(
					condutor.getLogradouroEndereco() + " / " + condutor.getNumeroCasaEndereco(), 0));
			tela_texto.addView(addTextView("Complemento / Bairro", 1));
			// A null complement is shown as "---" so the row does not read "null / Bairro".
			tela_texto.addView(addTextView(
					(condutor.getComplementoEndereco() != null ? condutor.getComplementoEndereco()
							: "---") + " / " + condutor.getBairroEndereco(),
					0));
			tela_texto.addView(addTextView("Município", 1));
			tela_texto.addView(addTextView(condutor.getMunicipioEndereco(), 0));
			tela_texto.addView(addTextView("CEP", 1));
			tela_texto.addView(addTextView(condutor.getCepEndereco(), 0));
			tela_texto.addView(addTextView("Observações", 1));

			// This test and the next are complements, so exactly one observations row is added:
			// "---" for "" or a single space, the text itself otherwise.
			if (condutor.getObservacoes().equals(" ") || condutor.getObservacoes().equals("")) {
				tela_texto.addView(addTextView("---", 0));
			}

			if (!condutor.getObservacoes().equals(" ") && !condutor.getObservacoes().equals("")) {
				tela_texto.addView(addTextView(condutor.getObservacoes(), 0));
			}

			tela_texto.addView(addTextView("Pontos", 1));
			tela_texto.addView(addTextView(condutor.getPontos(), 0));

		}
	}

	/**
	 * statusNegrito 1 makes a bold heading with no indent; 0 and 2 start the text with two spaces
	 * before appending the value, and 2 also colours it red. Example: ("ABC", 2) gives red "
	 * ABC"; ("CPF", 1) gives bold "CPF".
	 */
	@SuppressLint("NewApi")
	public TextView addTextView(String valor, int statusNegrito) {

		TextView novoTextView = new TextView(this);
		novoTextView.setId(contadorID);
		novoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		novoTextView.setTextSize(18);

		if (statusNegrito == 1) {
			novoTextView.setTypeface(null, Typeface.BOLD);
		} else {
			novoTextView.setText("  ");
		}
		if (statusNegrito == 2) {
			novoTextView.setTextColor(Color.RED);
		}

		novoTextView.append(valor);

		return novoTextView;
	}


	/**
	 * Compares by unboxing the Integer, so only 0 and 1 change the banner.
	 */
	public void mensagemTitulo(Integer flagStatus) {
		if (flagStatus == 0) {
			msg_label.setText("CONDUTOR REGULAR");
			msg_label.setBackgroundColor(Color.BLUE);
		}

		if (flagStatus == 1) {
			msg_label.setText("CONDUTOR IRREGULAR - CNH VENCIDA");
			msg_label.setBackgroundColor(Color.RED);
		}

	}

	/**
	 * Opens a new query screen and finishes this one instead of returning to whatever is on the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent it = new Intent(this, ConsultaCondutorActivity.class);
		startActivity(it);
		finish();
	}
}
