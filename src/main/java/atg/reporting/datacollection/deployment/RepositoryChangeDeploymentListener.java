package atg.reporting.datacollection.deployment;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.StringUtils;
import atg.deployment.RepositoryChangeEvent;
import atg.deployment.common.AffectedAsset;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.DeploymentOperationType;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.service.datacollection.GenericDataListenerService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A sub-class of GenericDataListenerService that sends RepositoryChangeEvents for the assets of a completed deployment.
 */
public class RepositoryChangeDeploymentListener extends GenericDataListenerService
implements DeploymentEventListener {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/reporting/datacollection/deployment/RepositoryChangeDeploymentListener.java#3 $$Change: 1174377 $";
    
    /**
     * maps source repository path to array of item desriptors we are interested in.
     * filled when the service starts
     */
    Map<String, String[]> mSourceRepositories = new HashMap<String, String[]>();
    
    /**
     * allows to convert the source repository path to some alias,
     * which is passed to the sending event's {@link RepositoryChangeEvent#getSourceRepositoryPath SourceRepositoryPath}
     */
    Properties mRepositoryPathAliasMap;
    
    /**
     * can be enabled/disabled via config properties
     */
    protected boolean mEnabled;
    
    /**
     * maps some source (e.g. production) repository path to the item desriptor names for this repository we are interested in.
     * @beaninfo description: The array of item descriptor names we are interested in.
     * The names are separated by ';'.
     * The single String of names is necessary for parsing in properties files.
     */
    protected Map<String, String> mSourceRepositoryPathToItemDecriptorNames;
    
    /**
     * @beaninfo description: The array of targets we want to ignore when
     * deployments are processed. The name of the target should match the names
     * used in the deploment targets repository.
     */
    String[] mIgnorableTargets;
    /**
     * This must be set before startup, because doStartService registers this listener with it
     * without a null check.
     */
    DeploymentServer mDeploymentServer;

    /**
     * set RepositoryPathAliasMap, 
     * which is used to convert the source repository path to some alias.
     * 
     * @param pMap
     */
    public void setRepositoryPathAliasMap(Properties pMap) {
        mRepositoryPathAliasMap = pMap;
    }
    /**
     * get RepositoryPathAliasMap,
     * which is used to convert the source repository path to some alias.
     * 
     * @return map
     */
    public Properties getRepositoryPathAliasMap() {
        return mRepositoryPathAliasMap;
    }

    /**
     * Enable or disable this component.
     */
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    /**
     * is enabled or disabled
     *
     * @return true/false
     */
    public boolean isEnabled() { return mEnabled; }
    
    /**
     * Set the map of source reposiotries and item desciptor names for each repository we are interested in.
     * This listener will work only with item changes from listed repositories and for only listed item desciptors.
     */
    public void setSourceRepositoryPathToItemDecriptorNames(Map<String, String> pSourceRepositoryPathToItemDecriptorNames) {
        mSourceRepositoryPathToItemDecriptorNames = pSourceRepositoryPathToItemDecriptorNames;
    }
    
    /**
     * Return the map of source reposiotries and item desciptor names for each repository we are interested in.
     */
    public Map<String, String> getSourceRepositoryPathToItemDecriptorNames() { return mSourceRepositoryPathToItemDecriptorNames; }
    
    
    /**
     * Set an array of the target names that should be been ignored when
     * deployments are processed.
     */
    public void setIgnorableTargets( String[] pIgnorableTargets ){
        mIgnorableTargets = pIgnorableTargets;
    }
    /**
     * Return the array of target names that should be ignored when
     * processing deployment events.
     */
    public String[] getIgnorableTargets( ){
        return mIgnorableTargets;
    }
    
    /**
     * Get the DeploymentServer that will be used for deployment lookups.
     *
     * @return DeploymentServer to use.
     */
    public DeploymentServer getDeploymentServer()
    {
      return mDeploymentServer;
    }

    /**
     * Set the DeploymentServer that will be used for deployment lookups.
     *
     * @param pDeploymentServer DeploymentServer to use.
     */
    public void setDeploymentServer( DeploymentServer pDeploymentServer )
    {
      mDeploymentServer = pDeploymentServer;
    }


    /**
     * When disabled, the method returns before validation and registration, and
     * super.doStartService is never called. Otherwise it fills mSourceRepositories with the
     * configured descriptor names plus their subtype names.
     */
    public void doStartService() throws ServiceException {
        if (!isEnabled()) return;      

        if (mSourceRepositoryPathToItemDecriptorNames == null) {
            throw new ServiceException("SourceReposiotryPathToItemDecriptorNames property not specified");
        }

        // A missing repository, an empty name list or an unknown descriptor aborts startup with
        // ServiceException. Entries put into mSourceRepositories for earlier paths stay there.
        Iterator<String> it = mSourceRepositoryPathToItemDecriptorNames.keySet().iterator();
        while (it.hasNext()) {
            String sourceReposiotryPath = it.next();
            Repository sourceRepository = (Repository) Nucleus.getGlobalNucleus().resolveName(sourceReposiotryPath);
            if (sourceRepository == null) {
                throw new ServiceException("can't find Source Repository from path: " + sourceReposiotryPath);
            }

            String itemDescriptorNameList = mSourceRepositoryPathToItemDecriptorNames.get(sourceReposiotryPath);
            if (StringUtils.isEmpty(itemDescriptorNameList)) {
                throw new ServiceException("item descriptor names for repository path: " + sourceReposiotryPath + " not specified");
            }

            // Names are separated by ';'. For example "a;b" gives the two names "a" and "b".
            String[] itemDescriptorNames = StringUtils.splitStringAtCharacter(itemDescriptorNameList, ';');

            // The set drops duplicates, such as a subtype that is also listed explicitly.
            Set<String> names = new HashSet<String>(itemDescriptorNames.length);
            for (int i = 0; i < itemDescriptorNames.length; i++) {
                RepositoryItemDescriptor desc = null;
                try {
                    desc = sourceRepository.getItemDescriptor(itemDescriptorNames[i]);
                    if (desc == null) {
                        throw new ServiceException("can't find Item Descriptor: " + itemDescriptorNames[i] + " in repository: " +
                                sourceReposiotryPath );
                    }
                } catch (RepositoryException e) {
                    throw new ServiceException("can't find Item Descriptor: " + itemDescriptorNames[i] + " in repository: " +
                            sourceReposiotryPath, e );
                }
                names.add(itemDescriptorNames[i]);
                // The secured wrapper is unwrapped so that the GSA subtype lookup below sees the
                // underlying descriptor.
                if (desc instanceof GenericSecuredRepositoryItemDescriptor) {
                    desc = ((GenericSecuredRepositoryItemDescriptor)desc).getRawItemDescriptor();
                }

                // Subtype names are added so that assets of a subtype also match. A descriptor
                // with two subtypes contributes three names.
                if (desc instanceof GSAItemDescriptor) {
                    GSAItemDescriptor[] descs = ((GSAItemDescriptor)desc).getSubTypeDescriptors();
                    if (descs != null) {
                        for (int j = 0; j < descs.length; j++) {
                            names.add(descs[j].getItemDescriptorName());
                        }
                    }
                }
            }

            itemDescriptorNames = names.toArray(new String[0]);

            mSourceRepositories.put(sourceReposiotryPath,itemDescriptorNames);
        }
        // The listener is registered only after the map is fully built, so no event is handled
        // against a partial map.
        getDeploymentServer().addDeploymentEventListener(this);
        super.doStartService();
    }

    public void doStopService() throws ServiceException {
        // Unregistering stops event delivery once the service is stopped.
        getDeploymentServer().removeDeploymentEventListener(this);
        super.doStopService();
    }

    /**
     * This returns true only when the event's target equals an ignorable name exactly. A null
     * target or a null list means nothing is ignored.
     */
    public boolean ignoreDeployment(DeploymentEvent pEvent){
        String targetName=pEvent.getTarget(); 
        String [] ignorableTargets=getIgnorableTargets();
        if((targetName == null) || (ignorableTargets == null)){
            return false; 
        }

        for ( int i=0; i<ignorableTargets.length; i++ ){
            if ( ignorableTargets[i].equals(targetName) ){
                return true;
            }
        }
        return false;

    }
    /**
     * This function gets called when ever a deployment event occurs. If the event's new state is
     * processing complete, a RepositoryChangeEvent is sent for each affected asset we are interested in.
     */
    public void deploymentEvent(DeploymentEvent pEvent) { 

        if (!isEnabled()) return;
        
        if (isLoggingDebug()) {
            logDebug("Processing deploymentEvent: " + pEvent);
        }

        // The debug log above runs before this check, so a null event is logged before it is
        // skipped.
        if (pEvent == null) return;
        // we send repository change events only if deployment process completed,
        // so skip any other deployment state
        if (pEvent.getNewState() != DeploymentEvent.DEPLOYMENT_COMPLETE) {
            return;
        }
        
        if(ignoreDeployment(pEvent) ){
            return; 
        }
        

        Deployment deployment = null;
        DeploymentMetaData deploymentMetaData = null;
        try{
            deployment = mDeploymentServer.getDeploymentByID(pEvent.getDeploymentID());
            deploymentMetaData = deployment.getDeploymentMetaData();
            // For the entire deployment there could be no changes of interest.  This avoids
            // going through the loop when we know there is no point.
            boolean proceedExecution = false;
            // First pass: it stops at the first repository that has any configured descriptor
            // among the affected types. Repositories whose affected types are null are skipped.
            Iterator<String> iterator = mSourceRepositories.keySet().iterator();
            while (iterator.hasNext()) {
                String repository = iterator.next();
                Collection<String> affectedItemDescriptorNames = deploymentMetaData.getAffectedTypes(repository);
                if (affectedItemDescriptorNames == null) continue;

                String[] names = mSourceRepositories.get(repository);
                for (String itemDescriptorName : names) {
                    if (affectedItemDescriptorNames.contains(itemDescriptorName)) {
                        proceedExecution = true;
                        break;
                    }
                }
                if (proceedExecution) {
                    break;
                }
            }

            if (!proceedExecution) {
                if (isLoggingDebug()) {
                    logDebug("Deployment metadata doesn't contain affected types we are interested in");
                }
                return;
            }
            
            // type 1 is a full deployment
            int deploymentType = deployment.getType();
            
            // Second pass: it visits every configured repository and descriptor again and sends
            // one event per affected asset.
            iterator = mSourceRepositories.keySet().iterator();
            while (iterator.hasNext()) {
                 String repository = iterator.next();
                 String[] names = mSourceRepositories.get(repository);
                 for (String itemDescriptorName : names) {
                   Collection<AffectedAsset> assets = deploymentMetaData.getAffectedAssets(repository, itemDescriptorName);
                   // Descriptors with no affected assets produce no events.
                   if (assets == null || assets.size() == 0) continue;

                   if (isLoggingDebug()) {
                       logDebug("Processing affectedAssets: repository=" + repository + " itemDescriptorName=" + 
                                itemDescriptorName + " deploymentType=" + (deploymentType == 1 ? "FULL" : "INCREMENTAL"));
                   }
                     
                   for (AffectedAsset asset : assets) {
                        if (isLoggingDebug()) {
                            logDebug("Asset object: containerType=" + asset.getContainerType().toString() + 
                                     " containerPath=" + asset.getContainerPath() +
                                     " identifier=" + asset.getIdentifier() +
                                     " assetType=" + asset.getAssetType() +
                                     " operation=" + asset.getOperation().toString());
                        }

                       // prepare and send RepositoryChangeEvent
                       RepositoryChangeEvent event = new RepositoryChangeEvent();
                       // The alias map is keyed by source path. Without a matching alias, the
                       // event carries the path itself.
                       String repositoryPath = repository;
                       Properties repositoryPathAliasMap = getRepositoryPathAliasMap();
                       if (repositoryPathAliasMap != null) {
                           String repositoryPathAlias = repositoryPathAliasMap.getProperty(repository);
                           if (repositoryPathAlias != null) {
                               repositoryPath = repositoryPathAlias;
                           }
                       }
                       event.setSourceRepositoryPath(repositoryPath);
                       
                       // For a full deployment, every asset is reported as UPDATE regardless of
                       // its recorded operation. Otherwise the asset's own operation is used.
                       if (deploymentType == 1) {
                           event.setAction(DeploymentOperationType.UPDATE.name());
                       } else {
                           event.setAction(asset.getOperation().toString());
                       }
                       event.setItemDescriptorName(itemDescriptorName);
                       event.setItemId(asset.getIdentifier());

                       if (isLoggingDebug()) {
                           logDebug("sendEvent: " + event);
                       }
                       sendDataItem(event);
                   }
                 }
            }
          } catch (DeploymentException de) {
                 // The failure is only logged. Events already sent stay sent, and the remaining
                 // assets get none.
                 if (isLoggingError()) logError( de);
          }
    }
}
