/*
 * Sync outcomes that BaseParser posts through a Handler.
 */
package com.example.providerdatas;

public interface OnSynchroListener {
    public void onInvalidRequest(String type);
    public void onNoDatas(String type);
    public void onLocationSynchroComplete();
}
