package atg.epub.file.synchronization;

import atg.core.util.ResourceUtils;
import atg.deployment.file.DeploymentTargetException;
import atg.deployment.file.FileDeploymentError;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This class provides access to the top-level resource strings for the package
 * and a set of helper methods to use when logger error messages and building
 * error objects.
 * 
 */
public class MessageUtils {
  
  //-------------------------------------
  // Class member variables
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/synchronization/MessageUtils.java#3 $$Change: 1174377 $"; //$NON-NLS-$
  
  /** Resource bundle name */  
  static final String MY_RESOURCE_NAME =
    "atg.epub.file.synchronization.FileSynchronizationResources"; //$NON-NLS-$
  
  /** Resource bundle for localized messages */  
  private static ResourceBundle sResourceBundle = null;
  
  /** Get the resource bundle for localized messages, loading it on first use. */
  static ResourceBundle getResourceBundle () {
    if (sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    }
    return sResourceBundle;
  }
  
  /**
   * Retrieve the localized resource string for the specified message key.
   * 
   * @param pKey  key of the required resource string in the default resource 
   *   bundle for the module
   * @return Localized resource string
   **/
  public static String getResourceString (String pKey) {
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, 
                                        getResourceBundle());
  }
  
  /**
   * Retrieve the localized resource string for the specified message key and
   * argument.
   * 
   * @param pKey  key of the required resource string in the default resource bundle for the module
   * @param pArg1 message argument
   * @return Localized resource string
   */
  public static String getResourceString (String pKey, Object pArg1) {
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, 
                                         getResourceBundle(), pArg1);
  }
  
  /**
   * Retrieve the localized resource string for the specified message key and
   * arguments.
   * 
   * @param pKey  key of the required resource string in the default resource bundle for the module
   * @param pArg1 message argument
   * @param pArg2 message argument
   * @return Localized resource string
   */
  public static String getResourceString (String pKey, Object pArg1, Object pArg2) {
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, 
                                         getResourceBundle(), pArg1, pArg2);
  }
  
  /**
   * Retrieve the localized resource string for the specified message key and
   * arguments.
   * 
   * @param pKey  key of the required resource string in the default resource bundle for the module
   * @param pArg1 message argument
   * @param pArg2 message argument
   * @param pArg3 message argument
   * @return Localized resource string
   */
  public static String getResourceString (String pKey, Object pArg1, Object pArg2, Object pArg3) {
    Object [] args = new Object [3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, 
                                         getResourceBundle(), args);
  }
  
  /**
   * Get an error object with the specified error key.
   * 
   * @param pKey error key
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey) );
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key and severity (logging)
   * level.
   * 
   * @param pKey error key
   * @param pErrorLevel error level
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, int pErrorLevel, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey) );
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key and exception.
   * 
   * @param pKey error key
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey), pExc);
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level
   * and exception.
   * 
   * @param pKey error key
   * @param pErrorLevel error level
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, int pErrorLevel, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey), pExc);
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key and message argument.
   * 
   * @param pKey error key
   * @param pArg1 message format argument
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1) );
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level
   * and message argument.
   * 
   * @param pKey error key
   * @param pArg1 message format argument
   * @param pErrorLevel error level
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, int pErrorLevel, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1) );
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key, message argument and
   * exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1), pExc);
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level,
   * message argument and exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument
   * @param pErrorLevel error level
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, int pErrorLevel, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1), pExc);
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key and message arguments.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2));
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level
   * and message arguments.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pErrorLevel error level
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, int pErrorLevel, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2));
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key, message arguments and
   * exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2), pExc);
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level,
   * message arguments and exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pErrorLevel error level
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, int pErrorLevel, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2), pExc);
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key and message arguments.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pArg3 message format argument.
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, Object pArg3, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2, pArg3));
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level
   * and message arguments.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pArg3 message format argument.
   * @param pErrorLevel error level
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, Object pArg3, int pErrorLevel, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2, pArg3));
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

  /**
   * Get an error object with the specified error key, and message arguments and
   * exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pArg3 message format argument.
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, Object pArg3, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2, pArg3), pExc);
    
    if (pLog.isLoggingError())
      pLog.logError(exc);
    
    return new FileDeploymentError(exc);
  }


  /**
   * Get an error object with the specified error key, severity (logging) level,
   * message arguments and exception.
   * 
   * @param pKey error key
   * @param pArg1 message format argument.
   * @param pArg2 message format argument.
   * @param pArg3 message format argument.
   * @param pErrorLevel error level
   * @param pExc error exception
   * @param pLog error logger
   * @return a <code>FileDeploymentError</code> instance initialized with
   * the message
   */
  public static FileDeploymentError getError(String pKey, Object pArg1, Object pArg2, Object pArg3, int pErrorLevel, Exception pExc, ApplicationLogging pLog) {
    
    DeploymentTargetException exc = 
      new DeploymentTargetException(pKey, getResourceString(pKey, pArg1, pArg2, pArg3), pExc);
    
    if (pErrorLevel >= 4) {
      if (pLog.isLoggingError())
        pLog.logError(exc);
    }
    else if (pErrorLevel == 3 &&
             pLog.isLoggingWarning())
	pLog.logWarning(exc.getMessage());
    
    FileDeploymentError error = new FileDeploymentError(exc);
    error.setErrorLevel(pErrorLevel);
    return error;
  }

}
