package br.gov.to.siop.controller;

import android.util.Log;

import br.gov.to.siop.conector.MySSLSocketFactory;
import br.gov.to.siop.model.Condutor;
import br.gov.to.siop.model.ConsultaCondutor;
import br.gov.to.siop.model.ConsultaVeiculo;
import br.gov.to.siop.model.Usuario;
import br.gov.to.siop.model.Veiculo;
import br.gov.to.siop.model.VeiculoPrevio;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConsultaVeiculoCondutor {

    private final static String URL_WS_SSL = System.getProperty("argus.servico", "https://203.0.113.10:8443") + "/ServiceBroker/ConsultaVeiculoCondutor/";
    private final static String URL_WS_SSLTeste = "https://203.0.113.11:8443/ServiceBroker/ConsultaVeiculoCondutor/";
    private final static String URL_WS_SSL0 = "https://203.0.113.10:8443/ServiceBroker/ConsultaVeiculoCondutor/";

    private HttpClient sslClient(HttpClient client) {
        HttpClient retorno = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
            SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = client.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            retorno = new DefaultHttpClient(ccm, client.getParams());
        } catch (Exception ex) {
        }

        return retorno;
    }


    /**
     * Solicita consulta de condutor.
     * @param consultaCondutor dados da consulta para enviar para o WS
     * @param tempo Tempo limite para consulta
     * @return condutor Dados do condutor solicitado
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Condutor consultarCondutor(ConsultaCondutor consultaCondutor, int tempo) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(consultaCondutor);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, tempo * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, tempo * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, tempo * 1000);
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "consultarCondutor/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Converte String Json em condutor
        Condutor condutor = new Condutor();
        condutor = gson.fromJson(receiver, Condutor.class);
        Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));

        return condutor;
    }

    /**
     * Solicita consulta de veículo.
     * @param consultaVeiculo dados da consulta para enviar para o WS
     * @param tempo Tempo limite para conexão
     * @return veiculo dados do veículo solicitado
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public VeiculoPrevio consultarVeiculo(ConsultaVeiculo consultaVeiculo, int tempo) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(consultaVeiculo);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, tempo * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, tempo * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 40 * 1000);
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "consultarVeiculo/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Converte String Json em Veiculo
        VeiculoPrevio veiculo = new VeiculoPrevio();
        veiculo = gson.fromJson(receiver, VeiculoPrevio.class);
        Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));

        return veiculo;
    }

    //Converte InputStream em String (ISO-8859-1) para a desserialização pelo GSON
    private String toString(InputStream is) throws IOException {
        byte[] bytes = new byte[1024];
        Charset ISO_CHARSET = Charset.forName("ISO-8859-1");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int lidos;
        while ((lidos = is.read(bytes)) > 0) {
            baos.write(bytes, 0, lidos);
        }
        return new String(baos.toByteArray(), ISO_CHARSET);
    }

    //Sem implementação; sempre retorna null
    public String testeConectividade() {
        return null;
    }

    /**
     * Solicita consulta de Detalhes do veículo.
     * @param consultaVeiculo dados da consulta para enviar para o WS
     * @param tempoConsulta Tempo limite para consulta
     * @return veiculo dados do veículo solicitado
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Veiculo consultarDetalhesVeiculo(ConsultaVeiculo consultaVeiculo, int tempoConsulta) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(consultaVeiculo);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, tempoConsulta * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, tempoConsulta * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, tempoConsulta * 1000);
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "consultarVeiculoDetalhes/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Converte String Json em Veiculo
        Veiculo veiculo = new Veiculo();
        veiculo = gson.fromJson(receiver, Veiculo.class);
        Log.d("Recebido Detalhes: ", String.valueOf(receiver.getBytes().length));

        return veiculo;
    }

    /**
     * Solicita mensagem do sistema.
     * @param tempoConsulta valor enviado ao WS no corpo da requisição
     * @return mensagem recebida do WS
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String consultarMensagemDoSistema (Integer tempoConsulta) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(tempoConsulta);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "alertarSistema/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Retorna a resposta sem conversão
        Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));

        return receiver;
    }

    /**
     * Solicita consulta histórico de veículos.
     * @param consultaVeiculo dados da consulta para enviar para o webservice
     * @return histórico de placas consultadas
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public ArrayList<String> consultarListaPlacas(ConsultaVeiculo consultaVeiculo) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(consultaVeiculo);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "historicoConsultaVeiculo/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Converte String Json em lista de placas
        ArrayList<String> placas = new ArrayList<String>();
        placas = gson.fromJson(receiver, ArrayList.class);
        Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));

        return placas;
    }

    /**
     * Solicita cadastro de usuário no servidor.
     * @param usuario dados do usuário para enviar para o webservice
     * @param tempo não utilizado
     * @return mensagem de resposta do servidor
     * @throws URISyntaxException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String cadastrarUsuario(Usuario usuario, int tempo) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        //Converte para String Json
        Gson gson = new Gson();
        String msgJson = gson.toJson(usuario);

        Log.d("Enviado", String.valueOf(msgJson.getBytes().length));

        HttpParams httpParams = new BasicHttpParams();
        //URI do WS
        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "cadastrarUsuario/"));
        post.setHeader("Content-type", "application/json");
        //msgJSON = Entitdade Json codificada em UTF-8
        StringEntity sEntity = new StringEntity(msgJson, "UTF-8");
        post.setEntity(sEntity);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpResponse response = sslClient(client).execute(post);

        //Recebe mensagem do WS
        String receiver = new String();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            receiver = toString(instream);
            instream.close();
        }

        //Converte String Json em String
        String resposta = new String();
        resposta = gson.fromJson(receiver, String.class);
        Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));

        return resposta;
    }

    /**
     * Entrega ao servidor o token de push do aparelho.
     * @param registro IMEI (ime) e token (tkn) do aparelho
     * @return mensagem de resposta do servidor
     */
    public String registrarTokenGCM(ConsultaVeiculo registro) throws
            URISyntaxException,
            ClientProtocolException,
            IOException {

        HttpPost post = new HttpPost(new URI(URL_WS_SSL + "registrarTokenGCM/"));
        post.setHeader("Content-type", "application/json");
        post.setEntity(new StringEntity(new Gson().toJson(registro), "UTF-8"));
        HttpResponse response = sslClient(new DefaultHttpClient(new BasicHttpParams())).execute(post);

        InputStream instream = response.getEntity().getContent();
        String receiver = toString(instream);
        instream.close();
        return new Gson().fromJson(receiver, String.class);
    }
}
