// Stand-in for the host platform's DataCollector: receives the data items a data source sends.
package atg.service.datacollection;

public interface DataCollector {
  void addDataItem(Object pDataItem);
}
