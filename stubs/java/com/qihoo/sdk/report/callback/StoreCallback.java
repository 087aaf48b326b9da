// Stand-in for the analytics SDK (com.qihoo.sdk.report.callback): told when the key-value it was
// registered for has been stored.
package com.qihoo.sdk.report.callback;

public interface StoreCallback {
    void onStored(String key, String value);
}
