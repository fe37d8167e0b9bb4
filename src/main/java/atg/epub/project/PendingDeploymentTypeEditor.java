/*
 * Property editor for PendingDeploymentType: it offers the six tag strings and turns text into the
 * shared instance by looking the text up in the tag map.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class PendingDeploymentTypeEditor extends PropertyEditorSupport {
  public String[] getTags() { return PendingDeploymentType.sTags; }

  public void setAsText(String pText) {
    setValue(RJSupport.getEnumerationByValue
             (pText, PendingDeploymentType.sInstanceByTag, "atg.epub.project.PendingDeploymentType", "type", "atg.epub.project.PendingDeployment"));
  }
}
