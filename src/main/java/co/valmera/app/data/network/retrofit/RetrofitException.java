/*
 * Turns every failed server call into one unchecked exception tagged with a Kind, built only
 * through the static factories since the constructor is private. HTTP failures keep the status
 * code and the error body when it parses as a JSON object, which the message and token-expiry
 * getters read. The other kinds keep the original throwable as cause, status -1 and no body.
 */
package co.valmera.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Response;

/** Every failed server call reaches the presenters as this: an HTTP error, a network error or anything else. */
public class RetrofitException extends RuntimeException {
    public enum Kind { HTTP, NETWORK, UNEXPECTED }

    private final Kind kind;
    /**
     * Holds -1 unless kind is HTTP, so read kind before treating this as a status.
     */
    private final int statusCode;
    private final JsonObject body;

    private RetrofitException(String message, Throwable cause, Kind kind, int statusCode, JsonObject body) {
        super(message, cause);
        this.kind = kind;
        this.statusCode = statusCode;
        this.body = body;
    }

    public static RetrofitException httpError(Response<?> response) {
        JsonObject body = null;
        try {
            // A body such as [1] or plain text makes Gson throw a RuntimeException, caught below,
            // so body stays null and the getters fall back.
            if (response.errorBody() != null) body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
        } catch (IOException | RuntimeException ignored) {
            // a body that is not the JSON envelope leaves the message empty
        }
        // A 404 with reason Not Found gives the message 404 Not Found, which getLocalizedMessage
        // returns when the body has no message.
        return new RetrofitException(response.code() + " " + response.message(), null, Kind.HTTP, response.code(), body);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), exception, Kind.NETWORK, -1, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), exception, Kind.UNEXPECTED, -1, null);
    }

    public Kind getKind() {
        return kind;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The server's message from the error envelope, or null. */
    public String getErrorMessage() {
        // A JSON null message returns null rather than letting getAsString throw; a number such as
        // 42 comes back as the text 42.
        return body != null && body.has("message") && !body.get("message").isJsonNull() ? body.get("message").getAsString() : null;
    }

    public boolean isTokenExpired() {
        return body != null && body.has("tokenExpired") && body.get("tokenExpired").getAsBoolean();
    }

    @Override
    public String getLocalizedMessage() {
        String message = getErrorMessage();
        return message != null ? message : super.getLocalizedMessage();
    }
}
