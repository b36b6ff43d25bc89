/*
 * A typed hook for loads that returns data on success and an error code otherwise.
 */
package callbacks;

public interface LoadCallback<T> {
    void onSuccess(T data);

    void onError(int err);
}
