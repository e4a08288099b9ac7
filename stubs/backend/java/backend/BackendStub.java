// Stand-in for the app's REST backend (not part of the app; built on the test class path only).
// A small in-memory HTTP server on 127.0.0.1 that serves the paths of service/IBackendApi.kt under
// /api/ and computes every answer from its own state, loaded from the seed file /backend/seed.json.
// State changes stay in memory. Keys starting with "_" in the seed are its own and are never sent.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class BackendStub {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter OAUTH_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final long TOKEN_SECONDS = 7 * 24 * 3600;
    private static final List<String> USER_KEYS = List.of("ID", "NomeResponsavel", "Nome", "CNPJ", "CPF", "RazaoSocial",
            "NomeFantasia", "Email", "TelefoneResidencial", "TelefoneComercial", "Telefone", "Imagem");
    private static final Map<String, String> PROFILE_FIELDS = Map.of("nomeResponsavel", "NomeResponsavel", "nome", "Nome",
            "telefoneComercial", "TelefoneComercial", "telefone", "Telefone", "email", "Email");
    private static final String INACTIVE = "O distribuidor está inativo";

    /** A business or access error: answered with this HTTP status and the message as "Mensagem". */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();   // issued token -> bound user ID (null until log-in)
    private final Map<String, String> codes = new HashMap<>();    // pending reset code -> user ID
    private final Map<String, byte[]> photos = new HashMap<>();   // user ID -> uploaded JPEG bytes
    private final List<JsonObject> pushTokens = new ArrayList<>();
    private int photoVersion;

    private BackendStub() throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("/backend/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
        seed.getAsJsonArray("orders").forEach(o -> orders.add(o.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
    }

    /** Loads the seed, binds 127.0.0.1 on a free port and starts serving. */
    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    // Read-only views of the state, for tests; each returns a deep copy.

    public synchronized JsonObject order(String id) {
        return orders.stream().filter(o -> id.equals(str(o, "ID"))).findFirst().map(JsonObject::deepCopy).orElse(null);
    }

    public synchronized JsonObject user(String login) {
        return users.stream().filter(u -> str(u, "Login").equalsIgnoreCase(login)).findFirst().map(JsonObject::deepCopy).orElse(null);
    }

    /** The code last "e-mailed" to the user found by this e-mail or CPF, or null when none is pending. */
    public synchronized String resetCode(String emailOrCpfDigits) {
        JsonObject u = findByEmailOrCpf(emailOrCpfDigits);
        if (u == null) return null;
        return codes.entrySet().stream().filter(e -> e.getValue().equals(str(u, "ID"))).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public synchronized List<JsonObject> pushTokens() {
        List<JsonObject> copy = new ArrayList<>();
        pushTokens.forEach(t -> copy.add(t.deepCopy()));
        return copy;
    }

    // HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring("/api/".length()), ex);
        } catch (Fail f) {
            reply = json(f.status, envelope(false, null, f.getMessage(), null));
        } catch (RuntimeException e) {
            reply = json(500, envelope(false, null, "Erro interno: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (method.equals("POST") && path.equals("auth")) return auth(raw);
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        if (method.equals("GET") && seg.length == 2 && seg[0].equals("foto")) return photo(last);

        String token = bearer(ex.getRequestHeaders().getFirst("Authorization"));
        JsonObject body = raw.isBlank() ? new JsonObject() : parse(raw);
        Object result = switch (method + " " + path) {
            case "POST distribuidor/autenticacao" -> logIn(token, body);
            case "PUT distribuidor/senha/primeira" -> firstAccess(token, body, "distribuidor");
            case "PUT distribuidor/entregador/senha/primeira" -> firstAccess(token, body, "entregador");
            case "PUT distribuidor/senha" -> changePassword(token, body);
            case "POST distribuidor/validacao/email" -> sendCode(body);
            case "POST distribuidor/validacao/codigo" -> checkCode(body);
            case "PUT distribuidor/senha/reset" -> resetPassword(body);
            case "PUT distribuidor/cadcpfdtnasc" -> forceRegister(token, body);
            case "GET distribuidor/dadosDistribuidor" -> userView(role(token, "distribuidor"));
            case "GET distribuidor/dadosEntregador" -> userView(role(token, "entregador"));
            case "GET distribuidor/pedido/tempos-entrega" -> deliveryTimes();
            case "GET distribuidor/avaliacoes" -> ofDistributor("evaluations", role(token, "distribuidor"));
            case "GET distribuidor/consumidor-favoritos" -> ofDistributor("favorites", role(token, "distribuidor"));
            case "POST distribuidor/pushtoken" -> storePushToken(token, body);
            default -> null;
        };
        if (result == null) {
            String shape = method + " " + path.substring(0, path.length() - last.length()) + "*";
            result = switch (shape) {
                case "GET consumidor/termos/*" -> terms(last);
                case "GET distribuidor/pedidos/*" -> ordersByStatus(token, last);
                case "GET distribuidor/pedidos/entregador/*" -> delivererOrders(token, last);
                case "GET distribuidor/pedidos/entregadores/*" -> deliverers(token, last);
                case "GET distribuidor/media/*" -> average(token, last);
                case "GET distribuidor/pedido/detalhe/*" -> stripped(visibleOrder(current(token), last));
                case "PUT distribuidor/pedido/informar-tempo/*" -> deliveryTime(token, last, body);
                case "PUT distribuidor/pedido/aceitar/*" -> accept(token, last);
                case "PUT distribuidor/pedido/recusar/*" -> refuse(token, last, body);
                case "POST distribuidor/pedido/vincularentregador/*" -> linkDeliverer(token, last, body);
                case "PUT distribuidor/pedido/cancelar/*" -> cancel(token, last, body);
                case "PUT distribuidor/pedido/confirmarentrega/*" -> confirmDelivery(token, last, body);
                case "POST distribuidor/pedido/confirmarentregamalsucedida/*" -> undelivered(token, last, body);
                default -> null;
            };
        }
        if (result == null && seg.length == 3 && seg[0].equals("distribuidor")
                && (seg[1].equals("distribuidor") || seg[1].equals("entregador"))) {
            if (method.equals("GET") && last.equals("foto")) result = str(current(token), "Imagem");
            else if (method.equals("PUT") && last.equals("cadastro")) result = updateProfile(token, body);
        }
        if (result == null) throw new Fail(404, "Recurso não encontrado: " + method + " /api/" + path);
        JsonObject user = token == null ? null : userById(tokens.get(token));
        return json(200, envelope(true, result, "", user));
    }

    private Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The ResponseWrapper envelope; the pop-up flags are those of the user bound to the token. */
    private JsonObject envelope(boolean success, Object result, String message, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("Sucesso", success);
        o.add("Retorno", gson.toJsonTree(result));
        o.addProperty("Mensagem", message);
        o.addProperty("CarregaPopup", user != null && bool(user, "CarregaPopup", false));
        o.addProperty("PopupLoja", user != null && bool(user, "PopupLoja", false));
        return o;
    }

    private JsonObject parse(String raw) {
        try {
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Corpo da requisição inválido");
        }
    }

    // Authentication

    private Reply auth(String form) {
        Map<String, String> f = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject client = seed.getAsJsonObject("client");
        if (!"password".equals(f.get("grant_type")) || !str(client, "id").equals(f.get("username"))
                || !str(client, "secret").equals(f.get("password")))
            throw new Fail(400, "Credenciais do cliente inválidas");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, null);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_SECONDS - 1);
        o.addProperty("userName", f.get("username"));
        o.addProperty(".issued", OAUTH_DATE.format(now));
        o.addProperty(".expires", OAUTH_DATE.format(now.plusSeconds(TOKEN_SECONDS)));
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private String bearer(String header) {
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer") || !tokens.containsKey(parts[1]))
            throw new Fail(401, "Token de acesso ausente ou inválido");
        return parts[1];
    }

    private JsonObject current(String token) {
        JsonObject u = userById(tokens.get(token));
        if (u == null) throw new Fail(401, "Usuário não autenticado");
        return u;
    }

    private JsonObject role(String token, String type) {
        JsonObject u = current(token);
        if (!str(u, "TipoUsuario").equals(type)) throw new Fail(400, "Operação não permitida para este usuário");
        return u;
    }

    /** The current distributor for an order action: a disabled one is refused with the message the app checks. */
    private JsonObject activeDistributor(String token) {
        JsonObject u = role(token, "distribuidor");
        if (!bool(u, "Ativo", true)) throw new Fail(403, INACTIVE);
        return u;
    }

    private JsonObject logIn(String token, JsonObject body) {
        JsonObject u = users.stream().filter(x -> str(x, "Login").equalsIgnoreCase(str(body, "Login").trim())).findFirst().orElse(null);
        if (u == null || !str(u, "Senha").equals(str(body, "Senha"))) throw new Fail(401, "Login ou senha inválidos");
        tokens.put(token, str(u, "ID"));
        JsonObject access = new JsonObject();
        access.addProperty("PrimeiroAcesso", bool(u, "PrimeiroAcesso", false));
        access.addProperty("TipoUsuario", str(u, "TipoUsuario"));
        access.addProperty("ID", str(u, "ID"));
        access.addProperty("Nome", name(u));
        return access;
    }

    // Passwords

    private String firstAccess(String token, JsonObject body, String type) {
        JsonObject u = role(token, type);
        checkPassword(u, body);
        u.addProperty("PrimeiroAcesso", false);
        return "Senha cadastrada com sucesso";
    }

    private String changePassword(String token, JsonObject body) {
        checkPassword(current(token), body);
        return "Senha alterada com sucesso";
    }

    private void checkPassword(JsonObject u, JsonObject body) {
        // 417 (expectation failed) is the status the password screens read this refusal under.
        if (!str(u, "Senha").equals(str(body, "Anterior"))) throw new Fail(417, "A senha atual não confere");
        setPassword(u, body);
    }

    private void setPassword(JsonObject u, JsonObject body) {
        if (str(body, "Nova").isEmpty()) throw new Fail(400, "Informe a nova senha");
        u.addProperty("Senha", str(body, "Nova"));
    }

    private String sendCode(JsonObject body) {
        JsonObject u = findByEmailOrCpf(str(body, "Email_CPF"));
        if (u == null) throw new Fail(400, "E-mail ou CPF não cadastrado");
        codes.values().removeIf(id -> id.equals(str(u, "ID")));
        String code;
        do {
            code = String.format("%05d", random.nextInt(100000));
        } while (codes.containsKey(code));
        codes.put(code, str(u, "ID"));
        return "Código enviado para " + str(u, "Email");
    }

    private String checkCode(JsonObject body) {
        if (!codes.containsKey(str(body, "Codigo").trim())) throw new Fail(400, "Código inválido");
        return "Código válido";
    }

    private String resetPassword(JsonObject body) {
        String userId = codes.get(str(body, "Codigo").trim());
        if (userId == null) throw new Fail(400, "Código inválido");
        setPassword(userById(userId), body);
        codes.remove(str(body, "Codigo").trim());
        return "Senha redefinida com sucesso";
    }

    /** An e-mail matches Email or Login; anything else is compared by its digits with CPF and CPFResponsavel. */
    private JsonObject findByEmailOrCpf(String value) {
        String v = value == null ? "" : value.trim();
        String digits = v.replaceAll("\\D", "");
        for (JsonObject u : users) {
            if (v.contains("@") ? v.equalsIgnoreCase(str(u, "Email")) || v.equalsIgnoreCase(str(u, "Login"))
                    : !digits.isEmpty() && (digits.equals(str(u, "CPF").replaceAll("\\D", ""))
                    || digits.equals(str(u, "CPFResponsavel").replaceAll("\\D", ""))))
                return u;
        }
        return null;
    }

    // Profile, menu and device

    private JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        USER_KEYS.stream().filter(u::has).forEach(k -> o.add(k, u.get(k).deepCopy()));
        return o;
    }

    private JsonObject updateProfile(String token, JsonObject body) {
        JsonObject u = current(token);
        String field = str(body, "campo");
        String value = str(body, "valor");
        if (field.equals("Foto")) {
            byte[] jpeg;
            try {
                jpeg = Base64.getDecoder().decode(value.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "Foto inválida");
            }
            if (jpeg.length == 0) throw new Fail(400, "Foto inválida");
            photos.put(str(u, "ID"), jpeg);
            u.addProperty("Imagem", baseUrl() + "foto/" + str(u, "ID") + ".jpg?v=" + (++photoVersion));
        } else if (PROFILE_FIELDS.containsKey(field)) {
            if (value.isBlank()) throw new Fail(400, "Informe o valor do campo");
            if (PROFILE_FIELDS.get(field).equals("Email") && users.stream().anyMatch(o -> o != u && str(o, "Email").equalsIgnoreCase(value)))
                throw new Fail(400, "E-mail já cadastrado");
            u.addProperty(PROFILE_FIELDS.get(field), value);
        } else {
            throw new Fail(400, "Campo desconhecido: " + field);
        }
        return userView(u);
    }

    private Reply photo(String file) {
        byte[] jpeg = photos.get(file.replaceFirst("\\.jpg$", ""));
        if (jpeg == null) throw new Fail(404, "Foto não encontrada");
        return new Reply(200, "image/jpeg", jpeg);
    }

    private JsonObject forceRegister(String token, JsonObject body) {
        JsonObject u = role(token, "distribuidor");
        if (str(body, "CPFResponsavel").isEmpty() || str(body, "DtNascResponsavel").isEmpty())
            throw new Fail(400, "Informe o CPF e a data de nascimento");
        u.addProperty("CPFResponsavel", str(body, "CPFResponsavel"));
        u.addProperty("DtNascResponsavel", str(body, "DtNascResponsavel"));
        u.addProperty("CarregaPopup", false);
        return userView(u);
    }

    private String terms(String type) {
        JsonObject terms = seed.getAsJsonObject("terms");
        if (!terms.has(type)) throw new Fail(404, "Termo não encontrado");
        return terms.get(type).getAsString();
    }

    private JsonArray deliveryTimes() {
        JsonArray list = new JsonArray();
        seed.getAsJsonArray("deliveryTimes").forEach(t -> {
            JsonObject o = new JsonObject();
            o.add("Tempo", t.deepCopy());
            list.add(o);
        });
        return list;
    }

    /** The seed entries of the given list that belong to this distributor. */
    private JsonArray ofDistributor(String list, JsonObject distributor) {
        JsonArray out = new JsonArray();
        seed.getAsJsonArray(list).forEach(e -> {
            if (str(e.getAsJsonObject(), "_DistribuidorID").equals(str(distributor, "ID"))) out.add(stripped(e.getAsJsonObject()));
        });
        return out;
    }

    private JsonObject average(String token, String distributorId) {
        current(token);
        JsonObject d = userById(distributorId);
        if (d == null) throw new Fail(404, "Distribuidor não encontrado");
        JsonArray evaluations = ofDistributor("evaluations", d);
        double sum = 0;
        for (JsonElement e : evaluations) sum += e.getAsJsonObject().get("Nota").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("Distribuidor_ID", Integer.parseInt(distributorId));
        o.addProperty("Media", evaluations.isEmpty() ? 0 : (float) (sum / evaluations.size()));
        return o;
    }

    private JsonObject deliverers(String token, String distributorId) {
        current(token);
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            if (!str(u, "TipoUsuario").equals("entregador") || !str(u, "_DistribuidorID").equals(distributorId)) continue;
            JsonObject d = new JsonObject();
            for (String k : List.of("ID", "Nome", "CPF", "Email", "Telefone", "Imagem")) d.addProperty(k, str(u, k));
            list.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("Lista", list);
        o.addProperty("Total", list.size());
        return o;
    }

    private String storePushToken(String token, JsonObject body) {
        JsonObject u = current(token);
        pushTokens.removeIf(t -> str(t, "Identificador").equals(str(body, "Identificador")));
        JsonObject t = new JsonObject();
        for (String k : List.of("Identificador", "Token", "SistemaOperacional")) t.addProperty(k, str(body, k));
        t.addProperty("UsuarioID", str(u, "ID"));
        pushTokens.add(t);
        return "Token registrado";
    }

    // Orders

    private JsonArray ordersByStatus(String token, String selector) {
        JsonObject d = role(token, "distribuidor");
        List<String> statuses = switch (selector) {
            case "meusPedidos" -> List.of("pedidoConfirmado", "pedidoAndamento", "aCaminho", "entregaMalSucedida");
            case "pedidoRealizado", "pedidoCancelado", "pedidoEntregue" -> List.of(selector);
            default -> throw new Fail(400, "Status desconhecido: " + selector);
        };
        JsonArray list = new JsonArray();
        orders.stream().filter(o -> str(o, "DistribuidorID").equals(str(d, "ID")) && statuses.contains(str(o, "Status")))
                .forEach(o -> list.add(stripped(o)));
        return list;
    }

    private JsonObject delivererOrders(String token, String status) {
        JsonObject u = role(token, "entregador");
        if (!status.equals("aCaminho") && !status.equals("pedidoEntregue")) throw new Fail(400, "Status desconhecido: " + status);
        JsonArray list = new JsonArray();
        for (JsonObject o : orders) {
            if (!str(o, "EntregadorID").equals(str(u, "ID")) || !str(o, "Status").equals(status)) continue;
            JsonObject a = o.getAsJsonObject("EnderecoEntrega");
            JsonObject row = new JsonObject();
            for (String k : List.of("ID", "Status", "Latitude", "Longitude", "Distancia")) row.addProperty(k, str(o, k));
            row.addProperty("EnderecoLogradouro", str(a, "EnderecoTexto"));
            for (String k : List.of("Numero", "Complemento", "Bairro", "Cidade", "Estado")) row.addProperty("Endereco" + k, str(a, k));
            row.add("DistribuidorFavoritoID", o.get("DistribuidorFavoritoID"));
            row.add("DistribuidorID", o.get("DistribuidorID"));
            list.add(row);
        }
        JsonObject r = new JsonObject();
        r.addProperty("Total", list.size());
        r.add("Lista", list);
        return r;
    }

    /** An order the user may see: its distributor's, or one assigned to the deliverer. */
    private JsonObject visibleOrder(JsonObject user, String id) {
        String uid = str(user, "ID");
        return orders.stream().filter(o -> str(o, "ID").equals(id)
                        && (str(user, "TipoUsuario").equals("distribuidor") ? str(o, "DistribuidorID") : str(o, "EntregadorID")).equals(uid))
                .findFirst().orElseThrow(() -> new Fail(404, "Pedido não encontrado"));
    }

    private JsonObject orderIn(JsonObject user, String id, String... allowed) {
        JsonObject o = visibleOrder(user, id);
        if (!List.of(allowed).contains(str(o, "Status")))
            throw new Fail(400, "O pedido " + id + " está no status " + str(o, "Status") + " e não permite esta ação");
        return o;
    }

    private void move(JsonObject order, String status, String label, String reason, String description) {
        String now = LocalDateTime.now().format(STAMP);
        order.addProperty("Status", status);
        order.addProperty("DataHoraUltimoStatus", now.substring(0, 19));
        JsonObject update = new JsonObject();
        update.addProperty("DataHoraAtualizacao", now);
        update.addProperty("Status", label);
        update.addProperty("Motivo", reason);
        update.addProperty("DescricaoMotivo", description);
        order.getAsJsonArray("HistoricoStatus").add(update);
    }

    /** Only records the estimate; the disabled check comes with the acceptance that follows it. */
    private String deliveryTime(String token, String id, JsonObject body) {
        JsonObject o = orderIn(role(token, "distribuidor"), id, "pedidoRealizado");
        int minutes;
        try {
            minutes = body.get("Tempo").getAsInt();
        } catch (RuntimeException e) {
            minutes = 0;
        }
        if (minutes <= 0) throw new Fail(400, "Informe o tempo de entrega");
        o.addProperty("TempoEstimado", minutes * 60);
        return "Tempo de entrega informado";
    }

    private JsonArray accept(String token, String id) {
        JsonObject o = orderIn(activeDistributor(token), id, "pedidoRealizado");
        if (bool(o, "_CanceladoPeloSistema", false)) {
            move(o, "pedidoCancelado", "Pedido Cancelado", "CanceladoPeloSistema", "Pedido Cancelado pelo sistema");
            throw new Fail(403, "Pedido Cancelado pelo sistema: o tempo para aceite expirou");
        }
        if (bool(o, "_FalhaPagamento", false))
            throw new Fail(400, "Ocorreu um erro em seu pagamento. O pedido não pode ser aceito.");
        move(o, "pedidoConfirmado", "Pedido Confirmado", "", "");
        o.addProperty("DataHoraAceite", LocalDateTime.now().format(STAMP).substring(0, 19));
        return new JsonArray();
    }

    private JsonArray refuse(String token, String id, JsonObject body) {
        JsonObject o = orderIn(activeDistributor(token), id, "pedidoRealizado");
        move(o, "pedidoCancelado", "Pedido Cancelado", str(body, "Motivo"), str(body, "Descricao"));
        return new JsonArray();
    }

    private String linkDeliverer(String token, String id, JsonObject body) {
        JsonObject d = activeDistributor(token);
        JsonObject o = orderIn(d, id, "pedidoConfirmado", "pedidoAndamento", "entregaMalSucedida");
        JsonObject deliverer = userById(str(body, "EntregadorID"));
        if (deliverer == null || !str(deliverer, "TipoUsuario").equals("entregador") || !str(deliverer, "_DistribuidorID").equals(str(d, "ID")))
            throw new Fail(400, "Entregador não encontrado");
        o.addProperty("EntregadorID", Integer.parseInt(str(deliverer, "ID")));
        move(o, "aCaminho", "Saiu para entrega", "", "");
        return "Entregador vinculado ao pedido";
    }

    private String cancel(String token, String id, JsonObject body) {
        JsonObject o = orderIn(activeDistributor(token), id, "pedidoConfirmado", "pedidoAndamento", "aCaminho", "entregaMalSucedida");
        move(o, "pedidoCancelado", "Pedido Cancelado", str(body, "Motivo"), str(body, "Descricao"));
        return "Pedido cancelado";
    }

    private String confirmDelivery(String token, String id, JsonObject body) {
        JsonObject o = orderIn(role(token, "entregador"), id, "aCaminho");
        if (!str(body, "FormaPagamento").isEmpty()) o.addProperty("FormaPagamento", str(body, "FormaPagamento"));
        move(o, "pedidoEntregue", "Pedido Entregue", "", "");
        return "Entrega confirmada";
    }

    private String undelivered(String token, String id, JsonObject body) {
        JsonObject o = orderIn(role(token, "entregador"), id, "aCaminho");
        if (str(body, "Motivo").isEmpty()) throw new Fail(400, "Informe o motivo");
        move(o, "entregaMalSucedida", "Entrega Mal sucedida", str(body, "Motivo"), str(body, "Descricao"));
        return "Entrega mal sucedida registrada";
    }

    // Small helpers

    private JsonObject userById(String id) {
        return id == null ? null : users.stream().filter(u -> str(u, "ID").equals(id)).findFirst().orElse(null);
    }

    private static String name(JsonObject u) {
        return u.has("NomeResponsavel") ? str(u, "NomeResponsavel") : str(u, "Nome");
    }

    /** A copy without the stand-in's own "_" keys. */
    private static JsonObject stripped(JsonObject o) {
        JsonObject copy = o.deepCopy();
        o.keySet().stream().filter(k -> k.startsWith("_")).forEach(copy::remove);
        return copy;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }
}
