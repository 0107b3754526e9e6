package com.lu.http.interceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * The factory used when none is given: it adds no interceptors of either kind.
 */
public class DefaultInterceptorFactory implements IInterceptorFactory {

    @Override
    public List<Interceptor> getInterceptors() {
        return new ArrayList<>();
    }

    @Override
    public List<Interceptor> getNetworkInterceptors() {
        return new ArrayList<>();
    }
}
