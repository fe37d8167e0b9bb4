// Stand-in for the host platform's Switchable: a data source with a live and a staging data store that can swap them.
package atg.deployment.agent;

public interface Switchable {
  String getLiveDataStoreName();
  String getStagingDataStoreName();
  String[] getDataStoreNames();
  /** Readies the staging data store to become live. */
  void prepareSwitch() throws Exception;
  /** Swaps the live and staging data stores. */
  void performSwitch() throws Exception;
}
