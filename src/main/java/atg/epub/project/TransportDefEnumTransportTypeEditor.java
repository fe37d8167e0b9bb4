/*
 * PropertyEditor for TransportDefEnumTransportType: getTags returns the enum's shared sTags array,
 * and setAsText stores whatever instance RJSupport finds for the text in the enum's tag map.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class TransportDefEnumTransportTypeEditor
extends PropertyEditorSupport
{
  public  String[] getTags()
  {
    return TransportDefEnumTransportType.sTags;
  }

  public  void setAsText(String pText)
  {
    setValue(
      RJSupport.getEnumerationByValue(pText,TransportDefEnumTransportType.sInstanceByTag,"atg.epub.project.TransportDefEnumTransportType","transportType", "atg.epub.project.TransportDef"
          ));
  }
}
