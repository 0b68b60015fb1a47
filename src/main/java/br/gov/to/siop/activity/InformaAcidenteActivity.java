/*
 * Collects the plates of vehicles involved in an accident. The user types three letters and four
 * digits, and the add button validates them, appends a bold "LLL - NNNN" row to area_lista and
 * refreshes the vehicle count shown in texto. Tapping a listed row opens a yes/no dialog that
 * removes that row and recounts. The two victim radio buttons are kept mutually exclusive by their
 * own listeners, and the severity spinner is filled from the static gravidade list. Text watchers
 * move focus to the digits after three letters and close the keyboard after four digits.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformaAcidenteActivity extends Activity {

	private EditText letrasPlaca;
	private EditText numerosPlaca;
	private TextView msgUsuario;
	private ListView listview;
	private String placa;
	private boolean placaS;
	private int placaSelecionada;
	private RadioButton opcao_vitimaS;
	private RadioButton opcao_vitimaN;
	private Spinner gravidadelist;
	List<Map<String, String>> placasList;
	/**
	 * Backs the spinner adapter directly, so the three entries added in onCreate are exactly what
	 * the spinner shows.
	 */
	private static final ArrayList<String> gravidade = new ArrayList<String>();
	private LinearLayout layout_lista;
	private Button btn_add;
	private TextView texto;
	private LinearLayout area_lista;
	private int contadorID = 0;
	private SimpleAdapter simpleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informa_acidente);
		placasList = new ArrayList<Map<String, String>>();
		 
		// The list is static, so drop the entries left by an earlier instance
		gravidade.clear();
		gravidade.add("Leve");
		gravidade.add("Média");
		gravidade.add("grave");
		
		texto = (TextView) findViewById(R.id.text);
		
		// Keeps the keyboard open on entry so the plate can be typed at once.
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		msgUsuario = (TextView) findViewById(R.id.msgUsuario);
		msgUsuario.setGravity(Gravity.CENTER);
		// Hidden until a validation fails; each watcher hides it again once its field reaches full
		// length.
		msgUsuario.setVisibility(View.INVISIBLE);

		layout_lista = (LinearLayout) findViewById(R.id.layout_lista);
		// Stays hidden until the first plate is added.
		layout_lista.setVisibility(View.GONE);
		
		gravidadelist = (Spinner) findViewById(R.id.lista_gravidade);
		 
		// Application of the Array to the Spinner
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gravidade);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gravidadelist.setAdapter(adp);

		area_lista = (LinearLayout) findViewById(R.id.area_lista);
		letrasPlaca = (EditText) findViewById(R.id.letrasPlacaA);
		numerosPlaca = (EditText) findViewById(R.id.num_placaA);
		opcao_vitimaS = (RadioButton) findViewById(R.id.rd_vtSim);
		opcao_vitimaS.setChecked(false);
		opcao_vitimaN = (RadioButton) findViewById(R.id.rd_vtNao);
		// "No" is the default victim answer.
		opcao_vitimaN.setChecked(true);
		
		
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a complete 3-letter, 4-digit plate gets past this check;
				// validarConsultaPlaca also sets placa, which carregarLista reads, so the
				// validation must run first.
				if (validarConsultaPlaca()) {
					carregarLista();
					atualizarQtdPlacas();
					layout_lista.setVisibility(View.VISIBLE);
					if (opcao_vitimaS.isChecked()) {
						Toast.makeText(getApplicationContext(), "Selected Vítima: SIM", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "Selected Vítima: NÃO", Toast.LENGTH_LONG).show();
					}
				}
			}

		});	
		
		// When its own button becomes checked, each listener unchecks the other one; that change
		// fires the other listener with its button unchecked, so the if there does nothing and no
		// loop follows.
		opcao_vitimaS.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (opcao_vitimaS.isChecked()) {
					opcao_vitimaS.setChecked(true);
					opcao_vitimaN.setChecked(false);
				}
			}
		});
		
		opcao_vitimaN.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (opcao_vitimaN.isChecked()) {
					opcao_vitimaN.setChecked(true);
					opcao_vitimaS.setChecked(false);
				}
			}
		});			

		letrasPlaca.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {				
				// Exactly three letters moves focus to the digits field; any other length leaves
				// focus where it is.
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
				// At four digits the plate is complete, so the keyboard is closed.
				if (numerosPlaca.length() == 4) {
					msgUsuario.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(numerosPlaca.getWindowToken(),0);
				}
			}
		});
					
	}

	/********************* Validar Placa *****************************************/
	private boolean validarConsultaPlaca() {
		// A local that shadows the placaS field; the field itself is left untouched here.
		boolean placaS = false;
		// Letters are checked before digits, so with both fields wrong only the letters message
		// shows. On success placa becomes, for example, "ABC - 1234".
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
			placa = letrasPlaca.getText() + " - " + numerosPlaca.getText();
		}
		return placaS;
	}
	
///////////////////////////////////////menu contextual/////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.informa_acidente, menu);
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The Deletar item of this menu leads to excluirPlaca for the entry at placaSelecionada.
		getMenuInflater().inflate(R.menu.menu_contexto, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case R.id.menu_Deletar:
			excluirPlaca(placaSelecionada);
			break;
		} 
		
		return super.onContextItemSelected(item);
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
	
	/**
	 * Builds one row for area_lista. A procedimento of 1 gives bold text that opens the removal
	 * dialog when tapped, 2 gives red text with no text set, and any other value gives only the
	 * 18sp size and wrap-content layout.
	 */
	public TextView addTextView(String valor, int procedimento) {
		final TextView novoTextView = new TextView(this);
		novoTextView.setId(contadorID);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		novoTextView.setLayoutParams(params);
		novoTextView.setTextSize(18);

		if (procedimento == 1) {
			novoTextView.setTypeface(null, Typeface.BOLD);
			novoTextView.setText(valor);
			novoTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removerPlaca(novoTextView);
				}
			});
		}

		if (procedimento == 2) {
			novoTextView.setTextColor(Color.RED);
		}

		return novoTextView;
	}
	
	@Override
	public void onBackPressed() {
		// Back explicitly starts MainActivity and finishes this screen, so the plates listed here
		// are not kept.
		Intent it = new Intent(InformaAcidenteActivity.this, MainActivity.class);
		startActivity(it);
		finish();
	}
	
	public void confirmarExclusao() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				InformaAcidenteActivity.this);

		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder.setMessage("Deseja realmente apagar esta placa?")
				.setCancelable(false)
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								 
							}
						})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public void carregarLista() {
			// Uses the placa string set by the last successful validarConsultaPlaca call.
			area_lista.addView(addTextView(placa, 1));
	}	
	
	/**
	 * Builds a one-entry map from key to name, the shape of each entry in placasList.
	 */
	private HashMap<String, String> createPlaca(String key, String name) {
		HashMap<String, String> placa = new HashMap<String, String>();
		placa.put(key, name);
		return placa;
	}
	
	/**
	 * Removes the entry at placaSelecionada from placasList. It then lays the list area out again
	 * if entries remain, or hides it once the list is empty.
	 */
	public void excluirPlaca(int id_placa) {		
			Toast.makeText(getApplicationContext(), "Placa removida: " + simpleAdapter.getItem(placaSelecionada), Toast.LENGTH_LONG).show();
			placasList.remove(placaSelecionada);
			if (!placasList.isEmpty()) {
				layout_lista.requestLayout();
			} else {
				layout_lista.setVisibility(View.GONE);
			}
			
	}
	
	/**
	 * The dialog does not block, so this returns the placaS field before the user answers; the
	 * removal happens only in the "Sim" handler.
	 */
	public boolean removerPlaca (final TextView tv) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				InformaAcidenteActivity.this);

		alertDialogBuilder.setTitle("ATENÇÃO");
		alertDialogBuilder.setMessage("Deseja realmente apagar esta placa?")
				.setCancelable(false)
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								 // The row is removed before the recount, so the label is exact:
								 // with two rows, one remains and the label reads "1 Veículo(s)
								 // ...".
								 area_lista.removeView(tv);
								 atualizarQtdPlacas();
							}
						})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		return placaS;
	}
	private void atualizarQtdPlacas() {
		// The count is the number of child views in area_lista, so each row added or removed
		// changes it by one.
		texto.setText(area_lista.getChildCount() + " Veículo(s) envolvido(s) no acidente!");
	} 
}
