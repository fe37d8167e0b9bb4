// Stand-in for the host platform's DynamicBeanState: a bean that reports its property changes.
package atg.beans;

import java.beans.PropertyChangeListener;

public interface DynamicBeanState {
  void addPropertyChangeListener(PropertyChangeListener pListener);
  void removePropertyChangeListener(PropertyChangeListener pListener);
}
