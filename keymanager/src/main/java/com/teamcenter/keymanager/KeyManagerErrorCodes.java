/*
 * Error categories carried by KeyManagerException; INTERNAL_ERROR is its default when a
 * constructor gets no code.
 */
package com.teamcenter.keymanager;

public enum KeyManagerErrorCodes  { 

    CONFIGURATION_ERROR, 
    	CONFIGURATION_WARN, 	
    INTERNAL_ERROR,         
    CLIENT_APPLICATION_ERROR,
    CONNECTION_ERROR,        
    COMMUNICATION_RESPONSE_ERROR,
    COMMUNICATION_ACCESS_DENIED_ERROR

   }
