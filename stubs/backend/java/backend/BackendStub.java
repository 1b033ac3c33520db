// Stand-in for the app's REST backend, which cannot be had here: see the class comment below and README.md.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import static backend.Armazem.num;
import static backend.Armazem.txt;

/**
 * Stand-in for the app's REST backend (https://api.inspection-backend.example/v2/), which cannot be
 * had here. A small in-memory HTTP server (NanoHTTPD, 127.0.0.1 only) that serves, under /v2/, the
 * calls the app makes: login and password reset, push token, server time, companies, schedules,
 * catalogues, inspection upload (JSON, photos, damage photos, signatures, conclusion), property
 * search, comparison photos and the two AI audio calls. It checks tokens and company scope and keeps
 * what the app sends (see Armazem). Seed: stubs/backend/dados.json, read relative to the working
 * directory. The AI calls only check the WAV header and return the lists of the seed file.
 */
public class BackendStub {

    private static final String SESSAO_INVALIDA = "Sessão inválida, faça login novamente";
    private static final String DADOS = "stubs/backend/dados.json";

    private final Armazem armazem;
    private final NanoHTTPD servidor;
    private final Gson gson = new Gson();
    private final SecureRandom aleatorio = new SecureRandom();

    private BackendStub(int porta, Armazem armazem) {
        this.armazem = armazem;
        this.servidor = new NanoHTTPD("127.0.0.1", porta) {
            @Override
            public Response serve(IHTTPSession s) {
                return BackendStub.this.serve(s);
            }
        };
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the seed read from stubs/backend/dados.json. */
    public static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(port, new Armazem(Paths.get(DADOS)));
            stub.servidor.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + servidor.getListeningPort() + "/v2/";
    }

    public void stop() {
        servidor.stop();
    }

    /** What the stand-in holds and received. */
    public Armazem armazem() {
        return armazem;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }

    /** Error answered as short plain text. */
    private static class Erro extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Response.Status status;

        Erro(Response.Status status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }

    /** One request, body already read (JSON bytes or multipart fields and files). */
    private class Pedido {
        final String metodo;
        final String[] caminho;
        final Map<String, String> headers;
        final Map<String, List<String>> parametros;
        final Map<String, byte[]> arquivos = new HashMap<>();
        byte[] corpo = new byte[0];

        Pedido(IHTTPSession s) throws IOException, ResponseException {
            metodo = s.getMethod().name();
            headers = s.getHeaders();
            String uri = s.getUri().substring(4);
            caminho = (uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri).split("/");
            if (s.getMethod() == Method.POST || s.getMethod() == Method.PUT) {
                if (headers.getOrDefault("content-type", "").startsWith("multipart/")) {
                    Map<String, String> temporarios = new HashMap<>();
                    s.parseBody(temporarios);
                    for (Map.Entry<String, String> e : temporarios.entrySet()) {
                        arquivos.put(e.getKey(), Files.readAllBytes(Paths.get(e.getValue())));
                    }
                } else {
                    corpo = lerCorpo(s);
                }
            }
            parametros = s.getParameters();
        }

        String param(String nome) {
            List<String> valores = parametros.get(nome);
            return valores == null || valores.isEmpty() ? null : valores.get(0);
        }

        /** Multipart text field: parts sent with a Content-Type land among the files. */
        String campo(String nome) {
            byte[] b = arquivos.get(nome);
            return b != null ? new String(b, StandardCharsets.UTF_8).trim() : param(nome);
        }

        JsonElement json() {
            String texto = new String(corpo, StandardCharsets.UTF_8);
            try {
                return texto.isBlank() ? null : JsonParser.parseString(texto);
            } catch (RuntimeException e) {
                throw new Erro(Response.Status.BAD_REQUEST, "JSON inválido");
            }
        }
    }

    private static byte[] lerCorpo(IHTTPSession s) throws IOException {
        String tamanho = s.getHeaders().get("content-length");
        byte[] b = new byte[tamanho == null ? 0 : Integer.parseInt(tamanho.trim())];
        InputStream in = s.getInputStream();
        int lido = 0;
        while (lido < b.length) {
            int n = in.read(b, lido, b.length - lido);
            if (n < 0) break;
            lido += n;
        }
        return b;
    }

    private Response serve(IHTTPSession s) {
        if (!s.getUri().startsWith("/v2/")) return texto(Response.Status.NOT_FOUND, "Recurso não encontrado");
        try {
            Pedido p = new Pedido(s);
            synchronized (armazem) {
                return rotear(p);
            }
        } catch (Erro e) {
            return texto(e.status, e.getMessage());
        } catch (NumberFormatException e) {
            return texto(Response.Status.BAD_REQUEST, "Parâmetro inválido");
        } catch (Exception e) {
            return texto(Response.Status.INTERNAL_ERROR, "Erro interno no servidor");
        }
    }

    private Response rotear(Pedido p) throws IOException {
        String[] c = p.caminho;
        String rota = p.metodo + " " + c[0] + "/" + c.length;
        if (rota.equals("GET usuario/1")) return login(p);
        if (rota.equals("GET usuario/2") && c[1].equals("esqueceu-senha")) return esqueceuSenha(p);

        JsonObject u = usuario(p);
        long empresa = empresa(u, p.headers.get("empresa"));
        switch (rota) {
            case "GET hora/1":
                return texto(Response.Status.OK, hora());
            case "GET empresa/2":
                if (c[1].equals("relacionadas")) return json(empresasRelacionadas(u));
                break;
            case "GET agendamento/1":
                return json(idsAgendamento(u));
            case "GET agendamento/2":
                if (c[1].equals("buscar-limpar")) return json(buscarLimpar(u, p.param("ids")));
                return json(agendamento(u, Long.parseLong(c[1])));
            case "POST agendamento/3":
                if (c[2].equals("desmarcar_forcar")) {
                    agendamentoDoUsuario(u, Long.parseLong(c[1])).addProperty("forcarSincronizacao", false);
                    return texto(Response.Status.OK, "OK");
                }
                break;
            case "GET item/1":
            case "GET material/1":
            case "GET pintura/1":
            case "GET cor/1":
            case "GET ambiente/1":
            case "GET status/1":
            case "GET dano/1":
                return json(daEmpresa(armazem.dados.getAsJsonObject("dominios").getAsJsonArray(c[0]), empresa));
            case "GET tipo-assinatura/2":
            case "GET tipo-vistoria/2":
            case "GET empresa-filial/2":
                return json(daEmpresa(armazem.dados.getAsJsonObject("dominios").getAsJsonArray(c[0]), empresa(u, c[1])));
            case "GET configuracao/1":
                return json(configuracao(empresa));
            case "GET ambiente-modelo/1":
                return json(daEmpresa(armazem.lista("ambientesModelo"), empresa));
            case "GET item-modelo/1":
                return json(daEmpresa(armazem.lista("itensModelo"), empresa));
            case "GET imovel/1":
                return json(pesquisarImovel(u, empresa, p));
            case "POST vistoria/1":
                return texto(Response.Status.OK, String.valueOf(salvarVistoria(u, empresa, p)));
            case "PUT vistoria/3":
                if (c[2].equals("concluir-new")) return concluir(u, Long.parseLong(c[1]), p);
                break;
            case "POST assinatura/1":
                return salvarAssinatura(u, p);
            case "POST foto/1":
                return salvarFoto(u, p, null);
            case "POST foto/2":
                if (c[1].equals("dano")) return salvarFoto(u, p, obrigatorio(p.campo("codigoDano")));
                break;
            case "GET foto/3":
                return json(listarFotos(u, Long.parseLong(c[1]), c[2]));
            case "GET foto/5":
                return arquivoFoto(u, Long.parseLong(c[3]), c[4], false);
            case "GET foto/6":
                if (c[5].equals("thumb")) return arquivoFoto(u, Long.parseLong(c[3]), c[4], true);
                break;
            case "POST log/1":
                return registrarLog(u, p);
            case "POST usuarios-firebase/1":
                return registrarPush(u, p);
            case "POST ia/2":
                if (c[1].equals("extrair-itens-audio")) return extrairAudio(p, "itens");
                if (c[1].equals("extrair-dano-audio")) return extrairAudio(p, "danos");
                break;
        }
        return texto(Response.Status.NOT_FOUND, "Recurso não encontrado");
    }

    // ---- login and scope

    private Response login(Pedido p) {
        String email = p.headers.get("email");
        String senha = p.headers.get("senha");
        for (JsonElement e : armazem.lista("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (email != null && email.trim().equalsIgnoreCase(txt(u, "email")) && txt(u, "senha").equals(senha)) {
                String token = novaChave(16);
                armazem.sessoes.put(token, num(u, "id"));
                JsonObject empresa = armazem.porId("empresas", num(u, "idEmpresa"));
                JsonObject r = new JsonObject();
                r.add("id", u.get("id"));
                r.add("nome", u.get("nome"));
                r.add("idEmpresa", u.get("idEmpresa"));
                r.addProperty("token", token);
                r.add("nomeEmpresa", empresa.get("nome"));
                r.add("situacaoEmpresa", empresa.get("situacaoEmpresa"));
                r.add("empresaVistoria", empresa.get("empresaVistoria"));
                r.add("nacionalidadeEmpresa", empresa.get("nacionalidadeEmpresa"));
                return json(r);
            }
        }
        return texto(Response.Status.UNAUTHORIZED, "E-mail ou senha inválidos");
    }

    private Response esqueceuSenha(Pedido p) {
        String email = p.headers.get("email");
        for (JsonElement e : armazem.lista("usuarios")) {
            if (email != null && email.trim().equalsIgnoreCase(txt(e.getAsJsonObject(), "email"))) {
                JsonObject pedido = new JsonObject();
                pedido.addProperty("email", email.trim());
                pedido.addProperty("data", hora());
                armazem.resetRequests.add(pedido);
                return texto(Response.Status.OK, "OK");
            }
        }
        return texto(Response.Status.BAD_REQUEST, "E-mail não encontrado");
    }

    private JsonObject usuario(Pedido p) {
        Long id = p.headers.get("token") == null ? null : armazem.sessoes.get(p.headers.get("token"));
        if (id == null) throw new Erro(Response.Status.UNAUTHORIZED, SESSAO_INVALIDA);
        return armazem.porId("usuarios", id);
    }

    private Set<Long> empresasPermitidas(JsonObject u) {
        Set<Long> ids = new HashSet<>();
        ids.add(num(u, "idEmpresa"));
        for (JsonElement e : armazem.porId("empresas", num(u, "idEmpresa")).getAsJsonArray("relacionadas")) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    /** Company of the request: the given id when the user may act for it, the user's own when absent. */
    private long empresa(JsonObject u, String valor) {
        if (valor == null || valor.isBlank()) return num(u, "idEmpresa");
        long id = Long.parseLong(valor.trim());
        if (!empresasPermitidas(u).contains(id)) {
            throw new Erro(Response.Status.FORBIDDEN, "Empresa não permitida para este usuário");
        }
        return id;
    }

    // ---- sync

    private static String hora() {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        formato.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return formato.format(new Date());
    }

    private JsonArray empresasRelacionadas(JsonObject u) {
        JsonArray r = new JsonArray();
        JsonObject propria = armazem.porId("empresas", num(u, "idEmpresa"));
        r.add(semCampos(propria, "relacionadas", "nacionalidadeEmpresa"));
        for (JsonElement id : propria.getAsJsonArray("relacionadas")) {
            r.add(semCampos(armazem.porId("empresas", id.getAsLong()), "relacionadas", "nacionalidadeEmpresa"));
        }
        return r;
    }

    /** Rows of one company, without the idEmpresa column. */
    private static JsonArray daEmpresa(JsonArray linhas, long empresa) {
        JsonArray r = new JsonArray();
        for (JsonElement e : linhas) {
            if (num(e.getAsJsonObject(), "idEmpresa") == empresa) r.add(semCampos(e.getAsJsonObject(), "idEmpresa"));
        }
        return r;
    }

    private JsonObject configuracao(long empresa) {
        JsonObject c = armazem.dados.getAsJsonObject("configuracao").getAsJsonObject(String.valueOf(empresa));
        if (c != null) return c;
        c = new JsonObject();
        c.addProperty("resolucao", 1280);
        c.addProperty("resolucaoVideo", "HD");
        c.addProperty("danos", true);
        c.addProperty("assinatura", true);
        c.addProperty("cadastrarItemIa", true);
        return c;
    }

    private JsonArray idsAgendamento(JsonObject u) {
        JsonArray r = new JsonArray();
        for (JsonElement e : armazem.lista("agendamentos")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "idVistoriador") == num(u, "id") && "EM_ANDAMENTO".equals(txt(a, "status"))) r.add(a.get("id"));
        }
        return r;
    }

    private JsonObject agendamentoDoUsuario(JsonObject u, long id) {
        JsonObject a = armazem.porId("agendamentos", id);
        if (a == null || num(a, "idVistoriador") != num(u, "id")) {
            throw new Erro(Response.Status.NOT_FOUND, "Agendamento não encontrado");
        }
        return a;
    }

    /** The schedule with the property's previous concluded inspection (read-only) and the
     *  inspection to edit, built from it with the same comparison codes. */
    private JsonObject agendamento(JsonObject u, long id) {
        JsonObject a = agendamentoDoUsuario(u, id).deepCopy();
        JsonObject anterior = armazem.ultimaVistoriaConcluida(num(a, "idImovel"), id);
        if (anterior == null) {
            a.add("vistoriaModelo", new JsonObject());
            return a;
        }
        JsonObject comparacao = semCampos(anterior.getAsJsonObject("dados"), "idMobile", "codDispositivo", "qtdFoto",
                "localizacoesVistoriador", "imovel", "idAgendamento", "idTipoVistoria");
        comparacao.add("id", anterior.get("id"));
        if (!comparacao.has("contestacoes")) comparacao.add("contestacoes", new JsonArray());
        JsonObject modelo = semCampos(comparacao, "id", "leituraAgua", "leituraAguaQuente", "leituraEnergia",
                "leituraEnergia2", "leituraGas", "contestacoes");
        if (modelo.has("ambientesVistoriasTO")) {
            for (JsonElement ambiente : modelo.getAsJsonArray("ambientesVistoriasTO")) {
                ambiente.getAsJsonObject().add("danos", new JsonArray());
            }
        }
        a.add("vistoriaComparacao", comparacao);
        a.add("vistoriaModelo", modelo);
        return a;
    }

    private JsonArray buscarLimpar(JsonObject u, String ids) {
        JsonArray r = new JsonArray();
        if (ids == null) return r;
        for (String texto : ids.split(",")) {
            if (texto.isBlank()) continue;
            long id = Long.parseLong(texto.trim());
            JsonObject a = armazem.porId("agendamentos", id);
            if (a == null || !"EM_ANDAMENTO".equals(txt(a, "status")) || num(a, "idVistoriador") != num(u, "id")) r.add(id);
        }
        return r;
    }

    private JsonArray pesquisarImovel(JsonObject u, long empresa, Pedido p) {
        long idEmpresa = p.param("idImobiliaria") != null ? empresa(u, p.param("idImobiliaria")) : empresa;
        String busca = normalizar(p.param("endereco") == null ? "" : p.param("endereco"));
        JsonArray r = new JsonArray();
        for (JsonElement e : armazem.lista("imoveis")) {
            JsonObject im = e.getAsJsonObject();
            String descricao = descricaoImovel(im);
            if (num(im, "idEmpresa") == idEmpresa && normalizar(descricao).contains(busca) && r.size() < 50) {
                JsonObject d = new JsonObject();
                d.add("id", im.get("id"));
                d.addProperty("descricao", descricao);
                r.add(d);
            }
        }
        return r;
    }

    private static String descricaoImovel(JsonObject im) {
        StringBuilder s = new StringBuilder(String.valueOf(txt(im, "endereco")));
        if (txt(im, "numero") != null) s.append(", ").append(txt(im, "numero"));
        for (String campo : new String[]{"complemento", "bairro"}) {
            if (txt(im, campo) != null && !txt(im, campo).isBlank()) s.append(" - ").append(txt(im, campo));
        }
        if (txt(im, "cidade") != null) s.append(" - ").append(txt(im, "cidade"));
        if (txt(im, "uf") != null) s.append("/").append(txt(im, "uf"));
        return s.toString();
    }

    private static String normalizar(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ---- upload

    private long salvarVistoria(JsonObject u, long empresa, Pedido p) {
        JsonElement corpo = p.json();
        if (corpo == null || !corpo.isJsonObject()) throw new Erro(Response.Status.BAD_REQUEST, "Vistoria inválida");
        JsonObject v = corpo.getAsJsonObject();
        String idMobile = txt(v, "idMobile");
        if (idMobile == null || idMobile.isBlank()) throw new Erro(Response.Status.BAD_REQUEST, "Vistoria sem identificação do aparelho");
        if (v.has("ambientesVistoriasTO") && !v.get("ambientesVistoriasTO").isJsonArray()) {
            throw new Erro(Response.Status.BAD_REQUEST, "Vistoria inválida");
        }
        for (JsonElement e : armazem.lista("vistorias")) {
            JsonObject existente = e.getAsJsonObject();
            if (num(existente, "idUsuario") == num(u, "id") && idMobile.equals(txt(existente.getAsJsonObject("dados"), "idMobile"))) {
                return num(existente, "id");
            }
        }
        long idEmpresa = num(v, "idEmpresa") > 0 ? empresa(u, String.valueOf(num(v, "idEmpresa"))) : empresa;
        long idAgendamento = num(v, "idAgendamento");
        long idImovel = 0;
        if (idAgendamento > 0) {
            JsonObject a = agendamentoDoUsuario(u, idAgendamento);
            if (!"EM_ANDAMENTO".equals(txt(a, "status"))) throw new Erro(Response.Status.BAD_REQUEST, "Agendamento já concluído");
            idImovel = num(a, "idImovel");
        } else if (v.has("imovel") && v.get("imovel").isJsonObject()) {
            idImovel = imovelAvulso(v.getAsJsonObject("imovel"), idEmpresa);
        } else if (num(v, "idImovel") > 0) {
            JsonObject im = armazem.porId("imoveis", num(v, "idImovel"));
            if (im == null || !empresasPermitidas(u).contains(num(im, "idEmpresa"))) {
                throw new Erro(Response.Status.NOT_FOUND, "Imóvel não encontrado");
            }
            idImovel = num(im, "id");
        }
        JsonObject registro = new JsonObject();
        long id = armazem.proximaVistoria++;
        registro.addProperty("id", id);
        registro.add("idUsuario", u.get("id"));
        registro.addProperty("idEmpresa", idEmpresa);
        if (idAgendamento > 0) registro.addProperty("idAgendamento", idAgendamento);
        if (idImovel > 0) registro.addProperty("idImovel", idImovel);
        registro.addProperty("concluida", false);
        registro.add("emails", new JsonArray());
        registro.add("dados", v);
        armazem.lista("vistorias").add(registro);
        return id;
    }

    /** Property created on the device: found again by codMobile, else added to the company. */
    private long imovelAvulso(JsonObject imovel, long idEmpresa) {
        String codMobile = txt(imovel, "codMobile");
        for (JsonElement e : armazem.lista("imoveis")) {
            if (codMobile != null && codMobile.equals(txt(e.getAsJsonObject(), "codMobile"))) return num(e.getAsJsonObject(), "id");
        }
        JsonObject novo = imovel.deepCopy();
        long id = armazem.proximoImovel++;
        novo.addProperty("id", id);
        novo.addProperty("idEmpresa", idEmpresa);
        armazem.lista("imoveis").add(novo);
        return id;
    }

    private JsonObject vistoriaDoUsuario(JsonObject u, String idTexto) {
        JsonObject v = idTexto == null ? null : armazem.porId("vistorias", Long.parseLong(idTexto.trim()));
        if (v == null || num(v, "idUsuario") != num(u, "id")) throw new Erro(Response.Status.NOT_FOUND, "Vistoria não encontrada");
        return v;
    }

    private Response concluir(JsonObject u, long id, Pedido p) {
        JsonObject v = vistoriaDoUsuario(u, String.valueOf(id));
        JsonElement emails = p.json();
        if (emails != null && !emails.isJsonArray()) throw new Erro(Response.Status.BAD_REQUEST, "Lista de e-mails inválida");
        if (emails != null) v.add("emails", emails);
        if (!v.get("concluida").getAsBoolean()) {
            v.addProperty("concluida", true);
            v.addProperty("ordemConclusao", armazem.proximaConclusao++);
            JsonObject a = armazem.porId("agendamentos", num(v, "idAgendamento"));
            if (a != null) a.addProperty("status", "CONCLUIDO");
        }
        return texto(Response.Status.OK, "OK");
    }

    private Response salvarAssinatura(JsonObject u, Pedido p) {
        JsonObject v = vistoriaDoUsuario(u, p.campo("idVistoria"));
        String idAssinaturaMobile = obrigatorio(p.campo("idAssinaturaMobile"));
        byte[] imagem = p.arquivos.get("imagem");
        if (imagem == null) throw new Erro(Response.Status.BAD_REQUEST, "Imagem da assinatura não enviada");
        armazem.assinaturas.removeIf(a -> a.idVistoria == num(v, "id") && a.idAssinaturaMobile.equals(idAssinaturaMobile));
        Armazem.Arquivo a = new Armazem.Arquivo();
        a.idVistoria = num(v, "id");
        a.idAssinaturaMobile = idAssinaturaMobile;
        a.bytes = imagem;
        armazem.assinaturas.add(a);
        return texto(Response.Status.OK, "OK");
    }

    private Response salvarFoto(JsonObject u, Pedido p, String codigoDano) {
        JsonObject v = vistoriaDoUsuario(u, p.campo("idVistoria"));
        String idAmbienteMobile = obrigatorio(p.campo("idAmbienteMobile"));
        String nomeFoto = obrigatorio(p.campo("nomeFoto"));
        byte[] bytes = p.arquivos.get("foto");
        if (bytes == null) throw new Erro(Response.Status.BAD_REQUEST, "Arquivo não enviado");
        String tipo = "VIDEO".equals(p.campo("tipo")) ? "VIDEO" : "FOTO";
        String codigoComparacao = null;
        JsonArray ambientes = v.getAsJsonObject("dados").getAsJsonArray("ambientesVistoriasTO");
        for (JsonElement e : ambientes == null ? new JsonArray() : ambientes) {
            if (idAmbienteMobile.equals(txt(e.getAsJsonObject(), "idMobile"))) codigoComparacao = txt(e.getAsJsonObject(), "idComparativo");
        }
        Armazem.Arquivo foto = null;
        for (Armazem.Arquivo f : armazem.fotos) {
            if (f.idVistoria == num(v, "id") && idAmbienteMobile.equals(f.idAmbienteMobile) && nomeFoto.equals(f.nomeFoto)
                    && Objects.equals(codigoDano, f.codigoDano)) foto = f;
        }
        if (foto == null) {
            foto = new Armazem.Arquivo();
            foto.id = armazem.proximaFoto++;
            foto.chave = novaChave(8);
            armazem.fotos.add(foto);
        }
        foto.idVistoria = num(v, "id");
        foto.idAmbienteMobile = idAmbienteMobile;
        foto.codigoComparacao = codigoComparacao;
        foto.codigoDano = codigoDano;
        foto.nomeFoto = nomeFoto;
        foto.tipo = tipo;
        foto.bytes = bytes;
        return texto(Response.Status.OK, "OK");
    }

    private static String obrigatorio(String valor) {
        if (valor == null || valor.isBlank()) throw new Erro(Response.Status.BAD_REQUEST, "Dados incompletos");
        return valor;
    }

    // ---- comparison photos

    /** Room photos (not damage ones) of the schedule's previous inspection for one comparison code. */
    private JsonArray listarFotos(JsonObject u, long idAgendamento, String codigo) {
        JsonObject a = agendamentoDoUsuario(u, idAgendamento);
        JsonObject anterior = armazem.ultimaVistoriaConcluida(num(a, "idImovel"), idAgendamento);
        JsonArray r = new JsonArray();
        for (Armazem.Arquivo f : armazem.fotos) {
            if (anterior != null && f.idVistoria == num(anterior, "id") && f.codigoDano == null && codigo.equals(f.codigoComparacao)) {
                JsonObject d = new JsonObject();
                d.addProperty("id", f.id);
                d.addProperty("idVistoria", f.idVistoria);
                d.addProperty("codigoComparacao", f.codigoComparacao);
                d.addProperty("chave", f.chave);
                d.addProperty("tipo", f.tipo);
                r.add(d);
            }
        }
        return r;
    }

    private Response arquivoFoto(JsonObject u, long id, String chave, boolean miniatura) throws IOException {
        for (Armazem.Arquivo f : armazem.fotos) {
            JsonObject v = armazem.porId("vistorias", f.idVistoria);
            if (f.id == id && f.chave.equals(chave) && empresasPermitidas(u).contains(num(v, "idEmpresa"))) {
                if (f.tipo.equals("VIDEO")) return binario("video/mp4", f.bytes);
                return binario("image/jpeg", miniatura ? miniatura(f.bytes) : f.bytes);
            }
        }
        return texto(Response.Status.NOT_FOUND, "Foto não encontrada");
    }

    private static byte[] miniatura(byte[] bytes) throws IOException {
        BufferedImage original = ImageIO.read(new ByteArrayInputStream(bytes));
        if (original == null || Math.max(original.getWidth(), original.getHeight()) <= 320) return bytes;
        double escala = 320.0 / Math.max(original.getWidth(), original.getHeight());
        BufferedImage menor = new BufferedImage((int) Math.round(original.getWidth() * escala),
                (int) Math.round(original.getHeight() * escala), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = menor.createGraphics();
        g.drawImage(original, 0, 0, menor.getWidth(), menor.getHeight(), null);
        g.dispose();
        return Armazem.jpeg(menor);
    }

    // ---- log, push token, AI

    private Response registrarLog(JsonObject u, Pedido p) {
        JsonElement corpo = p.json();
        if (corpo == null || !corpo.isJsonObject()) throw new Erro(Response.Status.BAD_REQUEST, "Log inválido");
        JsonObject log = new JsonObject();
        log.add("idUsuario", u.get("id"));
        log.addProperty("data", hora());
        log.add("mensagem", corpo.getAsJsonObject().get("mensagem"));
        log.add("dispositivo", corpo.getAsJsonObject().get("dispositivo"));
        armazem.logs.add(log);
        return texto(Response.Status.OK, "OK");
    }

    private Response registrarPush(JsonObject u, Pedido p) {
        JsonElement corpo = p.json();
        if (corpo == null || !corpo.isJsonObject() || txt(corpo.getAsJsonObject(), "token") == null) {
            throw new Erro(Response.Status.BAD_REQUEST, "Token inválido");
        }
        JsonObject registro = new JsonObject();
        registro.add("idUsuario", u.get("id"));
        registro.add("plataforma", corpo.getAsJsonObject().get("plataforma"));
        registro.add("token", corpo.getAsJsonObject().get("token"));
        armazem.pushTokens.put(num(u, "id"), registro);
        return texto(Response.Status.OK, "OK");
    }

    /** No transcriber here: checks and keeps the WAV, then answers the list of the seed file. */
    private Response extrairAudio(Pedido p, String lista) {
        byte[] audio = p.arquivos.get("arquivo");
        if (audio == null || audio.length < 12 || !new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(audio, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return texto(Response.Status.BAD_REQUEST, "Arquivo de áudio inválido");
        }
        Armazem.Arquivo a = new Armazem.Arquivo();
        a.nomeFoto = "audio.wav";
        a.tipo = lista;
        a.bytes = audio;
        armazem.audios.add(a);
        return json(armazem.dados.getAsJsonObject("ia").getAsJsonArray(lista));
    }

    // ---- helpers

    private static JsonObject semCampos(JsonObject o, String... campos) {
        JsonObject copia = o.deepCopy();
        for (String campo : campos) copia.remove(campo);
        return copia;
    }

    private String novaChave(int bytes) {
        byte[] b = new byte[bytes];
        aleatorio.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private Response json(JsonElement e) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", gson.toJson(e));
    }

    private static Response texto(Response.Status status, String mensagem) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain; charset=UTF-8", mensagem);
    }

    private static Response binario(String tipo, byte[] bytes) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, tipo, new ByteArrayInputStream(bytes), bytes.length);
    }
}
