/*
 * Supplies Retrofit with converters for the app-server clients, asking the scalars factory first
 * and falling back to JSON through the app's Gson only when the scalars factory declines the type.
 * The order matters because the Gson factory accepts every type, so asking it first would parse
 * String bodies as JSON.
 */
package converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import ak.im.uitls.GsonUtil;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The converter of the app-server clients: answers declared as String (or another scalar) are
 * taken as the plain body text, everything else is read as JSON with the app's Gson.
 */
public final class ResponseConverterFactory extends Converter.Factory {

    /**
     * Returns a converter only for String, primitives and their boxed types, and null otherwise,
     * which is the signal to fall back.
     */
    private final Converter.Factory scalars = ScalarsConverterFactory.create();
    /**
     * Built once per factory from GsonUtil.akGson(), so every JSON converter of these clients
     * shares that Gson's settings.
     */
    private final Converter.Factory json = GsonConverterFactory.create(GsonUtil.akGson());

    private ResponseConverterFactory() {
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter<ResponseBody, ?> converter = scalars.responseBodyConverter(type, annotations, retrofit);
        // A String return type gets the scalar converter and its body text as is, while a
        // FortuneResponse gets the Gson converter.
        return converter != null ? converter : json.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        Converter<?, RequestBody> converter = scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        // Request bodies follow the same order, so a String parameter is sent as plain text rather
        // than as a quoted JSON string.
        return converter != null ? converter : json.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
