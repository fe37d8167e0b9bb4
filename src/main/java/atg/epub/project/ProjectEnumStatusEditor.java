/*
 * Bean property editor for project status: it offers the four status tags and converts text into a
 * ProjectEnumStatus.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class ProjectEnumStatusEditor
  extends PropertyEditorSupport
{
  public String[] getTags()
  {
    return ProjectEnumStatus.sTags;
  }

  public void setAsText(String pText)
  {
    // The tag map is passed, so text such as "Completed" is matched by tag, not by its Integer
    // value.
    Object value = RJSupport
      .getEnumerationByValue(pText, ProjectEnumStatus.sInstanceByTag,
        "atg.epub.project.ProjectEnumStatus", "status",
        "atg.epub.project.Project");
    setValue(value);
  }
}
