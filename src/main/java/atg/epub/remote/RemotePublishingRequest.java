package atg.epub.remote;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * RemotePublishingRequest defines the interface for publishing events that can be invoked
 * remotely. For a reference implementation see PublishingRMIService.
 *
 */
public interface RemotePublishingRequest
    extends Remote
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/remote/RemotePublishingRequest.java#4 $$Change: 1179550 $";

    /**
     * Invokes a switch on the repositories specified.
     * @param pTargetLiveDataSource datasource to switch to live
     * @param pDestinationRepositories repositories whose targets are to be switched.
     * @return a Map with any return values.
     * @exception IOException              Unrelated to RMI.
     * @exception RemoteException          Indicates a failure of the remote call.
     */
    Map
    switchDataSources(String pTargetLiveDataSource, Collection pDestinationRepositories)
        throws IOException, RemoteException;

    /**
     * Invokes a reload of the dynamic meta data (dynamic types and/or properties) on the repositories specified.
     * @param pRepositories list of repositories
     * @param pReloadDynamicTypes whether or not to reload dynamic types for each repository in the list
     * @param pReloadDynamicProperties whether or not to reload dynamic properties for each repository the list
     * @return a Map with any return values.
     * @exception IOException              Unrelated to RMI.
     * @exception RemoteException          Indicates a failure of the remote call.
     */
    Map
    reloadDynamicTypesAndProperties(Collection<String> pRepositories,
                                    boolean pReloadDynamicTypes,
                                    boolean pReloadDynamicProperties)
    throws IOException, RemoteException;

}
