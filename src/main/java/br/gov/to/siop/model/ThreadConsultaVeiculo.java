package br.gov.to.siop.model;

import android.widget.TextView;

/**
 * Writes an increasing counter about every 200 ms, through the view's UI thread; the loop ends
 * when the thread is interrupted.
 */
public class ThreadConsultaVeiculo implements Runnable {

    private TextView tv;

    public ThreadConsultaVeiculo(TextView tv){
        this.tv = tv;
    }

    @Override
    public void run() {
        int i = 0;
        while(true){
            final String valor = String.valueOf(i);
            tv.post(new Runnable() {
                public void run() {
                    tv.setText(valor);
                }
            });
            try{
                Thread.sleep(200);
            }catch(InterruptedException e){
                e.printStackTrace();
                return;
            }
            i++;
        }
    }
}
