/*
 * Property editor that turns status text into a ProcessEnumStatus by looking it up in that class's
 * tag table, and offers those tags as the allowed choices.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class ProcessEnumStatusEditor 
  extends PropertyEditorSupport 
{
  public String[] getTags() 
  {
    return ProcessEnumStatus.sTags;
  }
  
  public void setAsText(String text) 
  {
    setValue(RJSupport.getEnumerationByValue(text, 
      ProcessEnumStatus.sInstanceByTag, "atg.epub.project.ProcessEnumStatus", "status", "atg.epub.project.Process"));
  }
}
