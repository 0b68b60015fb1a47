package br.gov.to.siop.model;

import android.widget.TextView;

/**
 * Writes an increasing counter about every 200 ms; the loop never exits, even on interrupt.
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
            tv.setText(String.valueOf(i));
            try{
                Thread.sleep(200);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            i++;
        }
    }
}
