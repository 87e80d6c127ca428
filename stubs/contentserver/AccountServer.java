package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's account server (a sign-in service, not rebuilt), part of the content
 * server stand-in: POST /account with the form field "function" and its fields. Accounts live in
 * memory while the server runs. Each answer is {"android": [one object]} as the app reads it:
 * <ul>
 * <li>register (email, password): the new account's token and email_address; error_code 1 when the
 * email is registered, 2 when it has no '@', 3 when the password is shorter than 6;
 * <li>login (email, password): token, email_address, has_single_golden and the licence flags
 * is_premium, is_exclusive, is_golden, is_reseller, is_noads, which always say not purchased;
 * error_code 1 for an unknown email or a wrong password;
 * <li>forgot (email): a reset answer for a known email; error_code 1 for an unknown one, 2 for one
 * without '@';
 * <li>userlogos (token, page, logo_ids): the account's logos, {"logos": []} as nothing was bought,
 * AES-encrypted in Base64 with the key that the app reads it with; 401 for an unknown token;
 * <li>delete_user_account (token): removes the account; error_code 1 for an unknown token.
 * </ul>
 */
final class AccountServer {
    static final String PATH = "/account";
    private static final SecretKeySpec LOGOS_KEY = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES");

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> form = ContentServer.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = form.getOrDefault("email", "");
            String password = form.getOrDefault("password", "");
            String token = form.getOrDefault("token", "");
            Object answer;
            switch (form.getOrDefault("function", "")) {
                case "register":
                    if (passwords.containsKey(email)) {
                        answer = error(1);
                    } else if (!email.contains("@")) {
                        answer = error(2);
                    } else if (password.length() < 6) {
                        answer = error(3);
                    } else {
                        passwords.put(email, password);
                        answer = Map.of("token", newToken(email), "email_address", email);
                    }
                    break;
                case "login":
                    if (!password.equals(passwords.get(email))) {
                        answer = error(1);
                    } else {
                        answer = Map.of("token", newToken(email), "email_address", email, "has_single_golden", 0,
                                "is_premium", 0, "is_exclusive", 0, "is_golden", 0, "is_reseller", 0, "is_noads", 0);
                    }
                    break;
                case "forgot":
                    answer = !email.contains("@") ? error(2)
                            : passwords.containsKey(email) ? Map.of("reset", "sent") : error(1);
                    break;
                case "userlogos":
                    if (!tokens.containsKey(token)) {
                        exchange.sendResponseHeaders(401, -1);
                        return;
                    }
                    ContentServer.send(exchange, 200, "text/plain; charset=utf-8", TemplateServer.encrypt(new Gson().toJson(Map.of("logos", List.of())), LOGOS_KEY));
                    return;
                case "delete_user_account":
                    String owner = tokens.get(token);
                    if (owner == null) {
                        answer = error(1);
                    } else {
                        passwords.remove(owner);
                        tokens.values().removeIf(owner::equals);
                        answer = Map.of("deleted", 1);
                    }
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            ContentServer.send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(Map.of("android", List.of(answer))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String newToken(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return token;
    }

    private static Map<String, String> error(int code) {
        return Map.of("error_code", String.valueOf(code));
    }
}
