/*
 * Shows the notifications stored in the local database as a list of tappable text rows, with each
 * title coloured by its status code, and returns to the configuration menu when the list is empty
 * or Back is pressed. onCreate reads the notifications and, for each one, sets the shared corFonte
 * field before addTextView builds the row, so the row takes whatever colour was set just before
 * it. Tapping a row checks connectivity and calls contagemTentativaConexao. That method runs
 * consultarNotificacao on a worker thread, which opens NotificacaoActivity with the fetched
 * notification. On network failure it re-enters itself through a Handler, and the count field
 * tracks the attempt number.
 */
package br.gov.to.siop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.to.siop.argus.R;
import br.gov.to.siop.controller.NotificacoesController;
import br.gov.to.siop.db.DBController;
import br.gov.to.siop.model.Notificacao;
import br.gov.to.siop.util.DetectaConexao;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ListarNotificacoesActivity extends Activity {
    ArrayList<Notificacao> lista_notificacoes;
    private ArrayList<Notificacao> listaNotificacoesTitulo;
    private LinearLayout tela;
    /**
     * Attempt number shown in the progress dialog; contagemTentativaConexao sets it and the retry
     * Runnable reads it, and it is reset to 0 after the last failed attempt.
     */
    private int count = 0;

    /**
     * Colour for the row being built, read by addTextView; it starts at 0 and is only changed by
     * the status switch in onCreate.
     */
    private int corFonte = 0;

    private String flagStatus = new String();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listar_notificacoes);

        lista_notificacoes = new ArrayList<>();
        listaNotificacoesTitulo = new ArrayList<>();

        tela = (LinearLayout) findViewById(R.id.layout_lista_notificacoes);

        DBController controller = new DBController(getApplicationContext());
        controller.open();
        lista_notificacoes = controller.buscarNotificacoes();
        controller.close();

        // With no stored notifications the user gets a toast and is sent to MenuConfigActivity,
        // but the Back button wiring below still runs before the activity finishes.
        if (lista_notificacoes.size() > 0) {
            for (Notificacao notificacao : lista_notificacoes) {
                // A status code other than 2 to 5 matches no case, so that row keeps the colour of
                // the previous notification, or 0 if it is the first row.
                switch (notificacao.getFlagStatus()) {
                    case 2:
                        flagStatus = "(CONFIRMADO)";
                        corFonte = Color.RED;
                    break;
                    case 3:
                        flagStatus = "(SUSPEITO)";
                        corFonte = Color.YELLOW;
                    break;
                    case 4:
                        flagStatus = "(RECUPERADO)";
                        corFonte = Color.GREEN;
                    break;
                    case 5:
                        flagStatus = "(CANCELADO)";
                        corFonte = Color.BLUE;
                    break;
                }

                // Must follow the switch, because addTextView reads corFonte instead of taking the
                // colour as a parameter.
                tela.addView(addTextView(notificacao));

                listaNotificacoesTitulo.add(notificacao);
            }
        } else {
            Intent it = new Intent(ListarNotificacoesActivity.this, MenuConfigActivity.class);
            Toast.makeText(getApplicationContext(), "Nenhuma notificação recebida!",Toast.LENGTH_LONG).show();
            startActivity(it);
            finish();
        }

        Button btn_voltar = (Button) findViewById(R.id.voltar_lista);

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is reported as handled without doing anything; every other item goes to
        // the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default Back behaviour: it always opens MenuConfigActivity and finishes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent(ListarNotificacoesActivity.this, MenuConfigActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * The view id is set to the notification id so the click handler can pass v.getId() straight
     * to the server lookup.
     */
    public TextView addTextView(final Notificacao notificacao) {
        final TextView novoTextView = new TextView(getApplicationContext());
        novoTextView.setId(notificacao.getId());

        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        novoTextView.setBackgroundColor(Color.rgb(65, 65, 65));
        llp.setMargins(0, 20, 0, 0);
        novoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The colour int is inserted as its decimal text, and the consultation date follows on a
        // second line.
        novoTextView.setText(Html.fromHtml("<font color='" + corFonte + "'><big><b>&nbsp;" + notificacao.getTitulo() + "</b></big></big></font><br/>  <font color='#CC9900'>&nbsp;&nbsp;" + notificacao.getDataConsulta()));
        // These params, carrying the 20-pixel top margin, replace the ones set just above, so they
        // are the ones the parent LinearLayout uses.
        novoTextView.setLayoutParams(llp);
        novoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DetectaConexao detectaConexao = new DetectaConexao(getApplicationContext());

                // Without a connection only a toast is shown and the row is left unchanged;
                // otherwise the row is highlighted and the first attempt starts with tentativa 0.
                if (!detectaConexao.existeConexao()) {
                    Toast.makeText(getApplicationContext(), "APARELHO SEM CONEXÃO COM À INTERNET!", Toast.LENGTH_LONG).show();
                } else {
                    v.setBackgroundColor(Color.rgb(255, 191, 0));

                    contagemTentativaConexao(0, v.getId());
                }

            }
        });

        return novoTextView;
    }

    /**
     * Runs on the worker thread from contagemTentativaConexao; an IOException from getNotificacao
     * propagates before any activity is started, which is what triggers a retry. The result is
     * always false and the caller ignores it.
     */
    public Boolean consultarNotificacao (int id) throws IOException, URISyntaxException {
        Notificacao notificacao = new Notificacao();
        NotificacoesController notificacoesController = new NotificacoesController();
        notificacao = notificacoesController.getNotificacao(id);

        Intent it = new Intent(ListarNotificacoesActivity.this, NotificacaoActivity.class);
        it.putExtra("notificacao", notificacao);
        startActivity(it);
        finish();

        return false;
    }

    // Consulta a notificação em segundo plano; em falha de rede tenta de novo, até 3 tentativas
    public void contagemTentativaConexao(int tentativa, final int id) {
        // count becomes tentativa + 1, so the first call, with tentativa 0, shows "1ª Tentativa";
        // the final true makes the dialog indeterminate.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(ListarNotificacoesActivity.this, "Por favor, aguarde ...", "Conectando ao SIOP\n\t" + (count = tentativa + 1) + "ª Tentativa", true);

       // Created on the calling thread, which is the UI thread for both the click and the posted
       // retry, so the retry Runnable can show a new dialog and toasts.
       final Handler handler = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    consultarNotificacao(id);
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: the first failure has count 1, so it retries with count 2;
                            // the second retries with count 3; the third failure fails this check,
                            // then resets count and returns to the menu.
                            if (count < 3) {
                                contagemTentativaConexao(count, id);
                            } else {
                                ringProgressDialog.dismiss();
                                count = 0;
                                Toast.makeText(ListarNotificacoesActivity.this, "PROBLEMAS AO TENTAR CONEXÃO COM O SERVIDOR!", Toast.LENGTH_LONG).show();
                                Intent it = new Intent(ListarNotificacoesActivity.this, MenuConfigActivity.class);
                                startActivity(it);
                                finish();
                            }
                        }
                    });
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Runs after success or any exception and closes this attempt's dialog; a retry
                // shows its own new dialog.
                ringProgressDialog.dismiss();
            }

        }).start();
    }

    public void setarMensagemErro() {
        Toast.makeText(getApplicationContext(), "TENTE NOVAMENTE MAIS TARDE", Toast.LENGTH_LONG).show();
    }

}
