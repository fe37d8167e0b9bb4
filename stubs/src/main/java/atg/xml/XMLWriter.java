// Stand-in for the host platform's XMLWriter: writes an XML document element by element (declaration,
// doctype, open tags, escaped character data, close tags), optionally indented.
package atg.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLWriter {
  private final Writer mWriter;
  private final String mEncoding;
  private String mXMLVersion = "1.0";
  private boolean mPrettyPrint;
  private final Deque<String> mOpen = new ArrayDeque<String>();
  /** Whether the innermost open element has had character data written (no indentation then). */
  private boolean mHasText;

  public XMLWriter(Writer pWriter) {
    mWriter = pWriter;
    mEncoding = null;
  }

  public XMLWriter(OutputStream pOut, String pEncoding) throws IOException {
    mWriter = new OutputStreamWriter(pOut, pEncoding);
    mEncoding = pEncoding;
  }

  public void setXMLVersion(String pVersion) { mXMLVersion = pVersion; }
  public String getXMLVersion() { return mXMLVersion; }
  public void setPrettyPrint(boolean pPrettyPrint) { mPrettyPrint = pPrettyPrint; }
  public boolean isPrettyPrint() { return mPrettyPrint; }

  public XMLWriter writeXMLDeclaration() throws IOException {
    mWriter.write("<?xml version=\"" + mXMLVersion + "\"" + (mEncoding != null ? " encoding=\"" + mEncoding + "\"" : "") + "?>");
    newline();
    return this;
  }

  public XMLWriter writeDocType(String pName, String pPublicId, String pSystemId) throws IOException {
    mWriter.write("<!DOCTYPE " + pName);
    if (pPublicId != null)
      mWriter.write(" PUBLIC \"" + pPublicId + "\" \"" + pSystemId + "\"");
    else if (pSystemId != null)
      mWriter.write(" SYSTEM \"" + pSystemId + "\"");
    mWriter.write(">");
    newline();
    return this;
  }

  public XMLWriter writeOpenTag(String pName) throws IOException, XMLWriterException {
    if (pName == null || pName.length() == 0)
      throw new XMLWriterException("Empty element name");
    indent(mOpen.size());
    mWriter.write("<" + pName + ">");
    mOpen.push(pName);
    mHasText = false;
    return this;
  }

  /** Writes character data, escaped, into the innermost open element. */
  public XMLWriter writeCData(String pText) throws IOException, XMLWriterException {
    if (mOpen.isEmpty())
      throw new XMLWriterException("Character data outside of an element");
    mWriter.write(escape(pText == null ? "" : pText));
    mHasText = true;
    return this;
  }

  public XMLWriter writeCloseTag() throws IOException, XMLWriterException {
    if (mOpen.isEmpty())
      throw new XMLWriterException("No open element to close");
    String name = mOpen.pop();
    if (!mHasText)
      indent(mOpen.size());
    mWriter.write("</" + name + ">");
    mHasText = false;
    if (mOpen.isEmpty())
      newline();
    return this;
  }

  public void flush() throws IOException { mWriter.flush(); }

  public void close() throws IOException { mWriter.close(); }

  private void indent(int pDepth) throws IOException {
    if (!mPrettyPrint || (pDepth == 0 && mOpen.isEmpty()))
      return;
    mWriter.write("\n");
    for (int i = 0; i < pDepth; i++)
      mWriter.write("  ");
  }

  private void newline() throws IOException {
    if (mPrettyPrint)
      mWriter.write("\n");
  }

  static String escape(String pText) {
    StringBuilder out = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
