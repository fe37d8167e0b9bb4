// Stand-in for the host platform's XclTemplate: a menu template read from an XML resource:
//   <template><menu label="..."><action name="..." label="..." target="ElementName" method="m"/>
//   or <action ... class="a.b.C" method="m"/></menu></template>
// buildContext puts one Swing Action per <action> into the context under its name: it calls the
// no-argument method of the context element named by target, or the static method of the class with
// arguments taken from the context elements by parameter type.
package atg.xcl;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XclTemplate {
  private final String mName;
  private final Document mDocument;

  public XclTemplate(String pName, InputStream pIn) throws Exception {
    mName = pName;
    mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pIn);
  }

  public String getName() { return mName; }

  public void buildContext(XclContext pContext) {
    NodeList menus = mDocument.getDocumentElement().getElementsByTagName("menu");
    for (int m = 0; m < menus.getLength(); m++) {
      Element menu = (Element)menus.item(m);
      NodeList actions = menu.getElementsByTagName("action");
      for (int a = 0; a < actions.getLength(); a++) {
        Element action = (Element)actions.item(a);
        String name = action.getAttribute("name");
        if (pContext.getElement(name) == null)
          pContext.putElement(name, new TemplateAction(pContext, action));
        pContext.addMenuItem(menu.getAttribute("label"), name);
      }
    }
  }

  static class TemplateAction extends AbstractAction {
    private final XclContext mContext;
    private final String mTarget, mClassName, mMethod;

    TemplateAction(XclContext pContext, Element pAction) {
      super(pAction.getAttribute("label"));
      mContext = pContext;
      mTarget = pAction.getAttribute("target");
      mClassName = pAction.getAttribute("class");
      mMethod = pAction.getAttribute("method");
    }

    public void actionPerformed(ActionEvent e) {
      try {
        if (mTarget.length() > 0) {
          Object target = mContext.getElement(mTarget);
          target.getClass().getMethod(mMethod).invoke(target);
        } else {
          Method method = null;
          Method[] methods = Class.forName(mClassName).getMethods();
          for (int i = 0; i < methods.length && method == null; i++)
            if (methods[i].getName().equals(mMethod))
              method = methods[i];
          if (method == null)
            throw new NoSuchMethodException(mClassName + "." + mMethod);
          Class[] types = method.getParameterTypes();
          Object[] args = new Object[types.length];
          for (int i = 0; i < types.length; i++)
            for (Iterator it = mContext.getElements().values().iterator(); it.hasNext() && args[i] == null; ) {
              Object value = it.next();
              if (types[i].isInstance(value))
                args[i] = value;
            }
          method.invoke(null, args);
        }
      } catch (InvocationTargetException exc) {
        exc.getCause().printStackTrace();
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
}
