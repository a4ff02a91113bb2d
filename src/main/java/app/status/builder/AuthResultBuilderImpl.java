package app.status.builder;

import app.status.AuthResult;

/**
 * Builds an AuthResult. Only the expiration time can be set; status and token stay unset.
 */
public final class AuthResultBuilderImpl extends AuthResult.AuthResultBuilder {
    /**
     * Stays 0 when setExpirationTime is never called.
     */
    public long expirationTime;

    @Override
    public AuthResult.AuthResultBuilder setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        return this;
    }

    @Override
    public AuthResult build() {
        // The value is taken now, so later setter calls do not change results already built.
        return new Value(expirationTime);
    }

    private static final class Value extends AuthResult {
        private final long expirationTime;

        Value(long expirationTime) {
            this.expirationTime = expirationTime;
        }

        // no builder call sets a status or a token
        @Override
        public AuthStatus getStatus() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public long getExpirationTime() {
            return expirationTime;
        }
    }
}
