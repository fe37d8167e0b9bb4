// Stand-in for the host platform's UnknownTypeMappingException: no type mapping for a file or name.
package atg.repository.loader;

public class UnknownTypeMappingException extends Exception {
  public UnknownTypeMappingException(String pMessage) {
    super(pMessage);
  }
}
