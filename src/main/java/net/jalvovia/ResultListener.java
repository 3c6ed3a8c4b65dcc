/*
 * Receives a request's response text on success or a message on failure.
 */
package net.jalvovia;

public interface ResultListener {


    public void onSuccess(String result);

    public void onFail(String errorMsg);

}
