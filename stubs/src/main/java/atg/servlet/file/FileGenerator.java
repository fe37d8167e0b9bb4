// Stand-in for the host platform's FileGenerator: a component that writes a file to download into a response.
package atg.servlet.file;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FileGenerator {
  public String getContentType();
  public String getFileName();
  public java.util.Map getHeaders();
  public void generateFile(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException, ServletException;
}
