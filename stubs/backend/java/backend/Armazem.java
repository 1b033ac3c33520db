// Part of the stand-in for the app's REST backend (BackendStub): its in-memory store.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * In-memory store of the backend stand-in (see BackendStub). Starts from the seed file
 * stubs/backend/dados.json; every change stays in memory. Tests read what the stand-in received
 * through these public fields.
 */
public class Armazem {

    /** Seed and live rows: empresas, usuarios, dominios{kind}, configuracao, ambientesModelo,
     *  itensModelo, imoveis, agendamentos, vistorias ({id, idUsuario, idEmpresa, idAgendamento,
     *  idImovel, concluida, ordemConclusao, emails[], dados = body as posted}), ia{itens, danos}. */
    public final JsonObject dados;
    /** token -> user id. */
    public final Map<String, Long> sessoes = new LinkedHashMap<>();
    /** Photos/videos (seeded + POST foto and foto/dano), signatures, AI audio uploads. */
    public final List<Arquivo> fotos = new ArrayList<>();
    public final List<Arquivo> assinaturas = new ArrayList<>();
    public final List<Arquivo> audios = new ArrayList<>();
    /** {idUsuario, data, mensagem, dispositivo} */
    public final JsonArray logs = new JsonArray();
    /** user id -> {idUsuario, plataforma, token} */
    public final Map<Long, JsonObject> pushTokens = new LinkedHashMap<>();
    /** {email, data} */
    public final JsonArray resetRequests = new JsonArray();

    long proximaVistoria = 1;
    long proximaFoto = 1;
    long proximoImovel = 1;
    long proximaConclusao = 1;

    /** One stored file: a photo/video (idAmbienteMobile, codigoComparacao, codigoDano for damage
     *  media, nomeFoto, tipo FOTO|VIDEO, chave), a signature (idAssinaturaMobile) or an audio. */
    public static class Arquivo {
        public long id;
        public long idVistoria;
        public String idAmbienteMobile;
        public String codigoComparacao;
        public String codigoDano;
        public String nomeFoto;
        public String tipo;
        public String chave;
        public String idAssinaturaMobile;
        public transient byte[] bytes;
    }

    Armazem(Path arquivo) throws IOException {
        dados = JsonParser.parseString(Files.readString(arquivo, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : dados.remove("fotos").getAsJsonArray()) {
            Arquivo foto = new Gson().fromJson(e, Arquivo.class);
            foto.bytes = gerarJpeg(foto.id, 640, 480);
            fotos.add(foto);
            proximaFoto = Math.max(proximaFoto, foto.id + 1);
        }
        for (JsonElement e : lista("vistorias")) {
            proximaVistoria = Math.max(proximaVistoria, num(e.getAsJsonObject(), "id") + 1);
            proximaConclusao = Math.max(proximaConclusao, num(e.getAsJsonObject(), "ordemConclusao") + 1);
        }
        for (JsonElement e : lista("imoveis")) {
            proximoImovel = Math.max(proximoImovel, num(e.getAsJsonObject(), "id") + 1);
        }
    }

    public JsonArray lista(String nome) {
        return dados.getAsJsonArray(nome);
    }

    public JsonObject porId(String lista, long id) {
        for (JsonElement e : lista(lista)) {
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Last concluded inspection of a property, leaving out the one made for the given schedule. */
    public JsonObject ultimaVistoriaConcluida(long idImovel, long idAgendamentoIgnorado) {
        JsonObject ultima = null;
        if (idImovel == 0) return null;
        for (JsonElement e : lista("vistorias")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("concluida").getAsBoolean() && num(v, "idImovel") == idImovel
                    && num(v, "idAgendamento") != idAgendamentoIgnorado
                    && (ultima == null || num(v, "ordemConclusao") > num(ultima, "ordemConclusao"))) {
                ultima = v;
            }
        }
        return ultima;
    }

    static long num(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String txt(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A small coloured JPEG standing in for a photo taken in a previous inspection. */
    static byte[] gerarJpeg(long semente, int largura, int altura) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage imagem = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagem.createGraphics();
        Random aleatorio = new Random(semente);
        g.setColor(new Color(aleatorio.nextInt(0xFFFFFF)));
        g.fillRect(0, 0, largura, altura);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(aleatorio.nextInt(0xFFFFFF)));
            g.fillRect(aleatorio.nextInt(largura), aleatorio.nextInt(altura), largura / 4, altura / 4);
        }
        g.dispose();
        return jpeg(imagem);
    }

    static byte[] jpeg(BufferedImage imagem) {
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            ImageIO.write(imagem, "jpg", saida);
            return saida.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
