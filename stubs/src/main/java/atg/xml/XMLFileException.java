// Stand-in for the host platform's XMLFileException: an XML file could not be found or read.
package atg.xml;

public class XMLFileException extends Exception {
  public XMLFileException(String pMessage) { super(pMessage); }
  public XMLFileException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
