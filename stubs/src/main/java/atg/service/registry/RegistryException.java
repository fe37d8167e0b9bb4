// Stand-in for the host platform's RegistryException: a registry operation failed.
package atg.service.registry;

public class RegistryException extends Exception {
  public RegistryException(String pMessage) { super(pMessage); }
}
