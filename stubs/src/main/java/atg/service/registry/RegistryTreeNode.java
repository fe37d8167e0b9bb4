// Stand-in for the host platform's RegistryTreeNode: a registry object with its child nodes.
package atg.service.registry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegistryTreeNode implements Serializable {
  private final RegistryTreeObject mObject;
  private final List mChildren = new ArrayList();

  public RegistryTreeNode(RegistryTreeObject pObject) { mObject = pObject; }

  public RegistryTreeObject getObject() { return mObject; }
  public List getChildren() { return mChildren; }
  public void addChild(RegistryTreeNode pChild) { mChildren.add(pChild); }
}
