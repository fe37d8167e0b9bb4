// Stand-in for the host platform's MimeTyper: the MIME type of a file name.
package atg.servlet;

public interface MimeTyper {
  public String getMimeType(String pFileName);
}
