/*
 * Builds a credits screen by creating TextViews at runtime and appending them, in call order, to a
 * LinearLayout taken from the layout resource. Headings are bold and the entries under them are
 * indented by two leading spaces. Both the on-screen back button and the system back key go
 * through voltarTelaOrigem, which opens MenuConfigActivity and finishes this activity instead of
 * popping the back stack.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.to.siop.argus.R;

/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
 * 
 * Activity para exibir os créditos e descrição da equipe que desenvolveu a aplicação
 
 */

public class CreditosActivity extends Activity {
	
	//Layout----------------------------------------------!
    
	private LinearLayout tela_texto_equipe;        			  //Layout da Tela dos textos 
    private LinearLayout layout_principal;
	private LinearLayout tela_titulo;
	private LinearLayout tela_diretoria;
    //--------------------------------------------------!
		
	//Botões----------------------------!	
	private Button btn_voltarCreditos; //Botão para voltar a tela anterior 
	//----------------------------------!
	
	//Atributos --------------------------!	
	private int contadorID;           //Usado para adicionar objeto TextView no layout 
    //------------------------------------!
	
	
	String telaRetorno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditos);


		
		//Seta os Layouts------------------------------------------------------!
		layout_principal = (LinearLayout)findViewById(R.id.layout_principal_Creditos);
		tela_titulo = (LinearLayout)findViewById(R.id.layout_tituloCreditos); 
		tela_texto_equipe = (LinearLayout)findViewById(R.id.layout_texto_equipe);
		//---------------------------------------------------!
		tela_texto_equipe.addView(addTextView("\nDIRETORIA DO SIOP\n", 1));
		// Each heading line uses style 1 and the entry beneath it uses style 2, so the order of
		// these addView calls is the order shown on screen.
		tela_texto_equipe.addView(addTextView("Diretor", 1));
		tela_texto_equipe.addView(addTextView("Tenente Coronel QOPM Carlos Mendes Araújo", 2));
		tela_texto_equipe.addView(addTextView("Sub Diretor", 1));
		tela_texto_equipe.addView(addTextView("Dr. Henrique Barbosa Lopes (Delegado de Polícia)", 2));
		tela_texto_equipe.addView(addTextView("\n\nEQUIPE TÉCNICA DE TI\n", 1));
		tela_texto_equipe.addView(addTextView("Coordenador do Projeto", 1));
		tela_texto_equipe.addView(addTextView("Marcos Vieira Rocha", 2));
	
		
		tela_texto_equipe.addView(addTextView("Analista de Usabilidade e Designer Gráfico", 1));
		tela_texto_equipe.addView(addTextView("Fernando Teixeira Gomes", 2));
	
		tela_texto_equipe.addView(addTextView("Analista de Sistemas (Mobile)", 1));
		tela_texto_equipe.addView(addTextView("Rafael Moreira Costa", 2));
	
		tela_texto_equipe.addView(addTextView("Analista de Sistemas (Web)", 1));
		tela_texto_equipe.addView(addTextView("Gustavo Pinto Almeida\n", 2));
		
		//Evento Botão Voltar para a activity MenuConfig------------------------------------------!
		btn_voltarCreditos = (Button) findViewById(R.id.voltar_creditos);						
		btn_voltarCreditos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voltarTelaOrigem();
			}
		});
		//-----------------------------------------------------------!
		
	}//-------------------Fim do onCAreate----------------!
	
	
	/**
	 * Creates an unattached view sized to wrap its text. statusNegrito 1 makes it bold, 2 indents
	 * it, and any other value gives plain, unindented text. For example, "Diretor" with 1 shows as
	 * bold "Diretor", and a value passed with 2 shows as "  " followed by the value.
	 */
	public TextView addTextView(String valor, int statusNegrito){
        TextView novoTextView = new TextView(this);
        novoTextView.setId(contadorID);
        novoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        if(statusNegrito == 1) novoTextView.setTypeface(null, Typeface.BOLD);
        // setText has to run before append. In the other order the two spaces would replace the
        // value instead of coming before it.
        if(statusNegrito == 2) novoTextView.setText("  ");

        novoTextView.append(valor);              
        return novoTextView;
	}//-------------------------!
        
	
	@Override
	public void onBackPressed() {
		// The system back key takes the same route as the on-screen button, so both end on the
		// menu screen.
		voltarTelaOrigem();
	}
	
	
	//Volta a tela Activity MenuConfig
	public void voltarTelaOrigem(){		
			
		// finish() removes this screen from the back stack, so pressing back on the menu does not
		// return here.
		Intent it = new Intent(this, MenuConfigActivity.class);		
		startActivity(it);
		finish();
	}
	
}
