// Stand-in for the host platform's MultiRepositoryChangeFinder: compares the property values of two
// repository items (of any repositories); a missing item counts as having no values.
package atg.diff.versioned;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.PropertyChange;
import atg.diff.PropertyChangeList;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class MultiRepositoryChangeFinder implements ChangeFinder {
  public Change difference(Object pFrom, Object pTo) {
    PropertyChangeList list = new PropertyChangeList();
    RepositoryItem from = (RepositoryItem)pFrom, to = (RepositoryItem)pTo;
    Set names = new LinkedHashSet();
    addNames(names, from);
    addNames(names, to);
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String)i.next();
      Object a = from == null ? null : from.getPropertyValue(name);
      Object b = to == null ? null : to.getPropertyValue(name);
      if (a == null ? b != null : !a.equals(b))
        list.addPropertyChange(new PropertyChange(name, a, b));
    }
    return list;
  }

  private static void addNames(Set pNames, RepositoryItem pItem) {
    if (pItem == null)
      return;
    try {
      String[] names = pItem.getItemDescriptor().getPropertyNames();
      for (int i = 0; i < names.length; i++)
        pNames.add(names[i]);
    }
    catch (RepositoryException exc) {
      // no descriptor: no names
    }
  }
}
