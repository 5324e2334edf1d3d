/*
 * Stand-in for the store host that ActivityIranApps checks purchases with (under /store/ of
 * StandInServer): "cafebazaar/instafollowIranapps/" hands out an access token, and
 * "iranapps/v2/applications/<package>/purchases/products/<sku>/tokens/<token>?access_token=<t>"
 * answers the purchase check. It answers unpaid: a purchase is known only when a test's own call to
 * addPurchase has put it in, and it never says paid on its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StoreService implements HttpHandler {

    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> purchases = new HashSet<>();

    /** For tests only: the store has a paid purchase of sku with this purchase token. */
    public synchronized void addPurchase(String sku, String token) {
        purchases.add(sku + "/" + token);
    }

    /** Whether the store holds a paid purchase of sku with this token (for the app's server). */
    public synchronized boolean isPaid(String sku, String token) {
        return purchases.contains(sku + "/" + token);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/store/".length());
        Map<String, String> params = StandInServer.params(ex);
        if (path.equals("cafebazaar/instafollowIranapps/")) {
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                accessTokens.add(token);
            }
            StandInServer.reply(ex, 200, token);
            return;
        }
        String[] p = path.split("/");
        // iranapps v2 applications <package> purchases products <sku> tokens <token>
        if (p.length != 9 || !p[0].equals("iranapps") || !p[5].equals("products") || !p[7].equals("tokens")) {
            StandInServer.reply(ex, 404, "{\"error\":\"notFound\"}");
            return;
        }
        synchronized (this) {
            if (!accessTokens.contains(params.get("access_token"))) {
                StandInServer.reply(ex, 401, "{\"error\":\"invalidAccessToken\"}");
            } else if (!purchases.contains(p[6] + "/" + p[8])) {
                StandInServer.reply(ex, 404, "{\"error\":\"purchaseNotFound\"}");
            } else {
                StandInServer.reply(ex, 200, "{\"purchaseState\":0}");
            }
        }
    }
}
