/*
 * Abstract result of an authentication attempt: a status, a token and an expiration time, created
 * through a builder.
 */
package app.status;

import app.status.builder.AuthResultBuilderImpl;

public abstract class AuthResult {

    /**
     * Each new builder starts with an expiration time of 0, so results built without setting it
     * report 0.
     */
    public static AuthResultBuilder newBuilder() {
        AuthResultBuilderImpl builder = new AuthResultBuilderImpl();
        builder.setExpirationTime(0L);
        return builder;
    }

    public abstract AuthStatus getStatus();

    public abstract String getToken();

    public abstract long getExpirationTime();

    public enum AuthStatus {
        OK,
        BAD_CONFIG,
        AUTH_ERROR;
    }

    public abstract static class AuthResultBuilder {
        public abstract AuthResult build();

        public abstract AuthResultBuilder setExpirationTime(long expirationTime);
    }
}
