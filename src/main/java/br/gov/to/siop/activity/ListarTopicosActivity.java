/*
 * Lets the user subscribe to or unsubscribe from service fronts (topics) by ticking checkboxes.
 * onCreate loads the saved topic ids from the local database and the full topic list from the
 * intent extra "lista", then draws one checkbox per topic, ticked when its id is already saved.
 * Each tick or untick starts RegistrationIntentService with a "topicAdd" or "topicDel" extra and
 * repeats the change in the database. Back only leaves once at least one topic is saved, and goes
 * to MainActivity or MenuConfigActivity depending on the "origem" extra.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.argus.RegistrationIntentService;
import br.gov.to.siop.controller.TopicosGCMController;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.TopicoGCM;
import br.gov.to.siop.util.DetectaConexao;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ListarTopicosActivity extends Activity {

    private Button btn_voltar;

    /**
     * Full topic list received from the caller; topicos below holds only the ids saved locally.
     */
    ArrayList<TopicoGCM> topicosService;

    ArrayList<Integer> topicos;

    /**
     * Holds only the most recently built checkbox; the click listener works on the clicked view
     * instead.
     */
    private CheckBox check_topicos;
    private LinearLayout tela_titulo;


    private DBController dbController;

    private InstanceID instanceID;

    private String token;

    private DetectaConexao detectaConexao;

    private Button botao;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listar_topicos);

        Intent it = getIntent();

        dbController = new DBController(this);

        tela_titulo = (LinearLayout) findViewById(R.id.layout_checkbox);

        btn_voltar = (Button) findViewById(R.id.voltar_lista);

        topicos = new ArrayList<>();
        topicosService = new ArrayList<>();

        dbController.open();
        // Read once here; later ticks update the database but not this list.
        topicos = dbController.mostraListaTopicos();
        dbController.close();

        // The caller must supply an ArrayList<TopicoGCM> under "lista"; without it the loop below
        // would throw NullPointerException.
        topicosService = (ArrayList<TopicoGCM>) it.getSerializableExtra("lista");

        for (TopicoGCM topicoGCM : topicosService) {
            addCheckBox(topicoGCM, verificarSeTopicoGravado(topicoGCM.getId()));
        }

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Linear scan that unboxes each saved Integer for comparison: with saved ids [3, 7] and id 7
     * it returns true at index 1, and an empty list gives false.
     */
    public boolean verificarSeTopicoGravado(int id) {
        boolean checkbox = false;
        for (int i = 0; i < topicos.size(); i++) {
            if (id == topicos.get(i)) {
                checkbox = true;
                break;
            }
        }
        return checkbox;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    public void addCheckBox(TopicoGCM topicoGCM, boolean check) {

        check_topicos = new CheckBox(getApplicationContext());
        check_topicos.setText(topicoGCM.getDescricao());
        // The topic id becomes the view id, which the listener sends to the service as a string
        // and stores in the database.
        check_topicos.setId(topicoGCM.getId());
        check_topicos.setChecked(check);
        check_topicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state after the click, so ticking subscribes
                // and unticking unsubscribes.
                if (((CheckBox) view).isChecked()) {
                    Toast.makeText(getApplicationContext(), "Frente de Serviço assinada", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                    intent.putExtra("topicAdd", String.valueOf(view.getId()));
                    startService(intent);
                    dbController.open();
                    dbController.novoTopico(view.getId());
                    dbController.close();

                } else {
                    Toast.makeText(getApplicationContext(), "Frente de Serviço não assinada", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                    intent.putExtra("topicDel", String.valueOf(view.getId()));
                    startService(intent);
                    dbController.open();
                    dbController.removeTopico(view.getId());
                    dbController.close();
                }
            }
        });

        tela_titulo.addView(check_topicos);

    }

    @Override
    public void onBackPressed() {
        ArrayList<TopicoGCM> topicosGCM = new ArrayList<>();

        // The database is read again because the topicos field is not updated by the checkbox
        // listener.
        DBController dbController = new DBController(getApplicationContext());
        dbController.open();
        topicosGCM = dbController.mostraListaTopicos();
        dbController.close();

        if(topicosGCM.isEmpty()){
            Toast.makeText(getApplicationContext(), "CADASTRE PELO MENOS UMA FRENTE DE SERVIÇO.", Toast.LENGTH_LONG).show();
        } else {
            Intent it = getIntent();
            String origem = new String();

            // If "origem" is missing, nothing happens and the user stays on this screen; "main"
            // leads to MainActivity and any other value leads to MenuConfigActivity.
            if (it.getSerializableExtra("origem") != null) {
                origem = (String) it.getSerializableExtra("origem");

                if (origem.equals("main")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, MenuConfigActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }


    }

    /**
     * Returns null after printing the stack trace when montarTopicos throws either exception, so
     * callers must handle null.
     */
    public ArrayList<TopicoGCM> montarListaTopicos() {
        TopicosGCMController topicosGCMController = new TopicosGCMController();

        try {
            return topicosGCMController.montarTopicos();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
