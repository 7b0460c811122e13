package com.teamcenter.keymanager.listener;

/**
 * Listener interface for receiving notification when a local change 
 * occurs on a client. 
 */
public interface KeyManagerIChangeListener
{
    /**
     * Method called when change notification is received.
     * 
     * @param  methodName     The name of the client API method that made the local change notification.
     * @param  parameterTypes The list of types indicating the parameter types to the client API method.
     * @param  arguments      The list of argument objects passed to the client API method.
     */
    public void changeReceived(String methodName, Class<?>[] parameterTypes, Object[] arguments);
}
