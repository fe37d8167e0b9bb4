// Stand-in for the host platform's XMLFile: an XML document named by a setting; configured as a
// component whose "path" is a file (relative to the working directory) or a class path resource.
package atg.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XMLFile {
  private String mPath;

  public XMLFile() {
  }

  public XMLFile(String pPath) {
    mPath = pPath;
  }

  public String getPath() { return mPath; }
  public void setPath(String pPath) { mPath = pPath; }

  /** The name of the XML file. */
  public String getXMLFileName() { return mPath; }

  /** Opens the document: the file at the path, else the class path resource of that name. */
  public InputStream getAsStream() throws XMLFileException {
    if (mPath == null)
      throw new XMLFileException("No XML file path set");
    File file = new File(mPath);
    try {
      if (file.isFile())
        return new FileInputStream(file);
    }
    catch (IOException exc) {
      throw new XMLFileException("Can't read XML file " + mPath, exc);
    }
    String resource = mPath.startsWith("/") ? mPath.substring(1) : mPath;
    InputStream in = XMLFile.class.getClassLoader().getResourceAsStream(resource);
    if (in == null)
      throw new XMLFileException("XML file " + mPath + " not found");
    return in;
  }

  public String toString() { return "XMLFile[" + mPath + "]"; }
}
