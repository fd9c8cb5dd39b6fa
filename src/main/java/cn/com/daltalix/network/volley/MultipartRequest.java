/*
 * Builds a multipart/form-data POST body once, in the constructor, and has Volley send it through
 * getBody and getBodyContentType. The parent's parsing and delivery handle the reply.
 */
package cn.com.daltalix.network.volley;

import com.android.volley.Response;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * POSTs one file (part "file") and one text part (part "text") as multipart/form-data to a signed
 * API URL; the reply is read as in GsonListRequest.
 */
public class MultipartRequest<T> extends GsonListRequest<T> {

    /**
     * Built once; getBody serialises it again on each call, for example when Volley retries.
     */
    private final MultipartEntity entity = new MultipartEntity();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<T> listener,
                            File file, String stringPart, boolean encrypted, Type type) {
        super(Method.POST, url, type, listener, errorListener, encrypted);
        // FileBody reads the file when the entity is written, not here, so the file must still
        // exist when the request is sent.
        entity.addPart("file", new FileBody(file));
        entity.addPart("text", new StringBody(stringPart, ContentType.create("text/plain", "UTF-8")));
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the entity's generated boundary, so the header and the body
        // must come from this same entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole body, file included, is built in memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entity.writeTo(out);
        } catch (IOException e) {
            // getBody cannot throw an IOException, so a read failure, such as an unreadable file,
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
