/*
 * Declares the home contract for AgentDef objects: creating one with or without a given id,
 * looking one up by primary key, and wrapping repository items, singly or as a Collection, as
 * AgentDef values.
 */
package atg.epub.project.pv;

import atg.epub.project.AgentDef;
import atg.epub.project.AgentDefHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface AgentDefHome_PV
  extends AgentDefHome
{
  public AgentDef create()
    throws CreateException, EJBException;


  public AgentDef create(String pId)
    throws CreateException, EJBException;


  public AgentDef findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  public AgentDef wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


}
