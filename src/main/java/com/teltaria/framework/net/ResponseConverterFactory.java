/*
 * Gives Retrofit one converter for every return type. It reads the body to a string once, then
 * chooses its path by the declared type. The shared Gson parses the envelope, and a non-zero code
 * stops the call with ApiException. Otherwise data, which arrives as a string of JSON, is parsed a
 * second time as a JSONObject, a JSONArray or, through Gson, the target type.
 */
package com.teltaria.framework.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the envelope {code, message, data}: ApiResponse gets the whole envelope; any other type
 * gets data, and a code other than 0 throws ApiException. String gets the raw body.
 */
public class ResponseConverterFactory extends Converter.Factory {

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // string() consumes the body, so every branch below works on this one copy.
                String body = value.string();
                if (type == String.class) {
                    return body;
                }
                ApiResponse response = GsonUtil.getGson().fromJson(body, ApiResponse.class);
                if (type == ApiResponse.class) {
                    return response;
                }
                // Only types other than String and ApiResponse reach this check, and 0 is the only
                // code treated as success.
                if (response.code != 0) {
                    throw new ApiException(response);
                }
                String data = response.data;
                try {
                    if (type == JSONObject.class) {
                        return new JSONObject(data);
                    }
                    if (type == JSONArray.class) {
                        return new JSONArray(data);
                    }
                } catch (JSONException e) {
                    // JSON errors are wrapped so the call fails through Retrofit's IOException
                    // path like any other read error.
                    throw new IOException(e);
                }
                return GsonUtil.getGson().fromJson(data, type);
            }
        };
    }
}
