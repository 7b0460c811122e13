/*
 * Batch forms: encryptLocal turns one component's clear texts into package strings, and
 * decryptLocal maps packages back to bytes.
 */
package com.teamcenter.keymanager;

import java.util.ArrayList;

public interface KeyManagerServiceLocal
{
    public  ArrayList<String> encryptLocal(String componentName, ArrayList<byte[]> clearTexts) throws KeyManagerException;

    public ArrayList<byte[]> decryptLocal(ArrayList<String> cipherPackages) throws KeyManagerException;

}
