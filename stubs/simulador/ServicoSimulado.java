// Stand-in for the web service the app calls, which cannot be had here (see README, Stand-ins).
package simulador;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web service, which cannot be had here. It answers, over HTTPS on
 * loopback, every ServiceBroker path the controllers call, from the data file dados.json beside
 * it and from what it is sent (registered devices, push tokens, looked-up plates), and it serves
 * the update's version file and APK from its folder exactly as they are.
 * Answers are encoded in ISO-8859-1, as the controllers decode them.
 */
public class ServicoSimulado {

    private static final String SENHA = "simulador";

    /** The data file's contents; a test may change them while the server runs. */
    public final JsonObject dados;
    /** Folder of version.txt and app.apk. */
    public volatile Path pastaAtualizacao;
    /** IMEI -> matrícula of the registered devices. */
    public final Map<String, String> aparelhos = new ConcurrentHashMap<>();
    /** IMEI -> push token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Path -> answer a test sets, sent as it is in place of the worked-out one. */
    public final Map<String, String> respostasFixas = new ConcurrentHashMap<>();
    private final Map<String, LinkedList<String>> placasConsultadas = new ConcurrentHashMap<>();
    private final HttpsServer https;

    public ServicoSimulado(Path pasta, int portaHttps) throws Exception {
        dados = JsonParser.parseString(new String(Files.readAllBytes(pasta.resolve("dados.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        pastaAtualizacao = pasta;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, portaHttps), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoSsl()));
        https.createContext("/ServiceBroker/", this::atenderServico);
        https.createContext("/", this::atenderAtualizacao);
        https.start();
    }

    public int portaHttps() {
        return https.getAddress().getPort();
    }

    public void parar() {
        https.stop(0);
    }

    // A self-signed key for this machine, made by the JDK's keytool when missing; the app trusts it
    // through the javax.net.ssl.trustStore setting (see pom.xml)
    private static SSLContext contextoSsl() throws Exception {
        File arquivo = new File("target", "servico-simulado.p12");
        if (!arquivo.exists()) {
            arquivo.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "servico", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", arquivo.getPath(),
                    "-storepass", SENHA, "-keypass", SENHA).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool falhou");
            }
        }
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (InputStream entrada = new FileInputStream(arquivo)) {
            chaves.load(entrada, SENHA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves, SENHA.toCharArray());
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(kmf.getKeyManagers(), null, null);
        return contexto;
    }

    private void atenderServico(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath().substring("/ServiceBroker/".length());
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Object resposta = respostasFixas.get(caminho);
        try {
            resposta = resposta != null ? resposta : responder(caminho, corpo);
        } catch (RuntimeException e) {
            responder(troca, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        if (resposta == null) {
            responder(troca, 404, "text/plain", new byte[0]);
        } else {
            String texto = resposta instanceof String ? (String) resposta : new Gson().toJson((JsonElement) resposta);
            responder(troca, 200, resposta instanceof String ? "text/plain;charset=ISO-8859-1"
                    : "application/json;charset=ISO-8859-1", texto.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // A String answer goes as plain text, a JsonElement as JSON; null means an unknown path
    private Object responder(String caminho, String corpo) {
        switch (caminho) {
            case "ConsultaVeiculoCondutor/verificarHomologacao/":
                return String.valueOf(situacaoDoAparelho(corpo));
            case "ConsultaVeiculoCondutor/cadastrarUsuario/":
                return new Gson().toJsonTree(cadastrar(objeto(corpo)));
            case "ConsultaVeiculoCondutor/consultarVeiculo/":
                return consultarVeiculo(objeto(corpo), true);
            case "ConsultaVeiculoCondutor/consultarVeiculoDetalhes/":
                return consultarVeiculo(objeto(corpo), false);
            case "ConsultaVeiculoCondutor/consultarCondutor/":
                return consultarCondutor(texto(objeto(corpo), "cpf"));
            case "ConsultaVeiculoCondutor/alertarSistema/":
                JsonElement alerta = dados.getAsJsonObject("alertas").get(corpo);
                return alerta == null ? "" : alerta.getAsString();
            case "ConsultaVeiculoCondutor/historicoConsultaVeiculo/":
                JsonArray placas = new JsonArray();
                placasConsultadas.getOrDefault(String.valueOf(texto(objeto(corpo), "ime")), new LinkedList<>())
                        .forEach(placas::add);
                return placas;
            case "ConsultaVeiculoCondutor/registrarTokenGCM/":
                return new Gson().toJsonTree(registrarToken(objeto(corpo)));
            case "Notificacoes/getNotificacao/":
                JsonObject notificacao = procurar("notificacoes", "id", corpo);
                return notificacao == null ? new JsonObject() : notificacao;
            case "Parametros/getTopicosGCM/":
                return dados.getAsJsonArray("topicos");
            default:
                return null;
        }
    }

    // 0 blocked, 2 awaiting approval, 1 registered, -1 never registered
    private int situacaoDoAparelho(String imei) {
        if (lista("aparelhosBloqueados").contains(imei)) {
            return 0;
        }
        if (lista("aparelhosAguardando").contains(imei)) {
            return 2;
        }
        return aparelhos.containsKey(imei) ? 1 : -1;
    }

    private String cadastrar(JsonObject usuario) {
        String matricula = texto(usuario, "mat");
        String imei = texto(usuario, "ime");
        if (matricula == null || matricula.trim().isEmpty() || imei == null) {
            return "Informe a matrícula e o IMEI do aparelho.";
        }
        if (aparelhos.putIfAbsent(imei, matricula.trim()) != null) {
            return "Este aparelho já está cadastrado.";
        }
        return "Cadastro realizado: matrícula " + matricula.trim() + ", aparelho " + imei + ".";
    }

    private String registrarToken(JsonObject registro) {
        String imei = texto(registro, "ime");
        String token = texto(registro, "tkn");
        if (imei == null || token == null) {
            return "Informe o IMEI e o token.";
        }
        tokens.put(imei, token);
        return "Token registrado.";
    }

    private JsonObject consultarVeiculo(JsonObject consulta, boolean previo) {
        String placa = texto(consulta, "plc");
        String chassi = texto(consulta, "chs");
        JsonObject veiculo = placa != null ? procurar("veiculos", "plc", placa.replace("-", "").toUpperCase())
                : procurar("veiculos", "chs", chassi == null ? "" : chassi.trim().toUpperCase());
        String imei = texto(consulta, "ime");
        if (previo && placa != null && imei != null) {
            LinkedList<String> historico = placasConsultadas.computeIfAbsent(imei, k -> new LinkedList<>());
            synchronized (historico) {
                historico.addFirst(placa);
            }
        }
        JsonObject resposta = new JsonObject();
        if (veiculo == null) {
            resposta.addProperty("msg", "Veículo não encontrado na base de dados.");
            return resposta;
        }
        if (!previo) {
            return veiculo;
        }
        for (String campo : new String[] {"plc", "mrc", "cor", "res", "dbt", "fst", "rft"}) {
            resposta.add(campo, veiculo.get(campo));
        }
        return resposta;
    }

    private JsonObject consultarCondutor(String cpf) {
        JsonObject condutor = procurar("condutores", "cpf", cpf == null ? "" : cpf.replaceAll("\\D", ""));
        if (condutor == null) {
            condutor = new JsonObject();
            condutor.addProperty("msgRetorno", "Condutor não encontrado na base de dados.");
            condutor.addProperty("flagStatus", -1);
            return condutor;
        }
        condutor = condutor.deepCopy();
        condutor.addProperty("msgRetorno", "Consulta realizada.");
        return condutor;
    }

    private JsonObject procurar(String colecao, String campo, String valor) {
        for (JsonElement item : dados.getAsJsonArray(colecao)) {
            JsonElement atual = item.getAsJsonObject().get(campo);
            if (atual != null && !atual.isJsonNull() && atual.getAsString().equals(valor)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private List<String> lista(String nome) {
        List<String> valores = new ArrayList<>();
        dados.getAsJsonArray(nome).forEach(e -> valores.add(e.getAsString()));
        return valores;
    }

    private static JsonObject objeto(String corpo) {
        return JsonParser.parseString(corpo).getAsJsonObject();
    }

    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    private void atenderAtualizacao(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        String arquivo = caminho.equals("/app/download_apk/version.txt") ? "version.txt"
                : caminho.equals("/site_siop/download_apk/SIOP.apk") ? "app.apk" : null;
        if (arquivo == null || !"GET".equals(troca.getRequestMethod())) {
            responder(troca, 404, "text/plain", new byte[0]);
        } else {
            responder(troca, 200, arquivo.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain",
                    Files.readAllBytes(pastaAtualizacao.resolve(arquivo)));
        }
    }

    private static void responder(HttpExchange troca, int codigo, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
