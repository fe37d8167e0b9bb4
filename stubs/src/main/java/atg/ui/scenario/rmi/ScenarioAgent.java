// Stand-in for the host platform's ScenarioAgent: the scenario-specific calls of the server's process
// agent (those of the project's static stub PublishingScenarioAgentImpl_Stub).
package atg.ui.scenario.rmi;

import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ScenarioAgent extends Remote {
  String getRepositoryItemSlotClass() throws RemoteException;
  XrefItem[] getXrefItems(String pName) throws ScenarioException, RemoteException;
  XrefItem[] getXrefItems(String pName, String pType) throws ScenarioException, RemoteException;
  XrefItem[] getXrefItems(String[] pNames) throws ScenarioException, RemoteException;
  boolean isUseEventRegistry() throws RemoteException;
}
