// Stand-in for the host platform's PropertiesChangedListener: told when items of an item type are added, changed or removed.
package atg.repository;

public interface PropertiesChangedListener extends java.util.EventListener {
  void propertiesChanged(PropertiesChangedEvent pEvent);
}
