/*
 * A single-method hook that hands a result back as a plain Object.
 */
package callbacks;

public interface Callback {
    void onResult(Object data);
}
