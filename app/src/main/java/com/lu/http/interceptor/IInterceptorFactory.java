package com.lu.http.interceptor;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Supplies the extra OkHttp interceptors an HttpManager adds to its base client: application
 * interceptors and network interceptors.
 */
public interface IInterceptorFactory {

    List<Interceptor> getInterceptors();

    List<Interceptor> getNetworkInterceptors();
}
