/*
 * Android screen that looks up a vehicle by plate or by chassis number and opens a result screen
 * with what the lookup returns. The radio buttons set `pesquisa` (0 for plate, 1 for chassis) and
 * swap which input area is visible; intent extras can preselect chassis mode and prefill the
 * fields from a history entry. The search button validates the input and checks connectivity, then
 * `launchRingDialog` runs `prepararParametrosConsulta` on a worker thread. That method builds a
 * `ConsultaVeiculo` request, records the search in the local history through `DBController`, and
 * calls `ConsultaVeiculoCondutor`. The history button lists saved searches of the current mode.
 */
package br.gov.to.siop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.ConsultaVeiculoCondutor;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.ConsultaVeiculo;
import br.gov.to.siop.model.VeiculoBD;
import br.gov.to.siop.model.VeiculoPrevio;
import br.gov.to.siop.util.DetectaConexao;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

@SuppressLint({"ShowToast", "NewApi"})
public class ConsultaVeiculoActivity extends Activity{

    private LinearLayout tela;
    private EditText letrasPlaca, numerosPlaca, chassi;
    private Button btn_pesquisarVeiculo, botaoHistorico;
    // `placa` and `chassi_param` are filled only by the validation methods, and
    // `prepararParametrosConsulta` reads them, so a search must pass validation before it runs.
    private String chassi_param, placa, param;
    private TextView msgUsuario, msgConexao;
    private RadioButton radio_placa, radio_chassi;
    private LinearLayout area_chassi, area_placa;
    // `pesquisa` is 0 for plate mode and 1 for chassis mode. `tempoConsulta` is the time budget
    // passed to the lookup; it is reduced by 3 before each call and reset to 21 afterwards.
    private int pesquisa = 0, tempoConsulta = 21;
    private Intent it;
    private String placaHistorico, chassiHistorico, IMEI;
    private ConsultaVeiculo consultaVeiculo;
    // `veiculoPrevio` holds the last lookup response, and `setarMensagemDeErro` reads its message.
    private VeiculoPrevio veiculoPrevio;
    private DetectaConexao detectaConexao;		
    private DBController dbController;	


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_veiculo);		
        // Keeps the soft keyboard open when the screen appears, so typing can start at once.
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is sent with each request through `setIme`.
        IMEI = mngr.getDeviceId();
        this.veiculoPrevio = new VeiculoPrevio();		
        this.tela = (LinearLayout) findViewById(R.id.linear_all);
        this.letrasPlaca = (EditText) findViewById(R.id.letrasPlaca);
        this.numerosPlaca = (EditText) findViewById(R.id.num_placa);
        this.chassi = (EditText) findViewById(R.id.chassi_campo);
        this.btn_pesquisarVeiculo = (Button) findViewById(R.id.verificarSituacao);		
        this.msgUsuario = (TextView) findViewById(R.id.msgUsuario);
        this.msgUsuario.setGravity(Gravity.CENTER);
        this.msgUsuario.setVisibility(View.INVISIBLE);
        this.area_placa = (LinearLayout) findViewById(R.id.linear_placa);
        this.area_chassi = (LinearLayout) findViewById(R.id.linear_chassi);
        this.area_chassi.setVisibility(View.GONE);
        it = getIntent();
        // The "historico" extra is an Integer; the value 1 opens the screen in chassis mode.
        if (it.getSerializableExtra("historico") != null){
            this.pesquisa = (Integer) it.getSerializableExtra("historico");
        }
        this.radio_placa = (RadioButton) findViewById(R.id.placa);
        this.radio_chassi = (RadioButton) findViewById(R.id.chassi);
        // These checks run before the listeners below are attached, so they set the initial state
        // without firing any listener.
        radio_placa.setChecked(true);
        if (this.pesquisa == 1){
            this.radio_placa.setChecked(false);
            this.area_placa.setVisibility(View.GONE);
            this.area_chassi.setVisibility(View.VISIBLE);
            this.radio_chassi.setChecked(true);
            this.chassi.requestFocus();
        }
        // Each listener unchecks the other button by hand to keep the pair exclusive. Unchecking
        // the other button fires its listener with it unchecked, and the `isChecked` guard turns
        // that into a no-op.
        this.radio_chassi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radio_chassi.isChecked()){
                    radio_placa.setChecked(false);
                    radio_chassi.setChecked(true);
                    pesquisa = 1;
                    area_placa.setVisibility(View.GONE);
                    area_chassi.setVisibility(View.VISIBLE);
                    chassi.requestFocus();
                }
            }
        });

        this.radio_placa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radio_placa.isChecked()){
                    radio_placa.setChecked(true);
                    radio_chassi.setChecked(false);
                    pesquisa = 0;
                    area_placa.setVisibility(View.VISIBLE);
                    area_chassi.setVisibility(View.GONE);
                }			
            }
        });

        if (it.getSerializableExtra("placa") != null){
            this.placaHistorico = (String) it.getSerializableExtra("placa");
            // A plate from history is split into a 3-letter part and a 4-digit part, so it needs
            // at least 7 characters. For example, "ABC1234" becomes "ABC" and "1234", the same
            // shape `validarConsultaPlaca` builds.
            this.letrasPlaca.setText(this.placaHistorico.substring(0, 3));
            this.numerosPlaca.setText(this.placaHistorico.substring(3, 7));
        }

        if (it.getSerializableExtra("chassi") != null){
            this.chassiHistorico = (String) it.getSerializableExtra("chassi");
            this.chassi.setText(this.chassiHistorico);
        }

        detectaConexao = new DetectaConexao(this);
        // A missing connection only raises a warning here; the screen stays usable, and the check
        // is repeated when the search button is pressed.
        if (!DetectaConexao.existeConexao()){		
            popUpSemConexao();			        
        }		

        this.botaoHistorico = (Button) findViewById(R.id.listaPlacas);
        this.botaoHistorico.setBackgroundResource(R.drawable.bhistorico);
        this.botaoHistorico.setOnClickListener(new View.OnClickListener() {			
            @Override
            public void onClick(View v) {
                try {
                    showLista();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        this.btn_pesquisarVeiculo.setBackgroundResource(R.drawable.verificar);
        this.btn_pesquisarVeiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, the validated value is still saved to the history so it can
                // be re-run later from the list, and then the warning is shown.
                if (pesquisa==0){//pesquisa de placa  
                    if (validarConsultaPlaca()){						
                        if (DetectaConexao.existeConexao()){
                            consultarVeiculo();					
                        }else{
                            //salvando a última consulta placa
                            if (placa != null){
                                salvarPlacaPesquisada(placa);
                            }	
                            popUpSemConexao();
                        }
                    }
                }else{//pesquisa de chassi
                    if (validarConsultaChassi()){
                        if (DetectaConexao.existeConexao()){
                            consultarVeiculo();					
                        }else{
                            //salvando a última consulta chassi
                            if (chassi != null){
                                salvarChassiPesquisado(chassi_param);
                            }	
                            popUpSemConexao();
                        }
                    }
                }
            }
        });
        this.letrasPlaca.setGravity(Gravity.CENTER);
        this.numerosPlaca.setGravity(Gravity.CENTER);
        this.letrasPlaca.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {						
                // After the third letter, focus moves to the digits field and any earlier
                // validation message is hidden.
                if (letrasPlaca.length()==3){						
                    numerosPlaca.requestFocus();						
                    msgUsuario.setVisibility(View.INVISIBLE);
                }				
            }

        });
        this.numerosPlaca.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }			

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("qtdNmero", String.valueOf(numerosPlaca.length()));
                // The keyboard is hidden once all four digits are entered.
                if (numerosPlaca.length()==4){						
                    msgUsuario.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(numerosPlaca.getWindowToken(), 0);					
                }
            }
        });

        Button btn_voltarVeiculo = (Button) findViewById(R.id.voltar_veiculo);
        btn_voltarVeiculo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back navigation starts `MainActivity` explicitly and finishes this screen
                // instead of returning to whatever screen opened it.
                it = new Intent(ConsultaVeiculoActivity.this, MainActivity.class);
                startActivity(it);
                finish();		
            }
        });		
        // A system message is fetched and shown every time the screen is created.
        alertaMensagem();
    }

    public void consultarVeiculo(){		
        this.launchRingDialog(0);		
    }

    // Disables the search button and runs the query directly on the calling thread. This path has
    // no progress dialog and no retry.
    public void launchPesquisa() throws ClientProtocolException,URISyntaxException, IOException{
        this.btn_pesquisarVeiculo.setEnabled(false);
        this.msgConexao.setVisibility(View.VISIBLE);
        this.tela.refreshDrawableState();           
        this.prepararParametrosConsulta();
    }	

    public void launchRingDialog(final int tentativa) {
        // `count` is the attempt number shown to the user. The first call passes 0, so it shows
        // attempt 1; each retry passes the previous count. The attempt whose count is 3 is the
        // last one, so at most three attempts run.
        final int count = tentativa+1;
        final Handler handler = new Handler();  		
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por favor, aguarde ...", "Conectando ao SIOP "+"\n\t"+count+"ª Tentativa", true);
        // The dialog cannot be cancelled, so the user cannot dismiss it while a request is
        // running.
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {         
                try {
                    prepararParametrosConsulta();
                } catch (ClientProtocolException e) {                   
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {                  	
                    handler.post(new Runnable() {                       
                        @Override
                        public void run() {                         
                            try {
                                // The handler belongs to the UI thread, so `runOnUiThread` inside
                                // `setarMensagemDeErro` runs at once. If the response has no
                                // message, `toUpperCase` throws here and the catch decides between
                                // a retry and the final error. This is what happens for the
                                // exception thrown when a response has neither a plate nor a
                                // message.
                                setarMensagemDeErro();
                            } catch (Exception e) {                         								
                                if (count>2)
                                { 
                                    // After the last attempt the time budget is restored. A failed
                                    // network call skips the reset in `consultarVeiculo`, so the
                                    // attempts would otherwise pass 18, 15 and then 12.
                                    tempoConsulta = 21;
                                    msgUsuario.setText("PROBLEMAS NA CONEXÃO");                             
                                    msgUsuario.setVisibility(View.VISIBLE);						
                                    Toast toast = Toast.makeText(getApplication(), "Problemas na Conexão - Tente Novamente mais tarde", Toast.LENGTH_SHORT);						
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show(); 
                                } 
                                else{						
                                    launchRingDialog(count);
                                }                                   
                            }                                                   
                        }
                    });                 
                }
                // The dialog is dismissed after every outcome. A retry opens its own new dialog.
                ringProgressDialog.dismiss();               
            }
        }).start();         
    }

    public Boolean prepararParametrosConsulta() throws ClientProtocolException, URISyntaxException, IOException{

        param = new String();
        // A failed attempt must not leave the previous search's result, and its message, in place
        this.veiculoPrevio = new VeiculoPrevio();
        this.it = new Intent(this, RespostaVeiculoActivity.class);
        this.consultaVeiculo = new ConsultaVeiculo();
        this.consultaVeiculo.setIme(IMEI);
        this.consultaVeiculo.setPwd("YOUR_PASSWORD");
        // The request carries fixed coordinates rather than the device's location.
        this.consultaVeiculo.setLat(1.1);
        this.consultaVeiculo.setLon(1.0);
        this.consultaVeiculo.setTkn("YOUR_TOKEN");

        // The search is saved to the history before the network call, so each attempt, retries
        // included, adds a history row. The "origem" extra tells the result screen which field was
        // searched.
        if (pesquisa==0){
            param = placa;
            this.consultaVeiculo.setPlc(param);
            salvarPlacaPesquisada(param);
            it.putExtra("origem", "placa");
        }else {
            param = chassi_param;
            this.consultaVeiculo.setChs(param);
            salvarChassiPesquisado(param);
            it.putExtra("origem", "chassi");
        }

        this.veiculoPrevio = consultarVeiculo(consultaVeiculo);

        // A response without a plate counts as a failed lookup. The screen then shows the message
        // carried in the response instead of opening the result screen; one without a message
        // either is tried again like a failed connection.
        if (this.veiculoPrevio.getPlc() == null){
            if (this.veiculoPrevio.getMsg() == null) throw new IOException("Resposta sem placa e sem mensagem");
            this.setarMensagemDeErro();                                                                                             
            return false;											        	
        }else{
            // Both branches return false, so the return value cannot tell success from failure;
            // `launchRingDialog` and `launchPesquisa` discard it.
            it.putExtra("veiculo", this.veiculoPrevio);
            startActivity(it);		
            return false;
        }
    }

    public VeiculoPrevio consultarVeiculo(ConsultaVeiculo consultaVeiculo) 
            throws ClientProtocolException,URISyntaxException, IOException{

        ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();
        VeiculoPrevio veiculo = new VeiculoPrevio();
        // The budget passed is 21 - 3 = 18 after a reset. The reset on the next line is skipped
        // when the call throws, so the following attempt passes 15.
        tempoConsulta = tempoConsulta - 3;
        veiculo = consultaVeiculoCondutor.consultarVeiculo(consultaVeiculo, tempoConsulta);
        tempoConsulta = 21;

        return veiculo;
    }

    // Only the lengths are checked: exactly 3 letters and exactly 4 digits, joined into one
    // 7-character plate. The kind of each character is not checked. On failure, a message names
    // the field still missing.
    private boolean validarConsultaPlaca(){
        boolean valido = false;
        if (this.letrasPlaca.length()!=3){				
            msgUsuario.setVisibility(View.VISIBLE);		
            msgUsuario.setText("DIGITE AS LETRAS DA PLACA");
            this.letrasPlaca.setFocusableInTouchMode(true);
        }else{
            if (this.numerosPlaca.length() != 4){		
                msgUsuario.setVisibility(View.VISIBLE);
                msgUsuario.setText("DIGITE OS NÚMEROS DA PLACA");
                numerosPlaca.setFocusableInTouchMode(true);
            }else{
                placa = new String();
                placa = ""+letrasPlaca.getText()+numerosPlaca.getText();
                valido = true;
            }
        }
        return valido;
    }

    private boolean validarConsultaChassi(){
        boolean valido = false;
        // Any non-empty chassis text is accepted as it was typed.
        if (this.chassi.length()<1){				
            msgUsuario.setVisibility(View.VISIBLE);		
            msgUsuario.setText("DIGITE O CHASSI");
            this.chassi.setFocusableInTouchMode(true);
        }else{			
            chassi_param = new String();
            chassi_param = String.valueOf(this.chassi.getText());
            valido = true;
        }
        return valido;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {	
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_creditos){
            Intent it = new Intent(ConsultaVeiculoActivity.this,CreditosActivity.class);
            // The "tela" extra tells the credits screen which screen opened it.
            it.putExtra("tela", "ConsultaVeiculo");
            startActivity(it);
        }
        return super.onOptionsItemSelected(item);		
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent(ConsultaVeiculoActivity.this, MainActivity.class);
        startActivity(it);
        finish();   
    }

    public boolean verificaConexao(){
        boolean conectado;		
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connection only when an active network exists, is available and is connected.
        if (conectivtyManager.getActiveNetworkInfo()!=null 
            && conectivtyManager.getActiveNetworkInfo().isAvailable() 
            && conectivtyManager.getActiveNetworkInfo().isConnected()){
            conectado = true;
        } else{
            conectado = false;
        }
        return conectado;
    }

    public void setarMensagemDeErro(){
        // Posts to the UI thread so the method can be called from the search worker thread.
        // `prepararParametrosConsulta` calls it only after checking that the message is not null.
        runOnUiThread(new Runnable() {          
            @Override
            public void run() {
                msgUsuario.setText(veiculoPrevio.getMsg().toUpperCase());
                msgUsuario.setVisibility(View.VISIBLE);
            }
        }); 		
    }

    public void alertaMensagem(){
        ConsultaVeiculoCondutor consultaVeiculoCondutor = new ConsultaVeiculoCondutor();
        String msgString = new String();
        try {
            msgString = consultaVeiculoCondutor.consultarMensagemDoSistema(1);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // `msgString` starts empty, so if the fetch throws, no dialog is shown. Any non-empty text
        // appears in a dialog that cannot be cancelled and closes only with Ok.
        if (msgString.compareTo("")!=0){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Atenção");		         
            alertDialogBuilder
                .setMessage(msgString)		
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {								
                    }
                });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();		
        }
    }

    public void showLista() throws ClientProtocolException,URISyntaxException, IOException{		
        ArrayList<VeiculoBD> list = new ArrayList<VeiculoBD>();
        String msgString = new String();
        dbController = new DBController(getApplicationContext());
        dbController.open();

        // The current mode decides which history is listed. The database is closed before
        // branching, and the list is passed under "veiculo" for plates or "veiculoC" for chassis
        // before this screen finishes.
        if (this.pesquisa ==0){
            list = dbController.buscarPlacas();						
            dbController.close();	
            if (list.isEmpty()){
                Toast.makeText(getApplicationContext(), "Não há registro de pesquisas!", Toast.LENGTH_LONG).show();				
            }else{
                Intent it = new Intent(ConsultaVeiculoActivity.this, ExibeHistoricoActivity.class);
                it.putExtra("veiculo", list);			
                startActivity(it);
                finish();
            }
        }else {
            list = dbController.buscarChassi();				
            dbController.close();
            if (list.isEmpty()){
                Toast.makeText(getApplicationContext(), "Não há registro de pesquisas!", Toast.LENGTH_LONG).show();				
            }
            else {
                Intent it = new Intent(ConsultaVeiculoActivity.this, ExibeHistoricoActivity.class);
                it.putExtra("veiculoC", list);			
                startActivity(it);
                finish();
            }			
        }
    }

    //Salvar as últimas Placas pesquisadas
    public void salvarPlacaPesquisada(String placa){
        this.dbController = new DBController(this);
        VeiculoBD veiculoBD = new VeiculoBD();
        //Obtendo a Data
        Locale locale = new Locale("pt", "BR");
        GregorianCalendar calendario = new GregorianCalendar();
        SimpleDateFormat formatador = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm'h'", locale);

        veiculoBD.setParam(placa);
        veiculoBD.setDataConsulta(formatador.format(calendario.getTime()));
        // Each save opens the database, inserts one row and closes it again, so no connection
        // stays open between searches.
        dbController.open();
        dbController.novaPlaca(veiculoBD);

        dbController.close();
    }

    //Salvar as últimas Chassi pesquisadas
    public void salvarChassiPesquisado(String chassi){
        this.dbController = new DBController(getApplicationContext());
        VeiculoBD veiculoBD = new VeiculoBD();

        //Obtendo a Data
        Locale locale = new Locale("pt", "BR");
        GregorianCalendar calendario = new GregorianCalendar();
        SimpleDateFormat formatador = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm'h'", locale);

        veiculoBD.setParam(chassi);
        veiculoBD.setDataConsulta(formatador.format(calendario.getTime()));

        dbController.open();
        // Same steps as the plate save, but the row goes into the chassis history that `showLista`
        // reads in chassis mode.
        dbController.novoChassi(veiculoBD);

        dbController.close();		
    }

    public void popUpSemConexao(){ 
        // The warning cannot be cancelled and closes only with OK, which does nothing else; no
        // retry follows.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("ATENÇÃO");		         
        alertDialogBuilder
            .setMessage("APARELHO SEM CONEXÃO COM A INTERNET!")		
            .setCancelable(false)
            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {								
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
