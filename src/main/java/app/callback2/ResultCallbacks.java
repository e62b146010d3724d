/*
 * Declares a nested callback type that receives one ResultHolder result.
 */
package app.callback2;

public interface ResultCallbacks<T> {
    interface MatrixCallback<T> {
        void onResult(ResultHolder<T> result);
    }
}
