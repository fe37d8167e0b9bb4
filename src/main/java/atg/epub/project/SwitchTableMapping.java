/*
 * Declares a local EJB object that extends TableMapping with two parallel groups of properties, a
 * datasource name, prefix and suffix for a first and a second side, each with its own getter and
 * setter. It also carries an id and a way to copy its values into another mapping.
 */
package atg.epub.project;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

public interface SwitchTableMapping extends EJBLocalObject, TableMapping {

  public String getFirstDatasourceName()
    throws EJBException;

  public void setFirstDatasourceName(String p_value)
    throws EJBException;

  public String getFirstPrefix()
    throws EJBException;

  public void setFirstPrefix(String p_value)
    throws EJBException;

  public String getFirstSuffix()
    throws EJBException;

  public void setFirstSuffix(String p_value)
    throws EJBException;

  /**
   * Members marked with Override come from TableMapping or EJBLocalObject and are redeclared here.
   */
  @Override
  public String getId()
    throws EJBException;

  @Override
  public void setId(String p_value)
    throws EJBException;

  public String getSecondDatasourceName()
    throws EJBException;

  public void setSecondDatasourceName(String p_value)
    throws EJBException;

  public String getSecondPrefix()
    throws EJBException;

  public void setSecondPrefix(String p_value)
    throws EJBException;

  public String getSecondSuffix()
    throws EJBException;

  public void setSecondSuffix(String p_value)
    throws EJBException;

  @Override
  public boolean isRemoved()
    throws EJBException;

  /**
   * The target is typed as SwitchTableMapping, not as a plain TableMapping.
   */
  public void copyTo(SwitchTableMapping p_to)
    throws EJBException;

  @Override
  public void writeInstance()
    throws EJBException;

  @Override
  public void prepareInstanceForWrite()
    throws EJBException;

  /**
   * Unlike the other methods here, declares no EJBException.
   */
  @Override
  public boolean _isMutable();

}
