// Stand-in for the host platform's DynamoHttpServletResponse: wraps a servlet response (or keeps the
// response in memory for a request made by hand: status, headers, locale, content type, body, redirect).
package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DynamoHttpServletResponse extends HttpServletResponseWrapper {

  private final boolean mHandMade;
  private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
  private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
  private ServletOutputStream mOutputStream;
  private PrintWriter mWriter;
  private Locale mLocale;
  private String mContentType;
  private String mRedirectURL;
  private int mStatus = SC_OK;
  private DynamoHttpServletRequest mRequest;

  /** A response kept in memory, for a request made by hand. */
  public DynamoHttpServletResponse() {
    super(LocalServletObjects.emptyResponse());
    mHandMade = true;
  }

  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
    mHandMade = false;
  }

  public void setRequest(DynamoHttpServletRequest pRequest) { mRequest = pRequest; }
  public DynamoHttpServletRequest getRequest() { return mRequest; }

  /** Redirects to a URL of this web application: a relative URL is taken from the request's context path. */
  public void sendLocalRedirect(String pURL, DynamoHttpServletRequest pRequest) throws IOException {
    String url = pURL;
    if (pRequest != null && url.startsWith("/") && !url.startsWith(pRequest.getContextPath() + "/"))
      url = pRequest.getContextPath() + url;
    sendRedirect(url);
  }

  /**
   * A hand-made response keeps a relative URL as given, whereas the servlet API turns it into an
   * absolute URL before redirecting.
   */
  public void sendRedirect(String pURL) throws IOException {
    mRedirectURL = pURL;
    mStatus = SC_MOVED_TEMPORARILY;
    if (!mHandMade)
      super.sendRedirect(pURL);
  }

  /** The URL the response was redirected to, or null. */
  public String getRedirectURL() { return mRedirectURL; }

  public void setHeader(String pName, String pValue) {
    mHeaders.put(pName, pValue);
    if (!mHandMade) super.setHeader(pName, pValue);
  }
  public void addHeader(String pName, String pValue) {
    String old = mHeaders.get(pName);
    mHeaders.put(pName, old == null ? pValue : old + "," + pValue);
    if (!mHandMade) super.addHeader(pName, pValue);
  }
  /**
   * When made by hand, a header added twice reads back as its values joined by commas, unlike the
   * servlet API, whose getHeader gives the value added first.
   */
  public String getHeader(String pName) {
    return mHandMade ? mHeaders.get(pName) : super.getHeader(pName);
  }
  public boolean containsHeader(String pName) {
    return mHandMade ? mHeaders.containsKey(pName) : super.containsHeader(pName);
  }

  public void setStatus(int pStatus) {
    mStatus = pStatus;
    if (!mHandMade) super.setStatus(pStatus);
  }
  public int getStatus() { return mHandMade ? mStatus : super.getStatus(); }
  public void sendError(int pStatus) throws IOException {
    mStatus = pStatus;
    if (!mHandMade) super.sendError(pStatus);
  }
  public void sendError(int pStatus, String pMessage) throws IOException {
    mStatus = pStatus;
    if (!mHandMade) super.sendError(pStatus, pMessage);
  }

  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
    if (!mHandMade) super.setLocale(pLocale);
  }
  public Locale getLocale() { return mHandMade ? mLocale : super.getLocale(); }

  public void setContentType(String pType) {
    mContentType = pType;
    if (!mHandMade) super.setContentType(pType);
  }
  public String getContentType() { return mHandMade ? mContentType : super.getContentType(); }

  public void setContentLength(int pLength) {
    mHeaders.put("Content-Length", String.valueOf(pLength));
    if (!mHandMade) super.setContentLength(pLength);
  }

  public ServletOutputStream getOutputStream() throws IOException {
    if (!mHandMade)
      return super.getOutputStream();
    if (mOutputStream == null) {
      mOutputStream = new ServletOutputStream() {
        public void write(int pByte) { mBody.write(pByte); }
        public boolean isReady() { return true; }
        public void setWriteListener(WriteListener pListener) { }
      };
    }
    return mOutputStream;
  }

  /**
   * A hand-made response lets one caller get both the writer and the output stream and always
   * encodes as UTF-8, whereas the servlet API throws IllegalStateException for the second and
   * takes the charset from the content type.
   */
  public PrintWriter getWriter() throws IOException {
    if (!mHandMade)
      return super.getWriter();
    if (mWriter == null)
      mWriter = new PrintWriter(new OutputStreamWriter(getOutputStream(), "UTF-8"), true);
    return mWriter;
  }

  /** The body written to a response kept in memory. */
  public byte[] getBody() {
    if (mWriter != null) mWriter.flush();
    return mBody.toByteArray();
  }
}
