/*
 * An IOException carrying the non-2xx HTTP status code, with a message ready to show to the user.
 */
package app.http;

import java.io.IOException;

/**
 * 服务器返回了非 2xx 的 HTTP 状态码
 */
public class HttpStatusException extends IOException {

    private final int code;

    public HttpStatusException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
