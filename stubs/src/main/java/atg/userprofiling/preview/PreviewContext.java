// Stand-in for the host platform's PreviewContext: preview settings of a request.
package atg.userprofiling.preview;

public class PreviewContext {
  private String mPreviewURL;

  public String getPreviewURL() { return mPreviewURL; }
  public void setPreviewURL(String pURL) { mPreviewURL = pURL; }
}
