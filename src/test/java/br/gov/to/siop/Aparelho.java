package br.gov.to.siop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import simulador.ServicoSimulado;

/**
 * The host's part: a phone with its permissions and IMEI, the stand-in web service on loopback
 * (the app reaches it through the argus.servico and argus.atualizacao settings), and the system's
 * starting of the activities and services the app asks for.
 */
public class Aparelho {

    public static final String IMEI = "359000000000099";
    private static ServicoSimulado servidor;

    public static synchronized ServicoSimulado servidor() throws Exception {
        if (servidor == null) {
            servidor = new ServicoSimulado(Paths.get("stubs", "simulador"), 0);
            System.setProperty("argus.servico", "https://localhost:" + servidor.portaHttps());
            System.setProperty("argus.atualizacao", "https://localhost:" + servidor.portaHttps());
        }
        return servidor;
    }

    /** Stops the stand-in service, as when the network drops; retomarServidor starts it again. */
    public static synchronized void pararServidor() throws Exception {
        servidor().parar();
    }

    public static synchronized void retomarServidor() throws Exception {
        servidor = new ServicoSimulado(Paths.get("stubs", "simulador"), servidor.portaHttps());
    }

    /** Phone-state and location granted, the given IMEI on the device. */
    public static Application preparar(String imei) throws Exception {
        servidor();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        return app;
    }

    /** Runs the main thread's queue while the app's worker threads go on, until the condition holds. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("a condição não se cumpriu a tempo");
            }
            Thread.sleep(10);
        }
    }

    public static boolean pediuActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The next activity Intent the app asks for, left unstarted. */
    public static Intent esperarIntent() throws Exception {
        esperar(Aparelho::pediuActivity);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts, as the system would, the next activity the app asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T seguir() throws Exception {
        Intent intent = esperarIntent();
        Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(classe, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    public static void clicar(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen (progress dialogs aside), or null. */
    public static String dialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (dialogo == null || dialogo instanceof ProgressDialog || !dialogo.isShowing()) {
            return null;
        }
        return String.valueOf(shadowOf(dialogo).getMessage());
    }

    public static void responderDialogo(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text the view shows, one a line. */
    public static String textos(View view) {
        StringBuilder textos = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                textos.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    textos.append(textos(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return textos.toString();
    }
}
