/*
 * Stand-in for the company server (mob.servidor.example, mob.example-acesso.example), which cannot
 * be had here. It is not the real server: a small working replacement written from the app's
 * callers, on the JDK's com.sun.net.httpserver, with the users, service orders and stock of a data
 * file (stubs/dados.json). It is reached as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so the app's URLs stay as written: it routes by the request's path,
 * /axN/api/vK/<route>, and ignores the host. Each request it handles is logged as one line.
 */
package br.com.taldavan.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorEmpresa {

    private static final Pattern ROTA = Pattern.compile("^/(ax\\d+)/api/v\\d+/(.+)$");

    private final HttpServer server;
    private final JSONArray usuarios;
    private final JSONArray ordens;
    private final JSONArray estoque;

    // What the app sent and the stand-in stored, in arrival order.
    public final List<JSONObject> bos = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> docs = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> ras = Collections.synchronizedList(new ArrayList<JSONObject>());

    public ServidorEmpresa(int porta, String arquivoDados) throws IOException, JSONException {
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get(arquivoDados)), StandardCharsets.UTF_8));
        usuarios = dados.getJSONArray("usuarios");
        ordens = dados.getJSONArray("ordens");
        estoque = dados.getJSONArray("estoque");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    /** The order with that fsv_codigo, as stored (after a baixa it holds fsv_status and the rest). */
    public JSONObject ordem(String codigo) throws JSONException {
        for (int i = 0; i < ordens.length(); i++) {
            if (ordens.getJSONObject(i).getString("fsv_codigo").equals(codigo)) {
                return ordens.getJSONObject(i);
            }
        }
        return null;
    }

    private void atender(HttpExchange troca) throws IOException {
        int status = 200;
        String resposta;
        String registro;
        Matcher m = ROTA.matcher(troca.getRequestURI().getPath());
        try {
            if (!m.matches()) {
                throw new IllegalArgumentException("rota desconhecida");
            }
            JSONObject pedido = new JSONObject(ler(troca.getRequestBody()));
            pedido.put("ambiente", m.group(1));
            JSONArray saida = new JSONArray();
            switch (m.group(2)) {
                case "ac/loginwebtec":
                    saida.put(login(pedido.optString("ac1_login"), pedido.optString("ac1_senha")));
                    registro = "login " + pedido.optString("ac1_login") + " ok=" + saida.getJSONObject(0).getString("ok");
                    break;
                case "fsv/tecnico":
                    saida = doTecnico(ordens, pedido.optString("fsv_tecnico"));
                    registro = saida.length() + " ordens de " + pedido.optString("fsv_tecnico");
                    break;
                case "sde/tecnico":
                    saida = doTecnico(estoque, pedido.optString("sde_tecnico"));
                    registro = saida.length() + " equipamentos de " + pedido.optString("sde_tecnico");
                    break;
                case "fsv/baixa":
                    JSONObject ordem = ordem(String.valueOf(pedido.getInt("fsv_codigo")));
                    if (ordem == null) {
                        throw new IllegalArgumentException("OS " + pedido.get("fsv_codigo") + " não existe");
                    }
                    ordem.put("fsv_status", pedido.getString("fsv_st"));
                    for (String campo : new String[]{"fsv_codbaixa", "fsv_motivotroca", "fsv_obs", "fsv_ntx", "fsv_nrx", "fsv_nqs"}) {
                        ordem.put(campo, pedido.optString(campo));
                    }
                    saida.put(new JSONObject().put("fsv_status", ordem.getString("fsv_status")).put("fsv_codigo", ordem.getString("fsv_codigo")));
                    registro = "baixa " + ordem;
                    break;
                case "bos/novo":
                    bos.add(pedido);
                    saida.put(new JSONObject().put("ok", bos.size()));
                    registro = "bos " + pedido;
                    break;
                case "doc/novo":
                    docs.add(pedido);
                    saida.put(new JSONObject().put("ok", pedido.get("ok")));
                    registro = "doc " + pedido.optString("doc_nome") + " da OS " + pedido.opt("doc_codigo") + " (" + pedido.optString("doc_dados").length() + " caracteres base64)";
                    break;
                case "ras/novo":
                    ras.add(pedido);
                    saida.put(new JSONObject().put("ok", ras.size()));
                    registro = "ras " + pedido;
                    break;
                default:
                    throw new IllegalArgumentException("rota desconhecida");
            }
            resposta = saida.toString();
        } catch (JSONException | IllegalArgumentException e) {
            status = e instanceof JSONException ? 400 : 404;
            resposta = "[]";
            registro = "erro: " + e.getMessage();
        }
        System.out.println("[servidor] " + troca.getRequestMethod() + " " + troca.getRequestURI().getPath() + " -> " + status + " " + registro);
        byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(corpo);
        }
    }

    /** The technician's entries, leaving out orders already closed (baixa sets fsv_status). */
    private static JSONArray doTecnico(JSONArray lista, String tecnico) throws JSONException {
        JSONArray saida = new JSONArray();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.getJSONObject(i);
            if (o.getString("tecnico").equals(tecnico) && !o.has("fsv_status")) {
                saida.put(o);
            }
        }
        return saida;
    }

    private JSONObject login(String login, String senha) throws JSONException {
        for (int i = 0; i < usuarios.length(); i++) {
            JSONObject u = usuarios.getJSONObject(i);
            if (u.getString("login").equals(login) && u.getString("senha").equals(senha)) {
                return new JSONObject().put("ok", "1").put("ac1_empresa", u.getString("empresa")).put("ac1_nome", u.getString("nome"));
            }
        }
        return new JSONObject().put("ok", "0");
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        ServidorEmpresa servidor = new ServidorEmpresa(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/dados.json");
        System.out.println("[servidor] ouvindo em 127.0.0.1:" + servidor.porta()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + servidor.porta() + ")");
    }
}
