/*
 * OkHttp interceptor that repeats a request while its response is unsuccessful, for up to
 * maxRetries extra attempts.
 */
package net.jalvovia;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    //设置重试次数
    public int maxRetries=0;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request=chain.request();
        Response response=chain.proceed(request);
        int retryCount=0;
        // With maxRetries 2, three non-2xx responses in a row return the third, and an IOException
        // is passed on without a retry.
        while(!response.isSuccessful() && retryCount<maxRetries){
            retryCount++;
            response.close();
            response=chain.proceed(request);
        }
        return  response;
    }

}
