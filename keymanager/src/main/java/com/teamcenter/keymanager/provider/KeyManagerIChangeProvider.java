package com.teamcenter.keymanager.provider;

import com.teamcenter.keymanager.listener.KeyManagerIChangeListener;

/**
 * Provider interface for registering change listeners.
 */
public interface KeyManagerIChangeProvider
{
    /**
     * Adds a listener to the list of listeners.
     * 
     * @param listener
     */
    public void addListener(KeyManagerIChangeListener listener);
    
    /**
     * Removes a listener from the list of listeners.
     * 
     * @param listener
     */
    public void removeListener(KeyManagerIChangeListener listener);
}
