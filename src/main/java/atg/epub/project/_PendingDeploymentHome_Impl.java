package atg.epub.project;

import atg.epub.project.pv.PendingDeploymentHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 *
 * This is a super class for the home of the object corresponding to 
 * the item-descriptor pendingDeployment.
 * It delegates the finders to a shared <code>PendingDeploymentHomeMethods</code>.
 *
 **/
public abstract class _PendingDeploymentHome_Impl implements PendingDeploymentHome_PV, Serializable {

    //-------------------------------------
    //  wrapping methods--overridden by subclasses
    //-------------------------------------

    public PendingDeployment wrapRepositoryItem (RepositoryItem item)
    {
        // Placeholder only. A concrete home must override this, or every wrap through this class
        // yields null instead of a PendingDeployment.
        return null;
    }

    //-------------------------------------

    public Collection wrapRepositoryItems (Collection coll)
    {
        // Same rule as wrapRepositoryItem: without an override the caller gets null, not an empty
        // collection.
        return null;
    }

    //-------------------------------------
    //  Inherited methods from PendingDeploymentHome.
    //-------------------------------------

    static PendingDeploymentHomeMethods _spendingDeploymentMethodsImpl = new PendingDeploymentHomeMethods();

    /**
     * Finds all <code>PendingDeployment</code>s that have <code>targetID</code>
     * contained within <code>pTargetIDs</code>.
     **/
    public Collection findAllPendingDeployments( String[] pTargetIDs, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        // Every finder here forwards to one static PendingDeploymentHomeMethods shared by all home
        // instances, so the calling home is passed along with each call rather than stored in the
        // helper. The array form matches any targetID in pTargetIDs. pStartIndex and pCount are
        // handed on unchanged as the page to return.
        return _spendingDeploymentMethodsImpl.findAllPendingDeployments (pTargetIDs, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * Finds all <code>PendingDeployment</code>s with the given
     * <code>targetID</code>.
     **/
    public Collection findAllPendingDeployments( String pTargetID, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        // Single-target form of the finder above. The paging arguments pass through untouched, so
        // both forms page the same way.
        return _spendingDeploymentMethodsImpl.findAllPendingDeployments (pTargetID, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * Returns the number of <code>PendingDeployment</code>s that have
     * <code>targetID</code> contained within <code>pTargetIDs</code>.
     **/
    public int countOfAllPendingDeployments( String[] pTargetIDs)        throws FinderException, EJBException
    {
        // Counts take no paging arguments, so a caller can compare this total with pStartIndex
        // plus pCount to tell whether more pages remain.
        return _spendingDeploymentMethodsImpl.countOfAllPendingDeployments (pTargetIDs, this);
    }

    //-------------------------------------

    /**
     * Returns the number of <code>PendingDeployment</code>s with the given
     * <code>targetID</code>.
     **/
    public int countOfAllPendingDeployments( String pTargetID)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.countOfAllPendingDeployments (pTargetID, this);
    }

    //-------------------------------------

    /**
     * Finds all <code>PendingDeployment</code>s with the given
     * <code>targetID</code>s that are queued for deployment.
     **/
    public Collection findQueuedDeployments( String[] pTargetIDs, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        // Each finder has a countOf partner taking the same target arguments. Calling both with
        // the same targets gives a page and its total.
        return _spendingDeploymentMethodsImpl.findQueuedDeployments (pTargetIDs, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * This method behaves similarly to 
     * <code>findQueuedDeployments(String[], int, int)</code>, but only accepting
     * a single <code>pTargetID</code> instead of an array.
     **/
    public Collection findQueuedDeployments( String pTargetID, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.findQueuedDeployments (pTargetID, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * Returns the number of <code>PendingDeployment</code>s with the given
     * <code>targetID</code>s that are queued for deployment.
     **/
    public int countOfQueuedDeployments( String[] pTargetIDs)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.countOfQueuedDeployments (pTargetIDs, this);
    }

    //-------------------------------------

    /**
     * This method behaves similarly to 
     * <code>countOfQueuedDeployments(String[])</code>, but only accepting
     * a single <code>pTargetID</code> instead of an array.
     **/
    public int countOfQueuedDeployments( String pTargetID)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.countOfQueuedDeployments (pTargetID, this);
    }

    //-------------------------------------

    /**
     * Finds all <code>PendingDeployment</code>s with the given
     * <code>targetID</code>s that are scheduled for deployment.
     **/
    public Collection findScheduledDeployments( String[] pTargetIDs, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.findScheduledDeployments (pTargetIDs, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * This method behaves similarly to 
     * <code>findScheduledDeployments(String[], int, int)</code>, but only accepting
     * a single <code>pTargetID</code> instead of an array.
     **/
    public Collection findScheduledDeployments( String pTargetID, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.findScheduledDeployments (pTargetID, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * Returns the number of <code>PendingDeployment</code>s with the given
     * <code>targetID</code>s that are scheduled for deployment.
     **/
    public int countOfScheduledDeployments( String[] pTargetIDs)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.countOfScheduledDeployments (pTargetIDs, this);
    }

    //-------------------------------------

    /**
     * This method behaves similarly to 
     * <code>countOfScheduledDeployments(String[])</code>, but only accepting
     * a single <code>pTargetID</code> instead of an array.
     **/
    public int countOfScheduledDeployments( String pTargetID)        throws FinderException, EJBException
    {
        return _spendingDeploymentMethodsImpl.countOfScheduledDeployments (pTargetID, this);
    }

    //-------------------------------------

    /**
     * Finds all <code>PendingDeployment</code>s that have a
     * <code>projectIDs</code> intersection with <code>pProjectIDs</code>.
     **/
    public Collection findAllPendingDeploymentsForProjects( String[] pProjectIDs, int pStartIndex, int pCount)        throws FinderException, EJBException
    {
        // Project finders exist only in array form, so a single project is passed as a one-element
        // array.
        return _spendingDeploymentMethodsImpl.findAllPendingDeploymentsForProjects (pProjectIDs, pStartIndex, pCount, this);
    }

    //-------------------------------------

    /**
     * Returns the number of <code>PendingDeployment</code>s that have
     * a <code>projectIDs</code> intersection with <code>pProjectIDs</code>.
     **/
    public int countOfAllPendingDeploymentsForProjects( String[] pProjectIDs)        throws FinderException, EJBException
    {
        // Same selection as findAllPendingDeploymentsForProjects, without paging.
        return _spendingDeploymentMethodsImpl.countOfAllPendingDeploymentsForProjects (pProjectIDs, this);
    }

    //-------------------------------------
}
