package atg.epub.project;

import atg.epub.project.pv.PendingDeployment_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 *
 * This is a super class for the object corresponding to 
 * the item-descriptor pendingDeployment.
 * It represents a pending deployment.
 *
 **/
public abstract class _PendingDeployment_Impl implements PendingDeployment_PV, Serializable {

    //-------------------------------------

    /**
     *
     * Returns whether or not this item is removed.
     * 
     * @return whether or not this item is removed.
     **/
    
    public boolean isRemoved () throws EJBException
    {
        // This class always answers false; only an override can report removal.
        return false;
    }

    //-------------------------------------

    /**
     * 
     * Returns the name of the item descriptor associated with this item.
     * 
     * @return the name of the item descriptor associated with this item.
     **/
    
    public String _getItemDescriptorName ()
    {
        // Must equal the descriptor name the homes use in their queries and create calls.
        return "pendingDeployment";
    }
    
    //-------------------------------------
    
    /**
     * 
     * Returns the interface class corresponding to this item.
     * 
     * @return the interface class corresponding to this item.
     **/
    public Class _getObjectInterfaceClass ()
    {
        return 
           PendingDeployment.class;
    }
    
    //-------------------------------------
    //  Inherited methods from PendingDeployment.
    //-------------------------------------

    // ------------------------------------

    /**
    * Copies the properties of this object onto that of another.
    **/

    public void copyTo (PendingDeployment destination)
        throws EJBException
    {
                // Id and version are not copied, so the destination keeps its own identity. Values
                // are passed as the getters return them, with no copying here.
                destination.setURI (
                    getURI ());
                destination.setCreationTime (
                    getCreationTime ());
                destination.setCreator (
                    getCreator ());
                destination.setDeployTime (
                    getDeployTime ());
                destination.setErrorParams (
                    getErrorParams ());
            // For optional properties the has-flag is checked first. An absent source value clears
            // the destination instead of copying a default.
            if (getHasForceFull() == false) {
                destination.setHasForceFull(false);
            } else {
                destination.setForceFull (
                    isForceFull ());
            }
                destination.setMessageCode (
                    getMessageCode ());
                // Links are copied as they are, so the destination points at the same neighbours
                // while those neighbours still point at the source.
                destination.setNext (
                    getNext ());
                destination.setPrevious (
                    getPrevious ());
                destination.setProjectIDs (
                    getProjectIDs ());
            if (getHasStatus() == false) {
                destination.setHasStatus(false);
            } else {
                destination.setStatus (
                    getStatus ());
            }
            if (getHasStrictFileOps() == false) {
                destination.setHasStrictFileOps(false);
            } else {
                destination.setStrictFileOps (
                    getStrictFileOps ());
            }
            if (getHasStrictRepoOps() == false) {
                destination.setHasStrictRepoOps(false);
            } else {
                destination.setStrictRepoOps (
                    getStrictRepoOps ());
            }
                destination.setTargetID (
                    getTargetID ());
                destination.setType (
                    getType ());
    }

    // ------------------------------------
}
