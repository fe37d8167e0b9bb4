// Stand-in for the host platform's registry Translator: turns an item into the form the registry
// stores, and back.
package atg.service.registry;

public interface Translator {
  Object toStored(Object pItem, Object pContext);
  Object fromStored(Object pStored, Object pContext);
}
