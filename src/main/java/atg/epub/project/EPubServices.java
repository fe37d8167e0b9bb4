package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This component holds references to the publishing services running
 * within the Nucleus and initializes the data model. All references
 * to it should get the service instance through a static
 * getServices() call.
 */
public class EPubServices
  extends GenericService
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/EPubServices.java#3 $$Change: 1174377 $";

  /**
   * The bundle is loaded when the class initializes. A missing bundle makes class initialization
   * fail.
   */
  static final String RESOURCE_NAME =
    "atg.epub.PublishingLicenseResources";
  protected static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  private static final String COMPONENT_NAME = "/atg/epub/project/EPubServices";

  /**
   * Store a reference to the current EPubServices.
   */
  protected static EPubServices sEPubServices = null;

  /**
   * Mark to indicate that we've been initialized
   */
  private static boolean mInitialized = false;

  /**
   * Variable to hold the initialized EPubService instance for Projects
   */
  public static EPubService sProjectService = null;

  /**
   * Variable to hold the initialized EPubService instance for Processes
   */
  public static EPubService sProcessService = null;

  /**
   * Variable to hold the initialized EPubService instance for History
   */
  public static EPubService sHistoryService = null;

  /**
   * Construct a new EPubServices, and let the EPubServices class
   * know about the new (current) EPubServices.
   **/
  public EPubServices()
  {
    // Each construction replaces the static reference, so getServices returns the most recently
    // constructed instance.
    setServices(this);
  }

  /**
   * @return the current EPubServices
   **/
  public static EPubServices getServices()
  {
    // The result of resolveName is ignored. sEPubServices is set only as a side effect of an
    // EPubServices being constructed.
    if (sEPubServices == null)
      Nucleus.getGlobalNucleus().resolveName(COMPONENT_NAME);

    // Even when an instance exists, callers fail until doStartService has finished initializing
    // the data model. They fail again after stop.
    if(! mInitialized)
      throw new RuntimeException("EPubServices has not been initialized");

    return sEPubServices;
  }

  /**
   * Set the current EPubServices
   * @param pServices The EPubServices we want to use
   **/
  public void setServices(EPubServices pServices)
  {
    sEPubServices = pServices;
  }  

  /**
   * Service start
   *
   * Initialize the DataModels and mark the services as initialized
   **/
  public void doStartService() 
    throws ServiceException                                        
  {
    try
    {
      // If this throws, mInitialized stays false and getServices keeps throwing.
      InitializeDataModel.initialize();
    }
    catch(DataModelException ex)
    {
      throw new ServiceException (ex);
    }

    mInitialized = true;
  }
  
  /**
   * Service stop
   **/
  public void doStopService() 
    throws ServiceException
  {
    // The flag is static, so stopping any instance makes getServices fail for every caller.
    mInitialized = false;
  }

  /**
   * Get the ProjectService instance and return it.
   * @returns The ProjectService instance
   **/
  public EPubService getProjectService()
  {
    return sProjectService;
  }

  /**
   * Set the ProjectService instance.
   * @param pProjectService The EPubService instance to use for the
   *   Project component
   **/
  public void setProjectService( EPubService pProjectService )
  { 
    // These setters write static fields, so every EPubServices instance shares the same project,
    // process and history services.
    sProjectService = pProjectService;
  }

  /**
   * Get the ProcessService instance and return it.
   * @returns The ProcessService instance
   **/
  public EPubService getProcessService()
  {
    return sProcessService;
  }

  /**
   * Set the ProcessService instance.
   * @param pProcessService The EPubService instance to use for the
   *   Process component
   **/
  public void setProcessService( EPubService pProcessService )
  { 
    sProcessService = pProcessService;
  }

  /**
   * Get the HistoryService instance and return it.
   * @returns The HistoryService instance
   **/
  public EPubService getHistoryService()
  {
    return sHistoryService;
  }

  /**
   * Set the HistoryService instance.
   * @param pHistoryService The EPubService instance to use for the
   *   History component
   **/
  public void setHistoryService( EPubService pHistoryService )
  { 
    sHistoryService = pHistoryService;
  }

}
