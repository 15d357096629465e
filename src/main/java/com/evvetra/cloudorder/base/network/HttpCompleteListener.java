/*
 * Callback receiving a request id and its result when an HTTP call completes.
 */
package com.evvetra.cloudorder.base.network;

public interface HttpCompleteListener {
    public void onHttpComplete(int id, Object result);
}
