// Stand-in for the host platform's DataModelException: a data model home could not be set up or used.
package atg.datamodel;

import atg.core.exception.ContainerException;

public class DataModelException extends ContainerException {
  public DataModelException() {
  }

  public DataModelException(String pMessage) {
    super(pMessage);
  }

  public DataModelException(Throwable pSource) {
    super(pSource);
  }

  public DataModelException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
