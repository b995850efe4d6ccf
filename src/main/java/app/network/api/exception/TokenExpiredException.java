/*
 * An unchecked exception marking a login token that is no longer valid, with a flag and a message.
 */
package app.network.api.exception;

/**
 * 登录凭证失效：账号已在别处登录或 key 过期，需要重新登录
 */
public class TokenExpiredException extends RuntimeException {

    /**
     * The flag as given to the constructor, returned unchanged by isTokenExpried.
     */
    private final boolean tokenExpried;

    public TokenExpiredException(boolean tokenExpried, String message) {
        super(message);
        this.tokenExpried = tokenExpried;
    }

    public boolean isTokenExpried() {
        return tokenExpried;
    }
}
