// Stand-in for the host platform's ProcessAgent: the server's remote access to a process manager
// (the calls of the project's static stub PublishingScenarioAgentImpl_Stub).
package atg.ui.process.rmi;

import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.RegistryException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface ProcessAgent extends Remote {
  String getProcessManagerAbsoluteName() throws RemoteException;
  ProcessManagerConfiguration getProcessManagerConfiguration() throws RemoteException;
  String getProcessRegistryAbsoluteName() throws RemoteException;
  String getProcessTemplateRegistryAbsoluteName() throws RemoteException;
  String getSubjectRepositoryName() throws RemoteException;
  String getSubjectType() throws RemoteException;
  boolean isEditOnlyMode() throws RemoteException;
  Map isMigratable(byte[] pOld, byte[] pNew, String pName) throws ProcessException, RemoteException;
  boolean isProcessEditorServer() throws RemoteException;
  boolean processHasIndividualInstances(String pName) throws ProcessException, RemoteException;
  void updateProcess(String pName) throws ProcessException, RemoteException;
  void updateProcess(String pName, String pType, byte[] pData, long pTime, boolean pFlag)
    throws RegistryException, ProcessException, ProcessConsistencyViolationException, RemoteException;
}
