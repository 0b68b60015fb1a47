/*
 * Reports whether a Wi-Fi or mobile network is active and connected. The constructor puts the
 * context in a static field that the static check reads, so an instance must exist before
 * existeConexao is called, or the check throws NullPointerException. Each new instance replaces
 * the context for every caller.
 */
package br.gov.to.siop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectaConexao {
    private static Context _context;

    public DetectaConexao(Context context) {
        _context = context;
    }

    public static boolean existeConexao() {
        // Stays false when the service or the active network is missing, or the network is another
        // type such as Ethernet.
        boolean haConexao = false;
        ConnectivityManager state = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (state != null) {
            NetworkInfo netInfo = state.getActiveNetworkInfo();
            if (netInfo != null) {
                // considera apenas redes Wi-Fi e móveis
                int netType = netInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE) {
                    haConexao = netInfo.isConnected();//retorna true se houver rede ligada.
                }
            }
        }
        return haConexao;
    }
}
