package converter;

import ak.im.uitls.GsonUtil;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The JSON converter of the app's Retrofit clients: bodies are read and written with the app's
 * Gson (GsonUtil.akGson()).
 */
public final class JsonConverterFactory {

    private JsonConverterFactory() {
    }

    public static Converter.Factory create() {
        return GsonConverterFactory.create(GsonUtil.akGson());
    }
}
