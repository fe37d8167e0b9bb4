/*
 * Shared base for task info objects whose copyTo writes this object's properties onto another
 * object through that object's setters.
 */
package atg.epub.project;

import atg.epub.project.pv.ProcessTaskInfo_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _ProcessTaskInfo_Impl implements ProcessTaskInfo_PV, Serializable {

	public boolean isRemoved() throws EJBException {
		return false;
	}

	public String _getItemDescriptorName() { return "processTaskInfo"; }

	public Class _getObjectInterfaceClass() { return ProcessTaskInfo.class; }

	/**
	 * Id and version are not copied, so the destination keeps its own identity.
	 */
	public void copyTo(ProcessTaskInfo pDestination) throws EJBException {
		pDestination.setAcl(getAcl());
		pDestination.setLastActionDate(getLastActionDate());
		pDestination.setLastActorName(getLastActorName());
		pDestination.setLastOutcomeElementId(getLastOutcomeElementId());
		pDestination.setOwnerName(getOwnerName());
		// A missing priority is copied as the flag only; a present one goes through setPriority,
		// which also marks it present on the destination.
		if (!getHasPriority())
			pDestination.setHasPriority(false);
		else
		pDestination.setPriority(getPriority());
		pDestination.setProcess(getProcess());
		pDestination.setProcessName(getProcessName());
		pDestination.setSegmentName(getSegmentName());
		pDestination.setTaskElementId(getTaskElementId());
	}

}
