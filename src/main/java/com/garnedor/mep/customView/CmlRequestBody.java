/*
 * Wraps another OkHttp request body and passes its type and length through unchanged. It
 * intercepts the bytes the wrapped body writes, so the subclass's loading callback sees a running
 * byte count.
 */
package com.garnedor.mep.customView;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包一层RequestBody，上传时把已写出的字节数报给loading(current, total, done)
 */
public abstract class CmlRequestBody extends RequestBody {

    private final RequestBody mRequestBody;

    public CmlRequestBody(RequestBody requestBody) {
        this.mRequestBody = requestBody;
    }

    /**
     * 用被包的body的类型(如multipart的boundary)，OkHttp会用它盖掉调用方设的Content-Type头
     */
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength can be -1 when the wrapped body's size is unknown; then current never
        // equals total and done stays false.
        final long total = contentLength();
        // The forwarding sink counts each chunk only after passing it on, so current only ever
        // grows.
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            long current = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                current += byteCount;
                loading(current, total, current == total);
            }
        });
        mRequestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the Okio buffer would never reach the forwarding
        // sink, so neither the real sink nor the last progress callback would see them.
        bufferedSink.flush();
    }

    /**
     * 每写出一段回调一次；done为true表示已全部写完
     */
    public abstract void loading(long current, long total, boolean done);
}
