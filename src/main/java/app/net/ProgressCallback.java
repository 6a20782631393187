/*
 * Retrofit callback base that adds an upload progress hook and routes each response by its status.
 */
package app.net;

import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

public abstract class ProgressCallback<T> implements Callback<T> {
    /**
     * Receives the whole file length and the bytes sent so far; ChunkFileRequestBody calls it
     * after each flushed block.
     */
    public abstract void onLoading(long total, long progress);

    @Override
    public abstract void onFailure(Call<T> call, Throwable t);

    public abstract void onSuccess(Call<T> call, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only 2xx responses reach onSuccess. Any other status goes to onFailure as a Throwable
        // carrying the HTTP status message, so transport and server errors both arrive there.
        if (response.isSuccessful()) onSuccess(call, response);
        else onFailure(call, new Throwable(response.message()));
    }
}
