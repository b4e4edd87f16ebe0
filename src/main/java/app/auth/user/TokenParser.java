package app.auth.user;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the claims of an ID token (a JWT: header.payload.signature, each part base64url). The
 * signature is not checked. A missing or malformed token gives no claims.
 */
public final class TokenParser {

    private final Map<String, Object> claims;

    private TokenParser(Map<String, Object> claims) {
        this.claims = claims;
    }

    public static TokenParser parse(String token) {
        Map<String, Object> claims = null;
        if (!TextUtils.isEmpty(token)) {
            // A limit of -1 keeps trailing empty parts, so "a.b." splits into 3 parts and is not
            // taken for 2.
            String[] parts = token.split("\\.", -1);
            if (parts.length == 3) {
                try {
                    // Base64.decode throws IllegalArgumentException on bad input. That exception
                    // is caught below and gives no claims.
                    String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
                    // Gson returns null for the payload "null", which the line below turns into an
                    // empty map. Numbers come back as Double.
                    claims = new Gson().fromJson(payload, new TypeToken<Map<String, Object>>() { }.getType());
                } catch (IllegalArgumentException | JsonParseException e) {
                    claims = null;
                }
            }
        }
        return new TokenParser(claims == null ? new HashMap<>() : claims);
    }

    public Map<String, Object> getClaims() {
        return this.claims;
    }

    /**
     * The "sign_in_provider" of the "firebase" claim, or null when there is none.
     */
    public String getSignInProvider() {
        Object firebase = this.claims.get("firebase");
        if (firebase instanceof Map) {
            // The provider sits nested inside the "firebase" object. Any other shape gives null.
            Object provider = ((Map<?, ?>) firebase).get("sign_in_provider");
            return provider instanceof String ? (String) provider : null;
        }
        return null;
    }
}
