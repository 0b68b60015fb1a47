package br.gov.to.siop.controller;

import android.util.Log;

import br.gov.to.siop.conector.MySSLSocketFactory;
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

public class HomologacaoAparelhoController {
	private static final String URL_WS_SSL = System.getProperty("argus.servico", "https://203.0.113.10:8443") + "/ServiceBroker/ConsultaVeiculoCondutor/";
	private static final String URL_WS_SSLTeste = "https://203.0.113.11:8443/ServiceBroker/ConsultaVeiculoCondutor/";

	private HttpClient sslClient(HttpClient client) {
		DefaultHttpClient ret = null;
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");

			ctx.init(null, null, null);
			SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			ret = new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
	public int consultarAparelho(String IMEI,int tempo) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		String msgJson = IMEI;
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, tempo *1000);
		//tempo de espera para o HTTPClient se conectar.
		
		HttpConnectionParams.setConnectionTimeout(httpParams, tempo*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, tempo *1000);
		//URL do WebServer de VERIFICAR homologacao de aparelho
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"verificarHomologacao/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			receiver = this.toString(instream);
			instream.close();
		}
		Log.d("RESPOSTA: ", receiver);
		int resposta = Integer.valueOf(receiver);
		Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));
		return resposta;
		
	}
	
	public VeiculoPrevio consultarVeiculo(ConsultaVeiculo consultaVeiculo,int tempo) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		String msgJson = gson.toJson(consultaVeiculo);
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, tempo *1000);
		//tempo de espera para o HTTPClient se conectar.
		
		HttpConnectionParams.setConnectionTimeout(httpParams, tempo*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, 40*1000);
		//URL do WebServer de CONSULTAR VEICULO
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"consultarVeiculo/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
			
		}
		VeiculoPrevio veiculo = new VeiculoPrevio();
		veiculo=gson.fromJson(receiver, VeiculoPrevio.class);
		Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));
		
		return veiculo;
	}
	
	public Veiculo consultarDetalhesVeiculo(ConsultaVeiculo consultaVeiculo,int tempoConsulta) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		String msgJson = gson.toJson(consultaVeiculo);
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, tempoConsulta*1000);
		//tempo de espera para o HTTPClient se conectar.
		HttpConnectionParams.setConnectionTimeout(httpParams, tempoConsulta*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, tempoConsulta*1000);
		//URL do WebServer de CONSULTAR DETALHES DO VEICULO
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"consultarVeiculoDetalhes/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
			
		}
		Veiculo veiculo = new Veiculo();
		veiculo=gson.fromJson(receiver, Veiculo.class);
		Log.d("Recebido Detalhes: ", String.valueOf(receiver.getBytes().length));
		
		return veiculo;
	}
	
	public String testeConectividade(){
		return null;
	}
	public String consultarMensagemDoSistema(Integer tempoConsulta) throws URISyntaxException, ClientProtocolException, IOException {
		Gson gson = new Gson();
		String msgJson = gson.toJson(tempoConsulta);
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, 15*1000);
		//tempo de espera para o HTTPClient se conectar.
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 15*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, 15*1000);
		//URL do WebServer de ALERTAR SISTEMA
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"alertarSistema/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
		}
		Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));
		
		return receiver;
	}
	public ArrayList<String> consultarListaPlacas(ConsultaVeiculo consultaVeiculo) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		String msgJson = gson.toJson(consultaVeiculo);
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, 30*1000);
		//tempo de espera para o HTTPClient se conectar.
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
		//URL do WebServer de CONSULTAR VEICULO PLACAS
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"historicoConsultaVeiculo/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
		}
		ArrayList<String> placas = new ArrayList<String>();
		placas=gson.fromJson(receiver, ArrayList.class);
		Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));
		
		return placas;
	}
	
	public String cadastrarUsuario(Usuario usuario,int tempo) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		String msgJson = gson.toJson(usuario);
		Log.d("Enviado", String.valueOf(msgJson.getBytes().length));
		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, tempo *1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, tempo*1000);
		HttpConnectionParams.setSoTimeout(httpParams, tempo *1000);
		//URL do WebServer de CADASTRAR USUARIO
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"cadastrarUsuario/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json");
		//envio de msg
		StringEntity sEntity = new StringEntity(msgJson,"UTF-8");
		//encodificar e coloca no corpo da msg
		post.setEntity(sEntity);
		//criar cliente HTTP para encaminhar a msg
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = sslClient(client).execute(post);
 
		//obter msg de resposta
		String receiver = new String();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
		}
		String resposta = new String();
		resposta = gson.fromJson(receiver, String.class);
		Log.d("Recebido: ", String.valueOf(receiver.getBytes().length));
		
		return resposta;
	}
	// le todo o stream e converte em string
	private String toString(InputStream is) throws IOException {
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int lidos;
		while ((lidos = is.read(bytes)) > 0) {
			baos.write(bytes, 0, lidos);
		}
		return new String(baos.toByteArray());
	}
}
