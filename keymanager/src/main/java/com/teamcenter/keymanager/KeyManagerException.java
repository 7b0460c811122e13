/*
 * Checked exception for key manager failures that pairs a message with an error category and an
 * optional cause. Constructors without a code keep INTERNAL_ERROR, and getMessage returns the
 * stored message.
 */
package com.teamcenter.keymanager;

public class KeyManagerException extends Exception
{
	private static final long serialVersionUID = 1L;
	KeyManagerErrorCodes _errCode = KeyManagerErrorCodes.INTERNAL_ERROR;
    String _message;
    /**
     * The cause is held only in _ex; none of the constructors passes it or the message to the
     * Exception superclass.
     */
    Exception _ex = null;

    public KeyManagerException(KeyManagerErrorCodes errorcode, String message, Exception causedBy)
    {                  
    	_errCode = errorcode; 
        _message = message;        
        _ex = causedBy;  
    }

    public KeyManagerException(String message, Exception causedBy)
    {                  
        _message = message;              
        _ex = causedBy;  
    }
    
    public KeyManagerException(KeyManagerErrorCodes errorcode, String message)    {                  
    	_errCode = errorcode; 
        _message = message;      
        _ex = null;        
    }

    public KeyManagerException(String message)
    {                  
        _message = message;      
        _ex = null;        
    }    
    
    @Override
    public String getMessage()
    {
    	return _message;
    }
    
    public KeyManagerErrorCodes getErrorCode()
    {
    	return _errCode;
    }
}
