/*
 * Lists recent searches handed over by the calling screen, either plates, chassis numbers or
 * driver CPFs, as one tappable row each, and lets the user clear that history. onCreate picks the
 * mode from whichever of the "veiculo", "veiculoC" or "condutor" extras is present, sets the
 * titles and calls the matching listar method, which adds one row per entry through addTextView.
 * Tapping a row opens the matching search screen with that value and finishes this one. The
 * clear-history menu item opens the database and asks for confirmation through confirmarExclusao,
 * whose buttons run the delete and close the database.
 */
package br.gov.to.siop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.CondutorBD;
import br.gov.to.siop.model.VeiculoBD;
import br.gov.to.siop.util.Util;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExibeHistoricoActivity extends Activity 
{ 
	/**
	 * Entries taken from the intent extras; both start empty so the listar methods add nothing
	 * when their extra is absent.
	 */
	private ArrayList<CondutorBD> listaCPF;
	private ArrayList<VeiculoBD> listaVeiculo;
	/**
	 * Shared by the menu handler and the dialog callbacks: opened in onOptionsItemSelected and
	 * closed by either dialog button; searchPlaca replaces it with its own open, query and close.
	 */
	private DBController dbController;
	private Button botaoVoltar;
	private Intent it;
	private TextView novoTextView;
	private TextView info_usuario, sub_titulo;
	private LinearLayout telaPrincipal;
	/**
	 * Starts at 0 as a field default and increments once per row, giving each row a distinct id.
	 */
	private int contadorID;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	 super.onCreate(savedInstanceState);
    	 setContentView(R.layout.activity_exibe_historico);
    	 it = getIntent();
    	 listaCPF = new ArrayList<CondutorBD>();
    	 listaVeiculo = new ArrayList<VeiculoBD>();
    	 dbController = new DBController(this);
    	 telaPrincipal =  (LinearLayout) findViewById(R.id.linear_all);
    	 info_usuario = (TextView) findViewById(R.id.titulo);
    	 sub_titulo = (TextView) findViewById(R.id.sub_titulo);
    	 botaoVoltar = (Button) findViewById(R.id.voltar_lista);   	
    	 botaoVoltar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				onBackPressed();
			}    		 
    	 });
 
    	 // Each of the three extras is checked on its own, so the mode follows whichever extra the
    	 // caller supplied; the lists are cast unchecked from the Serializable extra.
    	 if (it.getSerializableExtra("veiculo") != null)
    	 {
    		listaVeiculo = (ArrayList<VeiculoBD>) it.getSerializableExtra("veiculo");
    		info_usuario.setText("ÚLTIMOS VEÍCULOS PESQUISADOS");
    		sub_titulo.setText("PARA COPIAR A PLACA PARA A TELA DE CONSULTA CLIQUE SOBRE ELA");
    		listarPlacas();
    	 }
    	 
    	 if (it.getSerializableExtra("veiculoC") != null)
    	 {
    		listaVeiculo = (ArrayList<VeiculoBD>) it.getSerializableExtra("veiculoC");
    		info_usuario.setText("ÚLTIMOS CHASSI'S PESQUISADOS");
    		sub_titulo.setText("PARA COPIAR O CHASSI PARA A TELA DE CONSULTA CLIQUE SOBRE ELE");
    		listarChassi();
    	 }
    	 
    	 if (it.getSerializableExtra("condutor") != null)
    	 {
    		 info_usuario.setText("ÚLTIMOS CONDUTORES PESQUISADOS");
    		 sub_titulo.setText("PARA COPIAR O CPF PARA A TELA DE CONSULTA CLIQUE SOBRE ELE");
    		 listaCPF = (ArrayList<CondutorBD>) it.getSerializableExtra("condutor"); 
    		 listarCPF();
    	 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.exibe_historico, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The type codes passed on are 0 for drivers, 1 for plates and 2 for chassis, checked
		// against the same extras as onCreate.
		if (item.getItemId() == R.id.action_limpar_historico) 
		{
			// The controller is opened here and stays open for the dialog's Yes handler, which
			// calls the delete methods on it; either answer closes it.
			dbController = new DBController(this);
			dbController.open();
			
			//Se existe um CPF de Condutor
			if (it.getSerializableExtra("condutor") != null)
				confirmarExclusao(0);
          
			//Se existe um veiculo
			if (it.getSerializableExtra("veiculo") != null)
				confirmarExclusao(1);
			
			//Se existe um Chassi
			if (it.getSerializableExtra("veiculoC") != null)
				confirmarExclusao(2);	
		}
		// The superclass result is returned even after the clear item has been handled.
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Plates use row style 1, chassis style 3 and CPFs style 2; each row shows the stored value
	 * with its consultation date.
	 */
	public void listarPlacas()
	{
		for (int x = 0; x < listaVeiculo.size(); x++)
		{	
					telaPrincipal.addView(addTextView(listaVeiculo.get(x).getParam(), listaVeiculo.get(x).getDataConsulta(), 1));
		}
	}
	
	public void listarChassi()
	{
		for (int x = 0; x < listaVeiculo.size(); x++)
		{	
					telaPrincipal.addView(addTextView(listaVeiculo.get(x).getParam(), listaVeiculo.get(x).getDataConsulta(), 3));
		}
	}	
	
	public void listarCPF()
	{		
		for (int x = 0; x < listaCPF.size(); x++)
		{	
					telaPrincipal.addView(addTextView(listaCPF.get(x).getCpf(), listaCPF.get(x).getDataConsulta(), 2));
		}
	}	
	
	@Override
	public void onBackPressed() 
	{
		// Both vehicle modes return to ConsultaVeiculoActivity and the driver mode to
		// ConsultaCondutorActivity. With none of the extras present, the key does nothing, because
		// the superclass method is not called; the local it shadows the field.
		if (it.getSerializableExtra("veiculo") != null)
		{
			Intent it = new Intent(this, ConsultaVeiculoActivity.class);
			startActivity(it);
			finish();		
		}
		
		if (it.getSerializableExtra("veiculoC") != null)
		{
			Intent it = new Intent(this, ConsultaVeiculoActivity.class);
			startActivity(it);
			finish();		
		}		
		
		if (it.getSerializableExtra("condutor") != null)
		{
			Intent it = new Intent(this, ConsultaCondutorActivity.class);
			startActivity(it);
			finish();		
		}
	}
	
	/**
	 * Builds one history row: style 1 for a plate, 2 for a CPF and 3 for a chassis, each showing
	 * the value large and bold in white with the date below in dark gold. valor is final because
	 * the click listeners capture it. Any other style value gets only the gray background and
	 * full-width params, with no text or listener.
	 */
	public TextView addTextView(final String valor, String dataConsulta, int statusNegrito)
    {
		     this.novoTextView = new TextView(this);
		     novoTextView.setId(contadorID);
		     novoTextView.setBackgroundColor(Color.rgb(65, 65, 65));
		     // llp adds a 10-pixel bottom gap between rows; styles 1 to 3 apply it in place of the
		     // margin-free params set next.
		     LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		     llp.setMargins(0, 0, 0, 10);		     
		     novoTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		     if (statusNegrito == 1)
		     {
		    	 novoTextView.setText(Html.fromHtml("<font color='white'><big><big><b>&nbsp;"+valor+"</b></big></big></font><br/>"+"  <font color='#CC9900'>&nbsp;&nbsp;"+dataConsulta));
		    	 novoTextView.setLayoutParams(llp);
		    	 novoTextView.setOnClickListener(new OnClickListener() {
				        @SuppressWarnings("deprecation")
						@Override
				        public void onClick(View v) {
				        	v.setBackgroundColor(Color.rgb(255, 191, 0));
				        	Intent it = new Intent(ExibeHistoricoActivity.this, ConsultaVeiculoActivity.class);
				        	// The plate is passed under "placa" after going through
				        	// Util.placaSemFormato.
				        	it.putExtra("placa", Util.placaSemFormato(valor));
				        	startActivity(it);	
							finish();			        
						}
					}); 
		     }    
		     if (statusNegrito == 2)
		     {
		    	 novoTextView.setText(Html.fromHtml("<font color='white'><big><big><b>&nbsp;"+valor+"</b></big></big></font><br/>"+"  <font color='#CC9900'>&nbsp;&nbsp;"+dataConsulta));
		    	 novoTextView.setLayoutParams(llp);		    	 
		    	 novoTextView.setOnClickListener(new OnClickListener() {
				        @SuppressWarnings("deprecation")
						@Override
				        public void onClick(View v) {
				        	v.setBackgroundColor(Color.rgb(255, 191, 0));
				        	Intent it = new Intent(ExibeHistoricoActivity.this, ConsultaCondutorActivity.class);
				        	// The CPF is passed under "cpf" after going through
				        	// Util.cpfSemFormatacao.
				        	it.putExtra("cpf", Util.cpfSemFormatacao(valor));
				        	startActivity(it);	
							finish();			        
						}
					}); 
		     }
		     if (statusNegrito == 3)
		     {
		    	 novoTextView.setText(Html.fromHtml("<font color='white'><big><big><b>&nbsp;"+valor+"</b></big></big></font><br/>"+"  <font color='#CC9900'>&nbsp;&nbsp;"+dataConsulta));
		    	 novoTextView.setLayoutParams(llp);		    	 
		    	 novoTextView.setOnClickListener(new OnClickListener() {
				        @SuppressWarnings("deprecation")
						@Override
				        public void onClick(View v) {
				        	v.setBackgroundColor(Color.rgb(255, 191, 0));
				        	Intent it = new Intent(ExibeHistoricoActivity.this, ConsultaVeiculoActivity.class);
				        	// The chassis is passed as stored, with "historico" set to 1 alongside
				        	// it.
				        	it.putExtra("chassi", valor);
				        	it.putExtra("historico", 1);
				        	startActivity(it);	
							finish();			        
						}
					}); 		    	 
		     }
		     contadorID++;
		     return novoTextView;    
    }	
	
	/**
	 * The dialog cannot be cancelled with the back key, so it ends through one of its two buttons,
	 * and each button closes dbController, which the caller must already have opened.
	 */
	public void confirmarExclusao(final int tipo)
	{ 
		 	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExibeHistoricoActivity.this);
		 	alertDialogBuilder.setTitle("ATENÇÃO");		 
		 	alertDialogBuilder.setMessage("Deseja realmente apagar este histórico de consulta?")
		 	        .setCancelable(false) 
		 	        .setPositiveButton("Sim",new DialogInterface.OnClickListener() {
		 	            public void onClick(DialogInterface dialog,int id) {
		 	            	
		 	            	//condutor
		 	            	if(tipo == 0) 
		 	            	{
		 	            		// The toast shows the count returned by the delete call, for
		 	            		// example "3 Registro(s) Apagado(s)!", and then the matching
		 	            		// search screen opens.
		 	            		Toast.makeText(getApplicationContext(), dbController.deleteCPFHistorico()+" Registro(s) Apagado(s)!", Toast.LENGTH_LONG).show();
		 	            		it = new Intent(ExibeHistoricoActivity.this, ConsultaCondutorActivity.class);
		 	            		startActivity(it);
		 	            		finish();
		 	           	 	}
		 	            	
		 	            	//veiculo
			            	if(tipo == 1) 
			 	            {
			 	            	Toast.makeText(getApplicationContext(), dbController.deletePlacaHistorico()+" Registro(s) Apagado(s)!", Toast.LENGTH_LONG).show();
			 	            	it = new Intent(ExibeHistoricoActivity.this, ConsultaVeiculoActivity.class);
			 	            	startActivity(it);
			 	            	finish();
			 	            }	
			            	
			            	//veiculoC
			            	if(tipo == 2) 
			 	            {
			 	            	Toast.makeText(getApplicationContext(), dbController.deleteChassiHistorico()+" Registro(s) Apagado(s)!", Toast.LENGTH_LONG).show();
			 	            	it = new Intent(ExibeHistoricoActivity.this, ConsultaVeiculoChassiActivity.class);
			 	            	startActivity(it);
			 	            	finish();
			 	            }		            	
			            	// finish only requests the activity's end and does not leave this
			            	// method, so the close still runs after every branch.
			            	dbController.close();
		 	            }
		 	        	})			 	         
		 	        .setNegativeButton("Não",new DialogInterface.OnClickListener() {
		 	            public void onClick(DialogInterface dialog,int id) {
		 	                dbController.close();
		 	                dialog.cancel();
		 	            }
		 	        });
		 	
		 		AlertDialog alertDialog = alertDialogBuilder.create();
		 		alertDialog.show();
	} 
	
	/**
	 * Looks up one plate in the database and replaces the whole list with a single style 1 row.
	 * The result must hold at least two elements, the value at index 0 and the date at index 1, or
	 * get throws IndexOutOfBoundsException.
	 */
	public void searchPlaca(String placa)
	{
		ArrayList<String> placaR = new ArrayList<String>();
    	dbController = new DBController(this);
    	dbController.open();
    	placaR = dbController.buscarPlacaConsulta(placa);
    	dbController.close();
    	listaVeiculo.clear();//limpo a coleção antes de add registros
    	telaPrincipal.removeAllViews();//limpo a tela antes de criar outro registro - senão cria infinitamente
		telaPrincipal.addView(addTextView(placaR.get(0), placaR.get(1), 1));
	}
	
}
