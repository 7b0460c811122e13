/*
 * Public key manager contract: encrypt or hash bytes for a component into a string package,
 * decrypt or verify against such a package, and recognise packages.
 */
package com.teamcenter.keymanager;

public interface KeyManagerService
{
    public String encrypt(String componentName, byte[] clearText) throws KeyManagerException;

    public byte[] decrypt(String cipherPackage) throws KeyManagerException;

    public String hash(String componentName, byte[] clearText) throws KeyManagerException;

    public boolean verifyHash(byte[] clearText, String hashPackage) throws KeyManagerException;

    public boolean isKeyManagerPackage(String dataPackage);
}
