package atg.deployment.server;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.datacollection.DataSource;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.Date;

/**
 * A DeploymentEventConverter converts DeploymentEvents into
 * data items e.g. so they can be written to the repository.
 * <p>
 * The data items describe a deployment operation.
 */
public class DeploymentEventConverter 
  extends DataSource
  implements DeploymentEventListener 
{

  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/DeploymentEventConverter.java#3 $$Change: 1174377 $";


  private ItemDescriptorImpl mItemDescriptor = null;
  IdGenerator mIdGenerator;

  public void setIdGenerator(IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }

  public IdGenerator getIdGenerator() {
    return mIdGenerator;
  }


  String mIdSpaceName = null;

  public void setIdSpaceName(String pIdSpaceName) {
    mIdSpaceName = pIdSpaceName;
  }

  public String getIdSpaceName() {
    return mIdSpaceName;
  }

  private Repository mRepository = null;
  
  private String mItemDescriptorName;

  //-------------------------------------

  /**
   * the repository in which this class stores its data
   */
  public void setRepository (Repository pRepository) {
    mRepository = pRepository;
    // Clearing the cached descriptor makes getItemDescriptor look it up again in the new
    // repository.
    mItemDescriptor = null;
  }

  //-------------------------------------

  /**
   * the repository in which this class stores its data
   */
  public Repository getRepository () {
    return mRepository;
  }

  //-------------------------------------

  /**
   * the itemdescriptor in which each data item is stored
   */
  public void setItemDescriptorName (String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
    // This forces getItemDescriptor to look up the descriptor again under the new name.
    mItemDescriptor = null;
  }

  //-------------------------------------

  /**
   * the itemdescriptor name in which each data item is stored
   */
  public String getItemDescriptorName () {
    return mItemDescriptorName;
  }

  //-------------------------------------

  private String mProjectIDDelimiter = "|";

  public void setProjectIDDelimiter(String pProjectIDDelimiter) {
    mProjectIDDelimiter = pProjectIDDelimiter;
  }

  public String getProjectIDDelimiter() {
    return mProjectIDDelimiter;
  }



  //-------------------------------------

  public ItemDescriptorImpl getItemDescriptor ()
    throws RepositoryException {
    // The lookup is cached once it succeeds. While the repository or name is unset it returns null
    // and tries again on the next call.
    if (mItemDescriptor == null
    && mRepository != null && mItemDescriptorName != null)
      mItemDescriptor =
        (ItemDescriptorImpl)
          mRepository.getItemDescriptor(mItemDescriptorName);
    return mItemDescriptor;
  }

  //-------------------------------------

  /*
   * Implementation
   */

  public void deploymentEvent(DeploymentEvent pEvent) {
    // check the event to see if its an event we're interested in
    // if so, map its basic fields into a DeploymentLogEvent
    // that we send to our listeners

    int deploymentState = pEvent.getNewState();

    int status;
    // Only these state values produce a log item; any other state returns without sending
    // anything.
    switch (deploymentState) {
    case DeploymentEvent.DEPLOYMENT_COMPLETE: 
      status = DeploymentLogEvent.SUCCESS;
      break;
    case DeploymentEvent.EVENT_INTERRUPT: 
      // Fall through
    case DeploymentEvent.ERROR_LOCK: 
      // Fall through
    case DeploymentEvent.ERROR_PREPARE: 
      // Fall through
    case DeploymentEvent.ERROR_CREATE: 
      // Fall through
    case DeploymentEvent.ERROR_INSTALL: 
      // Fall through
    case DeploymentEvent.ERROR_LOAD: 
      // Fall through
    case DeploymentEvent.ERROR_APPLY: 
      // Fall through
    case DeploymentEvent.ERROR_APPLY_COMMITTED: 
      // Fall through
    case DeploymentEvent.ERROR_ACTIVATE: 
      // Fall through
    case DeploymentEvent.ERROR_STOP: 
      status = DeploymentLogEvent.ERROR;
      break;
    case DeploymentEvent.DONE_STOP: 
      status = DeploymentLogEvent.STOP;
      break;
    default:
      return;
    }

    // map deployment event object to data event

    DeploymentLogEvent dataItem = new DeploymentLogEvent(pEvent);
    dataItem.setDelimiter(getProjectIDDelimiter());
    // Stop events credit the user who stopped the deployment; success and error events credit the
    // one who created it.
    if (status == DeploymentLogEvent.STOP)
      dataItem.setActor(pEvent.getDeploymentStopInitiator());
    else dataItem.setActor(pEvent.getDeploymentCreateInitiator());
    String id = null;
    try {
      // If id generation fails, the deployment's own id is used, so the item still gets an id.
      id = mIdGenerator.generateStringId(mIdSpaceName);
    } catch(IdGeneratorException ige) { 
      if (isLoggingError()) logError(ige); 
      // try the deployment event id then
      id = pEvent.getDeploymentID();
    }

    // The check runs after the id is taken but before sending, so no item goes out for type -1.
    int eventType = pEvent.getDeploymentType();
    // an unspecified deployment type is not allowed
    if (eventType == -1)
      throw new IllegalStateException();

    dataItem.setId(id);
    dataItem.setStatus(status);
    dataItem.setBeginTime(new Date(pEvent.getDeploymentBeginTimestamp()));
    dataItem.setEndTime(new Date(pEvent.getNewStateTimestamp()));
	
    // Caches are invalidated only after sending. A repository failure there is logged and does not
    // undo the send.
    sendDataItem(dataItem);


    // flush any caches for the repository items.
    // this allows virtual definitions to pick up the
    // latest and greatest data items.
    try {
      ItemDescriptorImpl desc = getItemDescriptor();
      if (desc != null)
        desc.invalidateCaches();
    } catch(RepositoryException re) { 
      if (isLoggingError())
        logError(re); 
    }
  }

}
