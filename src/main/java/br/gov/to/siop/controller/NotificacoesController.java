/*
 * Fetches one Notificacao from the remote service: getNotificacao posts the id to the Notificacoes
 * path under the base address, sends it through the client rebuilt by sslClient, reads the whole
 * reply with toString as ISO-8859-1 text and maps it with Gson. Each call builds its own
 * parameters, client and connection manager, so calls share no state.
 */
package br.gov.to.siop.controller;

import android.annotation.TargetApi;

import br.gov.to.siop.conector.MySSLSocketFactory;
import br.gov.to.siop.model.Notificacao;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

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

public class NotificacoesController {
	/**
	 * Read once when the class loads, from the argus.servico system property or the fixed default,
	 * so setting the property later has no effect here.
	 */
	private static final String URL_WS_SSL = System.getProperty("argus.servico", "https://203.0.113.10:8443") + "/ServiceBroker/Notificacoes/";
	private static final String URL_WS_SSLTeste = "https://203.0.113.11:8443/ServiceBroker/ConsultaVeiculoCondutor/";
	private static final String URL_WS_SSL0  = "https://203.0.113.11:8443/ServiceBroker/ConsultaVeiculoCondutor/";
	
	
	/**
	 * Builds a new client over the given client's connection manager and parameters, with https on
	 * port 443 using a MySSLSocketFactory over a TLS context; any exception during setup makes it
	 * return null.
	 */
	private HttpClient sslClient(HttpClient client) {
		DefaultHttpClient ret = null;
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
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
	
	public Notificacao getNotificacao(int id) throws URISyntaxException, ClientProtocolException, IOException{
		Gson gson = new Gson();
		
		// The id goes out as bare decimal text, so 42 becomes the body 42, which is also a valid
		// JSON number.
		String msgJson = String.valueOf(id);

		//montar cabeçalhos
		HttpParams httpParams = new BasicHttpParams();
		//tempo de espera para o HTTPClient obter uma conexao
		ConnManagerParams.setTimeout(httpParams, 10*1000);
		//tempo de espera para o HTTPClient se conectar.
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
		//tempo de espera de leitura dos dados
		HttpConnectionParams.setSoTimeout(httpParams, 40*1000);
		//URL do WebServer de OBTER NOTIFICACAO
		HttpPost post = new HttpPost(new URI(URL_WS_SSL+"getNotificacao/"));
		//formato da msg a ser enviada ao WebServer
		post.setHeader("Content-type", "application/json;charset=ISO-8859-1");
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
		// With no entity the reply stays an empty string, and Gson turns empty input into null, so
		// the method then returns null.
		if (entity != null) {
			InputStream instream = entity.getContent();
			// toString() method convert InputSteream to String 
			receiver = this.toString(instream);
			instream.close();
		}
		Notificacao notificacao = new Notificacao();
		notificacao=gson.fromJson(receiver, Notificacao.class);
		
		return notificacao;
	}
	
	public String testeConectividade(){
		return null;
	}
	@TargetApi(9)
	private String toString(InputStream is) throws IOException {
		Charset ISO_CHARSET = Charset.forName("ISO-8859-1");
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int lidos;
		// Copies the stream in 1024-byte chunks until read reports end of stream; a 2500-byte
		// reply arrives as 1024, 1024 and 452 bytes.
		while ((lidos = is.read(bytes)) > 0) {
			baos.write(bytes, 0, lidos);
		}
		// ISO-8859-1 maps each byte to exactly one character, so those 2500 bytes become a
		// 2500-character string.
		return new String(baos.toByteArray(), ISO_CHARSET);
	}
}
