/*
 * Shows the full record of one vehicle received from the previous screen, building the screen at
 * runtime out of label and value text views. onCreate binds the layout containers and reads the
 * vehicle and the origin screen from the intent extras. It then calls preencherDetalhesVeiculo,
 * which sets the colored status banner through preencheTituloVeiculo and then either fills the
 * scrolling area or shows an error line when there is no plate. Every row comes from addTextView,
 * whose style code picks bold, red, yellow or a link that opens the driver lookup for the owner's
 * CPF. The origin extra decides which search screen the back button returns to.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.model.Veiculo;
import br.gov.to.siop.model.VeiculoPrevio;
import br.gov.to.siop.util.Util;

public class DetalhesVeiculoActivity extends Activity {
	
	/**
	 * Holds the launching intent, and is later reused by onBackPressed for the intent that opens
	 * the search screen.
	 */
	private Intent it;
	private ScrollView scroll_tela;
	private LinearLayout layout_principal, tela_titulo, tela_texto, tela_botao;
	private Button btn_voltarResposta;
	private TextView tv_titulo;
	private Veiculo veiculo;
	private VeiculoPrevio veiculoPrevio;
	private String param, IMEI, origem;
	private int tempoConsulta = 4;
	private TextView novoTextView;
	/**
	 * Id given to each generated view; reset to 0 in onCreate and incremented once per addTextView
	 * call, so ids run 0, 1, 2 and on in creation order.
	 */
	private int contadorID;
	/**
	 * Built only on the error path, carrying a 10-pixel top margin for the error line.
	 */
	private LinearLayout.LayoutParams leftMarginParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalhes_veiculo);
		contadorID = 0;
		veiculo = new Veiculo();
		layout_principal = (LinearLayout) findViewById(R.id.layout_principalD);
		tela_titulo = (LinearLayout) findViewById(R.id.layout_tituloVeiculoD);
		scroll_tela = (ScrollView) findViewById(R.id.scroll_telavD);
		tela_texto = (LinearLayout) findViewById(R.id.layout_textovD);
		tela_botao = (LinearLayout) findViewById(R.id.layout_botaovD);
		it = getIntent();
		// The vehicle comes from the "veiculo" extra and replaces the blank instance created
		// above; "origem" is read here so onBackPressed can compare it later.
		veiculo = (Veiculo)it.getSerializableExtra("veiculo");
		origem = (String)it.getSerializableExtra("origem");
		tv_titulo = (TextView) findViewById(R.id.tv_tituloD);		
		// Must run after tv_titulo and the containers are bound, because it writes into them.
		preencherDetalhesVeiculo(veiculo);
		
		btn_voltarResposta = (Button) findViewById(R.id.voltar_respostaVD);
		btn_voltarResposta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to onBackPressed so the button and the system back key lead to the
				// same search screen.
				onBackPressed();
			}	
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds one row for the details screen, chosen by statusNegrito: 1 is a bold label with no
	 * indent, 0 a plain value indented by two spaces, 2 and 3 values indented and colored red or
	 * yellow, and 4 an underlined light-blue link. For example, addTextView("Cor:", 1) gives a
	 * bold "Cor:", while addTextView("PRETO", 2) gives a red "  PRETO". The view is also kept in
	 * novoTextView, and the caller adds it to a container.
	 */
	public TextView addTextView(String valor, int statusNegrito)
    {
		     this.novoTextView = new TextView(this);
		     // Ids come from the shared counter, so each row created since onCreate gets a
		     // different one.
		     novoTextView.setId(contadorID);
		     novoTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		     novoTextView.setTextSize(18);
		     if (statusNegrito == 1)
		     {
		    	novoTextView.setTypeface(null, Typeface.BOLD);
		     }    
		     else
		    	 novoTextView.setText("  ");
		     //Texto Vermelho
		     if (statusNegrito == 2)
		     {
		    	 novoTextView.setText("  ");
		    	 novoTextView.setTextColor(Color.RED); 
		     }
		     //Texto Amarelo
		     if (statusNegrito == 3)
		     {
		    	 novoTextView.setText("  ");
		    	 novoTextView.setTextColor(Color.YELLOW); 
		     }		     
		     // For style 4 this appended text is discarded by the setText below, which uses &nbsp;
		     // as its indent instead.
		     novoTextView.append(valor);	
		     //Texto CPF Proprietario
		     if (statusNegrito == 4)
		     {
		    	 // The markup shows the owner's name bold, underlined and light blue, with a
		    	 // non-breaking space as its indent.
		    	 novoTextView.setText(Html.fromHtml("<font color='#66CCFF'><b>&nbsp;<u>" + valor + "</u></b></font>"));  
		    	 novoTextView.setClickable(true);			    	
			    
			    // Tapping the name highlights it, opens the driver lookup with the vehicle's CPF
			    // under "cpfProp" and finishes this screen; the CPF is read from the veiculo field
			    // at tap time.
			    novoTextView.setOnClickListener(new OnClickListener() {
			        @SuppressWarnings("deprecation")
					@Override
			        public void onClick(View v) {
			        	v.setBackgroundColor(Color.rgb(244, 196, 48));
			        	Intent it = new Intent(DetalhesVeiculoActivity.this, ConsultaCondutorActivity.class);
						it.putExtra("cpfProp", veiculo.getCpp());
						startActivity(it);	
						finish();			        
				}
			    }); 		    	 
		     }
		     contadorID++;
		     return novoTextView;    
    }
	
	@Override
	public void onBackPressed() {
		// Only the exact value "placa" returns to the plate search; any other origem goes to the
		// chassis search. The search screen is started anew and this one finished, instead of
		// falling back to the previous activity.
		if (origem.equals("placa"))
		{
		    it = new Intent(this, ConsultaVeiculoActivity.class);
		    startActivity(it);
		    finish();
		}
		else //Origem foi pelo Chassi
		{
		    it = new Intent(this, ConsultaVeiculoChassiActivity.class);
		    startActivity(it);
		    finish();
		}
	}	
	
	/**
	 * Sets the banner first, then either shows an error or adds label and value pairs to
	 * tela_texto in the fixed order below.
	 */
	public void preencherDetalhesVeiculo(Veiculo veiculo)
	{
        preencheTituloVeiculo(veiculo);

        //Se nao tiver uma placa é sinal que houve erro na captacao de dados
        if (veiculo.getPlc()==null)
        {
        	// A null plate is taken as a failed fetch: the error text goes into the title area and
        	// the scroll view holding the details is hidden, so no fields are listed.
        	leftMarginParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftMarginParams.topMargin = 10;            
            tela_titulo.addView(addTextView("ERRO AO BUSCAR DETALHES DO VEÍCULO - TENTE NOVAMENTE", 1), leftMarginParams);
            scroll_tela.setVisibility(View.GONE);
        }
        else
        {           
                // The first two rows are inserted at indexes 0 and 1 so Marca leads the list;
                // every later call appends to the end in the order written here.
                tela_texto.addView(addTextView("Marca:", 1), 0);
                tela_texto.addView(addTextView(veiculo.getMrc(), 0), 1);

                tela_texto.addView(addTextView("Cor:", 1));
                tela_texto.addView(addTextView(veiculo.getCor(), 0));

                tela_texto.addView(addTextView("Placa / UF:", 1));
                tela_texto.addView(addTextView(veiculo.getPlc() + " / " + veiculo.getPuf(), 0));

                tela_texto.addView(addTextView("Chassi:", 1));
                tela_texto.addView(addTextView(veiculo.getChs(), 0));

                tela_texto.addView(addTextView("Renavam:", 1));
                tela_texto.addView(addTextView(veiculo.getRnv(), 0));

                tela_texto.addView(addTextView("Nome do Proprietário:", 1));
                // The owner's name becomes a tappable link only when a CPF exists, because the
                // link passes that CPF to the driver lookup.
                if (veiculo.getCpp()!=null)
                    tela_texto.addView(addTextView(veiculo.getPrt(), 4));
                else
                    tela_texto.addView(addTextView(veiculo.getPrt(), 0));

                tela_texto.addView(addTextView("Tipo de Veiculo:", 1));
                tela_texto.addView(addTextView(veiculo.getTip(), 0));

                tela_texto.addView(addTextView("Espécie / Categoria:", 1));
                tela_texto.addView(addTextView(veiculo.getEpc()+" / "+veiculo.getCat(), 0));

                tela_texto.addView(addTextView("Ano Fabricação / Ano Modelo:", 1));
                tela_texto.addView(addTextView(veiculo.getFab()+" / "+veiculo.getMod(), 0));

                tela_texto.addView(addTextView("Local do Emplacamento:", 1));
                tela_texto.addView(addTextView(veiculo.getNle(), 0));

                // Plates from TO label the date as a due date and other states as a last update
                // date; the same getDua value follows either label.
                if (veiculo.getPuf().equals("TO"))
                    tela_texto.addView(addTextView("Data de Vencimento:", 1));
                else
                    tela_texto.addView(addTextView("Data da Última Atualização:", 1));
                // A null date shows "---"; the two checks are mutually exclusive, so exactly one
                // value row is added.
                if (veiculo.getDua()==null)
                    tela_texto.addView(addTextView("---", 0));
                if (veiculo.getDua()!=null)
                    tela_texto.addView(addTextView(veiculo.getDua(), 0));

                // The restriction pair, in yellow, is added only when the text is neither a single
                // space nor empty.
                if ( (!veiculo.getRes().equals(" ")) && (!veiculo.getRes().equals("")) )
                {
                    tela_texto.addView(addTextView("Restrição:", 1));
                    tela_texto.addView(addTextView(veiculo.getRes(), 3));
                }

                // Roubo ou Furto DETRAN-TO
                if (veiculo.getRft() == 1)
                {
                    // Codes 1 and 2 give the same red row, and only the banner set in
                    // preencheTituloVeiculo tells their source apart; code 3 gives a yellow row,
                    // and any other code adds no Impedimento pair.
                    tela_texto.addView(addTextView("Impedimento:", 1));
                    tela_texto.addView(addTextView("ROUBO OU FURTO", 2));
                }

                // Roubo ou Furto SIOP
                if (veiculo.getRft() == 2)
                {
                    tela_texto.addView(addTextView("Impedimento:", 1));
                    tela_texto.addView(addTextView("ROUBO OU FURTO", 2));
                }

                // Suspeita de Roubo ou Furto SIOP
                if (veiculo.getRft() == 3)
                {
                    tela_texto.addView(addTextView("Impedimento:", 1));
                    tela_texto.addView(addTextView("SUSPEITO DE ROUBO OU FURTO", 3));
                }

                //Detalhes Debitos

                tela_texto.addView(addTextView("Débito de Licenciamento:", 1));
                // Each debt amount is red when nonzero and plain when zero; for example, getTdl()
                // of 150.0 gives a red "R$ " followed by the value as formatted by
                // Util.formatarDoubleEmMoeda.
                if (veiculo.getTdl() != 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdl()), 2));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdl()), 0));

                tela_texto.addView(addTextView("Débito de IPVA:", 1));
                if (veiculo.getTdi() != 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdi()), 2));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdi()), 0));

                tela_texto.addView(addTextView("Débito de DPVAT:", 1));
                if (veiculo.getTdd() != 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdd()), 2));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdd()), 0));

                tela_texto.addView(addTextView("Débito de Multas:", 1));
                if (veiculo.getTdm() != 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdm()), 2));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdm()), 0));

                tela_texto.addView(addTextView("Débito de Outros:", 1));
                if (veiculo.getTdo() != 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdo()), 2));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(veiculo.getTdo()), 0));

                // Soma Debitos
                double totalDebitos = (veiculo.getDbt() + veiculo.getTdm() + veiculo.getTdo());

                // The total is getDbt plus getTdm plus getTdo: getDbt 100, getTdm 50 and getTdo 0
                // give 150, shown in red, while a total of exactly 0 is shown plain.
                tela_texto.addView(addTextView("Total de Débitos:", 1));
                if (totalDebitos == 0)
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(totalDebitos), 0));
                else
                    tela_texto.addView(addTextView("R$ "+Util.formatarDoubleEmMoeda(totalDebitos), 2));
           }
        }
	
	/**
	 * Sets the banner text and colors from getFst first (0 regular in blue, 1 and 3 debts in red,
	 * 2 and 4 restriction in yellow, 5 other state in gray), then from getRft. The checks run in
	 * sequence and each match overwrites the earlier one, so a theft code wins over any fst code:
	 * fst 0 with rft 3 ends yellow with the suspect text. If no case matches, the banner keeps
	 * what the layout gave it.
	 */
	public void preencheTituloVeiculo(Veiculo veiculo)
    {
        // Débitos restritivos
        if (veiculo.getFst()==1)
        {
            tv_titulo.setText("VEÍCULO COM DÉBITOS RESTRITIVOS");
            tv_titulo.setBackgroundColor(Color.RED);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Débitos e restrição
        if (veiculo.getFst()==3)
        {
            tv_titulo.setText("VEÍCULO COM DÉBITOS E RESTRIÇÃO");
            tv_titulo.setBackgroundColor(Color.RED);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Restrição
        if (veiculo.getFst()==2)
        {
            tv_titulo.setText("VEÍCULO COM RESTRIÇÃO");
            tv_titulo.setBackgroundColor(Color.YELLOW);
            tv_titulo.setTextColor(Color.BLACK);
        }

        // Regular
        if (veiculo.getFst()==0)
        {
            tv_titulo.setText("VEÍCULO REGULAR");
            tv_titulo.setBackgroundColor(Color.BLUE);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Outro estado, sem restrição
        if (veiculo.getFst()==5)
        {
            tv_titulo.setText("VEÍCULO DE OUTRO ESTADO - SEM RESTRIÇÃO");
            tv_titulo.setBackgroundColor(Color.GRAY);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Outro estado, com restrição
        if (veiculo.getFst()==4)
        {
            tv_titulo.setText("VEÍCULO DE OUTRO ESTADO - COM RESTRIÇÃO");
            tv_titulo.setBackgroundColor(Color.YELLOW);
            tv_titulo.setTextColor(Color.BLACK);
        }

        // Veiculo Roubado ou Furtado DETRAN-TO
        if (veiculo.getRft() == 1)
        {
            tv_titulo.setText("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA DETRAN");
            tv_titulo.setBackgroundColor(Color.RED);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Veiculo Roubado ou Furtado SIOP
        if (veiculo.getRft() == 2)
        {
            tv_titulo.setText("VEÍCULO ROUBADO OU FURTADO - INFORMADO VIA SIOP");
            tv_titulo.setBackgroundColor(Color.RED);
            tv_titulo.setTextColor(Color.WHITE);
        }

        // Suspeita de Roubo ou Furto SIOP
        if (veiculo.getRft() == 3)
        {
            tv_titulo.setText("VEÍCULO SUSPEITO DE ROUBO OU FURTO - INFORMADO VIA SIOP");
            tv_titulo.setBackgroundColor(Color.YELLOW);
            tv_titulo.setTextColor(Color.BLACK);
        }

    }
	
	
}
