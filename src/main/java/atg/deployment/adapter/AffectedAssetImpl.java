/*
 * Holds one asset touched by a deployment: its container path and container type, its asset type,
 * its identifier and the operation applied to it. Every value comes from the constructor, and only
 * the operation can change later, through setOperation. Equality and hash code cover all five
 * fields. Two instances that describe the same asset under the same operation therefore collapse
 * into one entry of a hash set, while the same asset under different operations stays as two
 * entries.
 */
package atg.deployment.adapter;

import atg.deployment.common.AffectedAsset;
import atg.deployment.common.ContainerType;
import atg.deployment.common.DeploymentOperationType;

/**
 * Memory based implementation of AffectedAsset.
 */
public class AffectedAssetImpl implements AffectedAsset {
	
	 public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/AffectedAssetImpl.java#3 $$Change: 1174377 $";
	
	private String mContainerPath;
	private ContainerType mContainerType;
	private String mID;
	private DeploymentOperationType mOperation;
	private String mAssetType;
	
	
	/**
	 * Stores each argument as given without any check, so any of them may be null, and equals and
	 * hashCode treat null as a value of its own.
	 */
	public AffectedAssetImpl(String pContainerPath, ContainerType pContainerType, String pAssetType,
							 String pID, DeploymentOperationType pOperation) {
		mContainerPath = pContainerPath;
		mContainerType = pContainerType;
		mAssetType = pAssetType;
		mID = pID;
		mOperation = pOperation;
	}
	
	@Override
	public String getContainerPath() {
		return mContainerPath;
	}
	
	@Override
	public ContainerType getContainerType() {
		return mContainerType;
	}
	
	@Override
	public String getIdentifier() {
		return mID;
	}
	
	@Override
	public DeploymentOperationType getOperation() {
		return mOperation;
	}
	
	/**
	 * DeploymentMetaDataImpl.reverse calls this to swap ADD and DELETE on assets it has already
	 * stored.
	 */
	public void setOperation(DeploymentOperationType pOperation) {
		mOperation = pOperation;
	}
	
	@Override
	public String getAssetType() {
		return mAssetType;
	}

	/**
	 * Combines the fields in the order asset type, container path, container type, identifier,
	 * operation, with each null field counting as 0; with all five null the result is 31^5 =
	 * 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAssetType == null) ? 0 : mAssetType.hashCode());
		result = prime * result + ((mContainerPath == null) ? 0 : mContainerPath.hashCode());
		result = prime * result + ((mContainerType == null) ? 0 : mContainerType.hashCode());
		result = prime * result + ((mID == null) ? 0 : mID.hashCode());
		result = prime * result + ((mOperation == null) ? 0 : mOperation.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals this one, then
	 * compares the same five fields as hashCode, with two nulls counting as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AffectedAssetImpl other = (AffectedAssetImpl) obj;
		if (mAssetType == null) {
			if (other.mAssetType != null)
				return false;
		} else if (!mAssetType.equals(other.mAssetType))
			return false;
		if (mContainerPath == null) {
			if (other.mContainerPath != null)
				return false;
		} else if (!mContainerPath.equals(other.mContainerPath))
			return false;
		if (mContainerType == null) {
			if (other.mContainerType != null)
				return false;
		} else if (!mContainerType.equals(other.mContainerType))
			return false;
		if (mID == null) {
			if (other.mID != null)
				return false;
		} else if (!mID.equals(other.mID))
			return false;
		if (mOperation == null) {
			if (other.mOperation != null)
				return false;
		} else if (!mOperation.equals(other.mOperation))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AffectedAssetImpl [mAssetType=" + mAssetType
			+ ", mContainerPath=" + mContainerPath
			+ ", mContainerType=" + mContainerType + ", mID=" + mID
			+ ", mOperation=" + mOperation + "]";
	}

}
