/*
 * Fetches a wrapped secret key by component or key id under a wrapper id, and names a component's
 * encryption mechanism.
 */
package com.teamcenter.keymanager;

public interface KeyManagerServiceInternal
{
    public byte[] getWrappedSecretKeyByComponent(String componentName, String secretWrapperId) throws KeyManagerException;
    
    public byte[] getWrappedSecretKeyById(String secretKeyId, String secretWrapperId) throws KeyManagerException;

    public String getEncryptionMechanismForComponent(String componentName);
};
