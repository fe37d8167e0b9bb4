/*
 * Declares how TargetDef entities are made, found and wrapped: created with or without an id,
 * looked up by primary key, or wrapped from one repository item or a collection of them. Create
 * and find report failure through checked exceptions; the wrap methods declare none.
 */
package atg.epub.project.pv;

import atg.epub.project.TargetDef;
import atg.epub.project.TargetDefHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home of TargetDef items; redeclares TargetDefHome's members.
 */
public interface TargetDefHome_PV
  extends TargetDefHome
{
  public TargetDef create()
    throws CreateException, EJBException;

  public TargetDef create(String pId)
    throws CreateException, EJBException;

  public TargetDef findByPrimaryKey(String pKey)
    throws FinderException, EJBException;

  public Collection wrapRepositoryItems(Collection pItems);

  public TargetDef wrapRepositoryItem(RepositoryItem pItem);

}
