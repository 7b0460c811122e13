/*
 * Builds a new Log on each call, with the category taken from the MLD property logging.category
 * (default KeyManager) and the file name from system property keymanager.log, else for example
 * KeyManager.log.
 */
package com.teamcenter.keymanager;

import com.teamcenter.mld.MldProperties;
import com.teamcenter.mld.logging.Log;

public class KeyManagerLogFactory {
  private static final String LOG_FILE_NAME_PROPERTY = "keymanager.log";


  public static Log getLogger(String name) {

    String category = MldProperties.getMldProperty("logging.category", "KeyManager");
    String logFileName = System.getProperty(LOG_FILE_NAME_PROPERTY, category + ".log");
    Log log = new Log(category, logFileName, name);
    return log;
  }


}
