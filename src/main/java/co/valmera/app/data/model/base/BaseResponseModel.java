/*
 * Holds the server's status and message, with the JSON "data" object read as an AuthToken of token
 * and tokenExpiryTime. Every field has a setter, so a reply can also be built or changed in code.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/** The server's reply envelope. */
public class BaseResponseModel {
    private int status;
    private String message;
    /**
     * Maps "data" to authToken, so only the token and tokenExpiryTime keys under data are kept.
     */
    @SerializedName("data")
    private AuthToken authToken;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public static class AuthToken {
        private String token;
        private long tokenExpiryTime;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getTokenExpiryTime() {
            return tokenExpiryTime;
        }

        public void setTokenExpiryTime(long tokenExpiryTime) {
            this.tokenExpiryTime = tokenExpiryTime;
        }
    }
}
