// Stand-in for the host platform's GenericDataListenerService: a data source component that its subclasses feed from events they listen to.
package atg.service.datacollection;

public class GenericDataListenerService extends DataSource {
}
