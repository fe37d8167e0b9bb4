package atg.epub.remote;

import atg.adapter.gsa.GSARepository;
import atg.core.net.URLUtils;
import atg.deployment.agent.Switchable;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

/**
 * This class facilitates RMI communications between physically distributed production and multiple content targets.
 *
 * This class takes as input a list of hosts, and RMI ports, and prefixes it with a URL. Currently
 * supported prefix is "rmi://".  Hence the URI becomes:
 * rmi://host:port followed by the absolute name of this component, for each host/port pair.
 *
 */

public class PublishingRMIService
        extends GenericRMIService
        implements RemotePublishingRequest {
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/remote/PublishingRMIService.java#4 $$Change: 1179550 $";

    /**
     * Creates new PublishingRMIService
     *
     * @throws RemoteException If remote proxy setup fails.
     */
    public PublishingRMIService() throws RemoteException {
    }

    /**
     * mRemoteHosts stores the remote hosts to which requests are sent.
     */
    private String[] mRemoteHosts = null;

    /**
     * Getter for property remoteHosts.
     * @return Value of property remoteHosts.
     */
    public String[] getRemoteHosts() {
        return mRemoteHosts;
    }

    /**
     * Setter for property remoteHosts.
     * @param pRemoteHosts New value of property remoteHosts.
     */
    public void setRemoteHosts(String[] pRemoteHosts) {
        mRemoteHosts = pRemoteHosts;
    }

    /**
     * mRemoteRMIPorts stores the remote ports of the corresponding hosts listed in mRemoteHosts.
     */
    private int[] mRemoteRMIPorts = null;

    /**
     * Getter for property remoteRMIPorts.
     * @return Value of property remoteRMIPorts.
     */
    public int[] getRemoteRMIPorts() {
        return mRemoteRMIPorts;
    }

    /**
     * Setter for property remoteRMIPorts.
     * @param pRemoteRMIPorts New value of property remoteRMIPorts.
     */
    public void setRemoteRMIPorts(int[] pRemoteRMIPorts) {
        mRemoteRMIPorts = pRemoteRMIPorts;
    }

    /**
     * doStartService validates the remote host and port configuration prior to starting this service.
     *
     * @exception ServiceException
     *            If mRemoteHosts length is not equal to mRemoteRMIPorts..
     */
    public void doStartService()
            throws ServiceException {
        // ensure there is a 1 to 1 match between the size of the list of remote hosts and remote RMI ports
        String[] remoteHosts = getRemoteHosts();
        int[] remoteRMIPorts = getRemoteRMIPorts();
        if (remoteHosts == null || remoteHosts.length == 0 || remoteRMIPorts == null || remoteRMIPorts.length == 0) {
            return;
        }

        // check the list bounds
        if (remoteHosts.length != remoteRMIPorts.length) {
            throw new ServiceException(ResourceUtil.getResourceString("remoteHostPortSizeMismatch"));
        }
        return;
    }

    /**
     * Requests local and remote services to invoke switchDataSources.
     *
     * @param pTargetLiveDataSource name of source to switch
     * @param pDestinationRepositories destination repositories to switch
     * @return Always returns 0.
     * @throws PublishingRemoteException
     */
    public int requestSwitchRemoteDataSources(String pTargetLiveDataSource,
                                              Collection pDestinationRepositories)
            throws PublishingRemoteException {

        // for each remote host stored in mRemoteHosts:
        String[] remoteHosts = getRemoteHosts();
        int[] remoteRMIPorts = getRemoteRMIPorts();

        if (remoteHosts == null || remoteHosts.length == 0 || remoteRMIPorts == null || remoteRMIPorts.length == 0) {
            return 0;
        }

        // check the list bounds
        if (remoteRMIPorts.length != remoteHosts.length) {
            throw new PublishingRemoteException(ResourceUtil.getResourceString("remoteHostPortSizeMismatch"));
        }
        for (int i = 0; i < remoteHosts.length; i++) {
            // prepare the rmi endpoint
            String rmiUri = "rmi://" + URLUtils.getAddressForUrl(remoteHosts[i]) +
                    ":" + remoteRMIPorts[i] + this.getAbsoluteName();

            if (isLoggingDebug()) {
                logDebug("Requesting datasource switch on: " + remoteHosts[i] +
                         ":" + remoteRMIPorts[i]);
            }

            try {
                RemotePublishingRequest remoteRequest = (RemotePublishingRequest) Naming.
                                              lookup(rmiUri);
                ArrayList destinationRepositories = new ArrayList(pDestinationRepositories);
                Map result = remoteRequest.switchDataSources(pTargetLiveDataSource, destinationRepositories);
                if (result.containsKey("REMOTE_SWITCH_EXCEPTION")) {
                    throw new PublishingRemoteException(ResourceUtil.getResourceString("remoteSwitchError", rmiUri),
                                                        (Exception) result.get("REMOTE_SWITCH_EXCEPTION"));
                }
            } catch (NotBoundException e) {
                if (isLoggingError()) {
                    logError(ResourceUtil.getResourceString("remoteSwitchError", rmiUri));
                }
            } catch (MalformedURLException e) {
                if (isLoggingError()) {
                    logError(ResourceUtil.getResourceString("remoteSwitchError", rmiUri));
                }
            } catch (RemoteException e) {
                if (e.getCause() instanceof ConnectException) {
                    if (isLoggingWarning()) {
                        logWarning(ResourceUtil.getResourceString("remoteServerNotRunningWarning",
                                rmiUri));
                    }
                } else {
                    if (isLoggingError()) {
                        logError(ResourceUtil.getResourceString("remoteSwitchError", rmiUri));
                    }
                }
            } catch (IOException e) {
                if (isLoggingError()) {
                    logError(ResourceUtil.getResourceString("remoteSwitchError", rmiUri));
                }
            }
        }

        return 0;
    }

    /**
     * Requests dynamic types and properties reload request to production and target servers.
     *
     * @param pRepositories list of repositories
     * @param pReloadDynamicTypes reload the dynamic types in the repositories specified
     * @param pReloadDynamicProperties reload the dynamic properties in the repositories specified
     * @return Always returns 0.
     * @throws PublishingRemoteException
     */
    public int requestReloadDynamicTypesAndProperties(Collection<String> pRepositories,
                                                      boolean pReloadDynamicTypes,
                                                      boolean pReloadDynamicProperties)
                                 throws PublishingRemoteException
    {
        // for each remote host stored in mRemoteHosts:
        String[] remoteHosts = getRemoteHosts();
        int[] remoteRMIPorts = getRemoteRMIPorts();

        if (remoteHosts == null || remoteHosts.length == 0 || remoteRMIPorts == null || remoteRMIPorts.length == 0) {
            return 0;
        }

        // check the list bounds
        if (remoteRMIPorts.length != remoteHosts.length) {
            throw new PublishingRemoteException(ResourceUtil.getResourceString("remoteHostPortSizeMismatch"));
        }
        for( int i = 0; i < remoteHosts.length; i++ )
        {
            // prepare the rmi endpoint
            String rmiUri = "rmi://" + URLUtils.getAddressForUrl(remoteHosts[i])
                + ":" + remoteRMIPorts[i] + this.getAbsoluteName();

            if( isLoggingDebug() )
                logDebug( "Requesting dynamic type/property reload on: " + remoteHosts[i]
                    + ":"+ remoteRMIPorts[i] );

            try
            {
                // lookup the proxy
                RemotePublishingRequest remoteRequest = (RemotePublishingRequest) Naming.lookup( rmiUri );

                // call the remote interface
                Map result = remoteRequest.reloadDynamicTypesAndProperties( pRepositories,
                            pReloadDynamicTypes, pReloadDynamicProperties );

                if( result.containsKey( "REMOTE_DYNAMIC_RELOAD_EXCEPTION" ) )
                    throw new PublishingRemoteException( ResourceUtil.getResourceString( "remoteDynamicReloadError", rmiUri ),
                        (Exception) result.get( "REMOTE_DYNAMIC_RELOAD_EXCEPTION" ) );
            }
            catch( RemoteException re )
            {
                Throwable cause = re.getCause();
                if( cause instanceof ConnectException )
                {
                    if( isLoggingWarning() )
                        logWarning( ResourceUtil.getResourceString( "remoteServerNotRunningWarning", rmiUri ) );
                }
                else
                {
                    if( isLoggingError() )
                        logError( ResourceUtil.getResourceString( "remoteDynamicReloadError", rmiUri ) );
                }
            }
            catch( NotBoundException e )
            {
                if( isLoggingError() )
                    logError( ResourceUtil.getResourceString( "remoteDynamicReloadError", rmiUri ) );
            }
            catch( IOException io )
            {
                if( isLoggingError() )
                    logError( ResourceUtil.getResourceString( "remoteDynamicReloadError", rmiUri ) );
            }
        }

        return 0;
    }

    /**
     * Invokes switch on data sources specified.
     *
     * @param pTargetLiveDataSource name of source to switch
     * @param pDestinationRepositories destination repositories to switch
     * @return a Map holding any exception raised during the switch.
     * @throws IOException
     * @throws RemoteException
     */
    public Map switchDataSources(String pTargetLiveDataSource,
                                 Collection pDestinationRepositories)
            throws IOException, RemoteException
    {
        Map switchStatus = new Hashtable();

        if( pDestinationRepositories != null && !pDestinationRepositories.isEmpty() )
        {
            try
            {
                GSARepository repository;
                String repositoryPath = null;

                Iterator itr = pDestinationRepositories.iterator();
                while (itr.hasNext())
                {
                    repositoryPath = (String) itr.next();

                    repository = (GSARepository) Nucleus.
                                 getGlobalNucleus().resolveName(repositoryPath);
                    if (repository != null)
                    {
                        DataSource ds = repository.getDataSource();
                        if( ds instanceof Switchable )
                        {
                            Switchable sds = (Switchable) ds;

                            // switch only when the current live data store name matches the target
                            if( sds.getLiveDataStoreName().equals(pTargetLiveDataSource) )
                            {
                                if( isLoggingDebug() )
                                {
                                    logDebug( "The current live datasource: " + sds.getLiveDataStoreName()
                                            + " is not pointing at the Target staging datasource" );
                                    if( sds instanceof GenericService ) {
                                        logDebug( "Switching datasource: "
                                            + ( (GenericService) sds ).getAbsoluteName() );
                                    } else {
                                        logDebug( "Switching datasource : " + sds );
                                    }
                                }

                                sds.prepareSwitch();
                                sds.performSwitch();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // add to status
                switchStatus.put( "REMOTE_SWITCH_EXCEPTION", e );
                if( isLoggingError() )
                    logError( e );
            }
        }

        return switchStatus;
    }

    /**
     * Invokes dynamic type/property reload for all the repositories specified.
     *
     * @param pRepositories list of repositories
     * @param pReloadDynamicTypes reload the dynamic types in the repositories specified
     * @param pReloadDynamicProperties reload the dynamic properties in the repositories specified
     * @return a Map holding any exception raised during the reload.
     * @throws IOException
     * @throws RemoteException
     */
    public Map reloadDynamicTypesAndProperties(Collection<String> pRepositories,
                                               boolean pReloadDynamicTypes,
                                               boolean pReloadDynamicProperties)
            throws IOException, RemoteException
    {
        Map reloadStatus = new Hashtable();

        // If the list is null/empty or no action is required, return empty Map
        if( pRepositories == null || pRepositories.isEmpty()
            || ( !pReloadDynamicTypes && !pReloadDynamicProperties ) )
            return reloadStatus;

        try
        {
            GSARepository repository;
            String repositoryPath;

            boolean dynamicMetaDataRepositoryCacheCleared = false;

            for (Iterator itr = pRepositories.iterator(); itr.hasNext();)
            {
                repositoryPath = (String) itr.next();

                repository = (GSARepository) Nucleus.
                                             getGlobalNucleus().resolveName(repositoryPath);
                if (repository != null)
                {
                    // Invalidate the dynamic type repository caches once, before the first reload.
                    if( !dynamicMetaDataRepositoryCacheCleared && repository.getDynamicTypeRepository() != null )
                    {
                        repository.getDynamicTypeRepository().invalidateCaches();
                        dynamicMetaDataRepositoryCacheCleared = true;
                    }

                    // only reload if requested and enabled
                    if ( repository.getDynamicTypesEnabled() && pReloadDynamicTypes)
                    {
                        if ( isLoggingDebug() )
                        {
                            logDebug ( "Reloading dynamic types in repository " + repository );
                        }
                        repository.haltDynamicTypes();
                        repository.loadDynamicTypes();
                    }

                    if ( repository.getDynamicPropertiesEnabled() && pReloadDynamicProperties )
                    {
                        if (isLoggingDebug())
                        {
                            logDebug ( "Reloading dynamic properties in repository " + repository );
                        }
                        repository.haltDynamicProperties();
                        repository.loadDynamicProperties();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // add to status
            reloadStatus.put( "REMOTE_DYNAMIC_RELOAD_EXCEPTION", e );
            if( isLoggingError() )
                logError( e );
        }

        return reloadStatus;
    }
}
