package app.net;

import jf.a_2;
import jf.b_2;

import retrofit2.j_2;

public abstract class ProgressCallback<T> implements b_2<T> {
    public abstract void onLoading(long total, long progress);

    @Override
    public abstract void onFailure(a_2<T> call, Throwable t);

    public abstract void onSuccess(a_2<T> call, j_2<T> response);

    /**
     * Unsuccessful responses go to onFailure with the response message, so onSuccess only ever
     * sees successful ones.
     */
    @Override
    public void onResponse(a_2<T> call, j_2<T> response) {
        if (response.isSuccessful()) onSuccess(call, response);
        else onFailure(call, new Throwable(response.message()));
    }
}
