// Stand-in for the host platform's XMLWriterException: a call out of order while writing XML (e.g. closing an element that is not open).
package atg.xml;

public class XMLWriterException extends Exception {
  public XMLWriterException(String pMessage) { super(pMessage); }
}
