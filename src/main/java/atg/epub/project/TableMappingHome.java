/*
 * Local EJB home for TableMapping: creates a mapping with or without a caller-chosen id, finds one
 * by its string primary key, and wraps repository items, singly or as a collection, into
 * TableMapping objects.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

public
interface TableMappingHome extends javax.ejb.EJBLocalHome {
  public atg.epub.project.TableMapping create()
    throws javax.ejb.CreateException, javax.ejb.EJBException;

  public atg.epub.project.TableMapping create(String id)
    throws javax.ejb.CreateException, javax.ejb.EJBException;

  public atg.epub.project.TableMapping findByPrimaryKey(String id)
    throws javax.ejb.FinderException, javax.ejb.EJBException;

  public Collection wrapRepositoryItems(Collection pItems);
  public TableMapping wrapRepositoryItem(RepositoryItem pItem);
}
