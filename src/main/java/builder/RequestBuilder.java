/*
 * Builder for a POST whose body is a single string. The content defaults to empty and the type to
 * UTF-8 plain text, headers are added in call order, and build() wraps the request in a
 * RequestCall with id 0.
 */
package builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import request.RequestCall;

/**
 * A POST of a text body with its media type.
 */
public class RequestBuilder {
    public final Request.Builder request = new Request.Builder();
    public String content = "";
    public MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestBuilder url(String url) {
        request.url(url);
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public RequestCall build() {
        // The body is made only at build time from the last content and type set, so content and
        // mediaType can be called in any order.
        return new RequestCall(request.post(RequestBody.create(mediaType, content)).build(), 0);
    }
}
