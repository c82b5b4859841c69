/*
 * Retrofit interface that RetrofitClient builds at class load; it declares no endpoints.
 */
package com.teltaria.framework.net;

public interface ApiService {
}
