// Stand-in for the host platform's DataItem: the base of an item that a data source sends to its listeners.
package atg.service.datacollection;

public class DataItem implements java.io.Serializable {
}
