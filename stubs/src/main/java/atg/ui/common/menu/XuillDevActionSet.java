// Stand-in for the host platform's XuillDevActionSet: a named set of actions from a menu template,
// which the hub adds to its menu bar; the actions find the project model and main frame in their
// context.
package atg.ui.common.menu;

import atg.ui.common.DevApp;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

public class XuillDevActionSet {
  private final String mName;
  private final String mTemplateName;
  private XclContext mContext;

  public XuillDevActionSet(String pName, String pTemplateName) {
    mName = pName;
    mTemplateName = pTemplateName;
  }

  public String getName() { return mName; }
  public String getTemplateName() { return mTemplateName; }

  /** The actions and menus of the template, built on first use. */
  public synchronized XclContext getContext() {
    if (mContext == null) {
      mContext = new XclContext();
      DevApp app = DevApp.getGlobalApp();
      if (app != null) {
        mContext.putElement("ProjectModel", app.getProjectModel());
        if (DevApp.getMainFrame() != null)
          mContext.putElement("MainFrame", DevApp.getMainFrame());
      }
      Xuill.getTemplate(mTemplateName).buildContext(mContext);
    }
    return mContext;
  }
}
