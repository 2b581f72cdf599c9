/*
 * Only result has a getter; status and message have none in this class.
 */
package app.raltatra.lib.bean;

/** The server's answer: {"status":..,"message":..,"result":..}. */
public class BaseResult<T> {
    private int status;
    private String message;
    private T result;

    public T getResult() {
        return result;
    }
}
