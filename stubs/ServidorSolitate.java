/*
 * Stand-in for the app's HTTP server, which can't be had here: a small working replacement, with
 * only the JDK. It answers the endpoints the app posts to, in the tag format that Funcoes.obtemdados
 * reads, from the states, cities, funeral homes and death notices of a data file; condolence
 * messages and contacts live in memory. It also answers the contact address (contatomobile.php)
 * over HTTPS, with a key pair that it makes once with keytool in the keys folder.
 *
 *   java stubs/ServidorSolitate.java stubs/dados.txt 18080 target/chaves [443]
 *
 * The app reaches it through its config url, http://localhost:18080/solitate/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorSolitate {

    static final String SENHA = "solitate";

    static Map<String, String> ufs = new LinkedHashMap<>();
    static List<String[]> cidades = new ArrayList<>();
    static List<String[]> funerarias = new ArrayList<>();
    static List<String[]> falecidos = new ArrayList<>();
    static final List<String[]> mensagens = new ArrayList<>();
    static final List<String[]> contatos = new ArrayList<>();
    static int proximamsg = 1;

    public static void main(String[] args) throws Exception {
        for (String linha : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) continue;
            String[] c = linha.split("\\|", -1);
            switch (c[0]) {
                case "uf": ufs.put(c[1], c[2]); break;
                case "cidade": cidades.add(c); break;
                case "funeraria": funerarias.add(c); break;
                case "falecido": falecidos.add(c); break;
            }
        }
        InetAddress local = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.parseInt(args[1])), 0);
        http.createContext("/solitate/", ServidorSolitate::atender);
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, args.length > 3 ? Integer.parseInt(args[3]) : 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoSsl(new File(args[2]))));
        https.createContext("/contatomobile.php", ServidorSolitate::atender);
        https.start();
        System.out.println("Servidor pronto");
    }

    /** Makes the key pair (and a trust store with its certificate) once, then reuses it. */
    static SSLContext contextoSsl(File pasta) throws Exception {
        File chave = new File(pasta, "contato.p12");
        if (!chave.exists()) {
            pasta.mkdirs();
            File certificado = new File(pasta, "contato.crt");
            keytool("-genkeypair", "-alias", "contato", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=www.contato-app.example", "-ext", "SAN=dns:www.contato-app.example,dns:localhost",
                    "-keystore", chave.getPath());
            keytool("-exportcert", "-rfc", "-alias", "contato", "-file", certificado.getPath(), "-keystore", chave.getPath());
            keytool("-importcert", "-noprompt", "-alias", "contato", "-file", certificado.getPath(),
                    "-keystore", new File(pasta, "confianca.p12").getPath());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(chave)) {
            ks.load(entrada, SENHA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, SENHA.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void keytool(String... args) throws Exception {
        List<String> comando = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        comando.addAll(List.of(args));
        comando.addAll(List.of("-storetype", "PKCS12", "-storepass", SENHA));
        if (new ProcessBuilder(comando).inheritIO().start().waitFor() != 0) throw new IOException("keytool falhou");
    }

    static void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
        Map<String, String> campos = new HashMap<>();
        String consulta = troca.getRequestURI().getRawQuery();
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String texto : new String[]{consulta, corpo}) {
            if (texto == null || texto.isEmpty()) continue;
            for (String par : texto.split("&")) {
                String[] nv = par.split("=", 2);
                campos.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
            }
        }
        byte[] resposta;
        String tipo = "text/html; charset=UTF-8";
        int status = 200;
        synchronized (mensagens) {
            if (caminho.contains("/fotos/") || caminho.contains("/empresas/")) {
                resposta = imagem(nome, caminho.contains("/fotos/") ? falecidos : funerarias, caminho.contains("/fotos/") ? 13 : 6);
                tipo = "image/png";
            } else {
                String texto = responder(nome, campos);
                resposta = texto == null ? null : texto.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (resposta == null) {
            status = 404;
            resposta = "não encontrado".getBytes(StandardCharsets.UTF_8);
        }
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, resposta.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta);
        }
    }

    static String responder(String endpoint, Map<String, String> campos) {
        String d = campos.getOrDefault("d", "");
        StringBuilder r = new StringBuilder();
        switch (endpoint) {
            case "getcidadeuf.php":
                for (String[] c : cidades) r.append(registro("id", c[1], "nome", c[2], "uf", c[3]));
                return retorno(100) + r;
            case "getuf.php":
                for (Map.Entry<String, String> uf : ufs.entrySet()) r.append(registro("id", uf.getKey(), "nome", uf.getValue()));
                return retorno(100) + r;
            case "getcidade.php":
                for (String[] c : cidades) if (c[3].equals(d)) r.append(registro("id", c[1], "nome", c[2]));
                return r.length() > 0 ? retorno(100) + r : retorno(101);
            case "getpessoas.php": return pessoas(campos);
            case "getmsg.php": {
                String idfalecido = tag("idfalecido", d), guid = tag("guid", d);
                for (String[] m : mensagens) {
                    if (m[1].equals(idfalecido)) {
                        r.append("<msg><idmsg>").append(m[4].equals(guid) ? m[0] : "").append("</idmsg><nome>").append(m[2])
                                .append("</nome><texto>").append(m[3]).append("</texto></msg>");
                    }
                }
                return r.length() > 0 ? retorno(100) + r : retorno(101);
            }
            case "sendmsg.php": {
                String dados = hexa(d);
                String idfalecido = tag("idfalecido", dados), nome = tag("nome", dados), guid = tag("guid", dados);
                String texto = tag("msg", dados).replace("''", "'");
                if (linha(falecidos, idfalecido) == null || nome.isBlank() || guid.isEmpty() || texto.isEmpty()) return retorno(101);
                String idmsg = String.valueOf(proximamsg++);
                mensagens.add(new String[]{idmsg, idfalecido, nome, texto, guid});
                return retorno(100) + "<idmsg>" + idmsg + "</idmsg>";
            }
            case "delmsg.php": {
                String dados = hexa(d);
                String idmsg = tag("idmsg", dados), guid = tag("guid", dados);
                boolean apagou = mensagens.removeIf(m -> m[0].equals(idmsg) && m[4].equals(guid));
                return retorno(apagou ? 100 : 103);
            }
            case "getfuneraria.php": {
                String[] f = linha(funerarias, campos.getOrDefault("id", ""));
                if (f == null) return null;
                return "<html><body><h1>" + f[3] + "</h1><p>" + f[4] + "</p><p>" + f[5] + " - " + cidade(f[2]) + "</p></body></html>";
            }
            case "contatomobile.php": {
                String[] contato = {campos.get("ednome"), campos.get("edmail"), campos.get("edtelefone"), campos.get("edmsg")};
                for (String campo : contato) if (campo == null || campo.isBlank()) return retorno(101);
                contatos.add(contato);
                System.out.println("contato: " + String.join(" | ", contato));
                return retorno(100);
            }
        }
        return null;
    }

    /** The city's funeral homes and its records above idf; they are news (not=S) when idf is above 0. */
    static String pessoas(Map<String, String> campos) {
        int idf = Integer.parseInt(campos.getOrDefault("idf", "0"));
        String idc = campos.getOrDefault("idc", "");
        StringBuilder funer = new StringBuilder(), regs = new StringBuilder();
        for (String[] f : funerarias) {
            if (!f[2].equals(idc)) continue;
            funer.append("<funeraria>").append(campos("idfuneraria", f[1], "nomefuneraria", f[3], "idcidade", f[2], "furlfoto", f[6],
                    "telefone", f[4], "cidade", cidade(f[2]), "endereco", f[5])).append("</funeraria>");
        }
        List<String[]> novos = new ArrayList<>();
        for (String[] p : falecidos) if (p[2].equals(idc) && Integer.parseInt(p[1]) > idf) novos.add(p);
        novos.sort((a, b) -> Integer.parseInt(a[1]) - Integer.parseInt(b[1]));
        for (String[] p : novos) {
            regs.append(registro("id", p[1], "idfuneraria", p[3], "nome", p[4], "apelido", p[5], "nascimento", p[6], "morte", p[7],
                    "causamorte", p[8], "velorio", p[9], "sepultamento", p[10], "pai", p[11], "mae", p[12], "urlfoto", p[13],
                    "residiaem", p[14], "not", idf > 0 ? "S" : "N"));
        }
        return retorno(100) + "<registros>" + novos.size() + "</registros><funerarias>" + funer + "</funerarias>" + regs;
    }

    /** A solid square whose colour comes from the name, for each image name that the data gives. */
    static byte[] imagem(String nome, List<String[]> linhas, int coluna) throws IOException {
        boolean existe = false;
        for (String[] l : linhas) existe |= l[coluna].equals(nome);
        if (!existe || nome.isEmpty()) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color cor = Color.getHSBColor((nome.hashCode() & 0xff) / 255f, 0.4f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, cor.getRGB());
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(img, "png", saida);
        return saida.toByteArray();
    }

    static String[] linha(List<String[]> linhas, String id) {
        for (String[] l : linhas) if (l[1].equals(id)) return l;
        return null;
    }

    static String cidade(String id) {
        String[] c = linha(cidades, id);
        return c == null ? "" : c[2] + "/" + c[3];
    }

    static String retorno(int codigo) {
        return "<retorno>" + codigo + "</retorno>";
    }

    static String campos(String... nv) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < nv.length; i += 2) r.append('<').append(nv[i]).append('>').append(nv[i + 1]).append("</").append(nv[i]).append('>');
        return r.toString();
    }

    static String registro(String... nv) {
        return "<registro>" + campos(nv) + "</registro>";
    }

    static String tag(String nome, String origem) {
        int i = origem.indexOf("<" + nome + ">"), f = origem.indexOf("</" + nome + ">");
        return i < 0 || f < i ? "" : origem.substring(i + nome.length() + 2, f);
    }

    static String hexa(String hexa) {
        byte[] b = new byte[hexa.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hexa.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }
}
