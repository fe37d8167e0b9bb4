package atg.deployment.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The apply cursor is a mechanism for recording the progress
 * of a deployment across a sequence of streams.
 * <p>
 * The apply cursor maps streamId to offset. The absolute index is translated
 * into a stream id and an index within that stream, based upon the sequence
 * of streams and their sizes.
 *
 */
public class ApplyCursor
  implements Serializable
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/ApplyCursor.java#3 $$Change: 1174377 $";

  /**
   * Changing this value stops previously serialized cursors from deserializing.
   */
  static final long serialVersionUID = -9218777248827671141L;

  //---------------------------------------
  // Members
  //---------------------------------------

  // The offsets in each stream
  Map mOffsets = null;

  //---------------------------------------
  // Properties
  //---------------------------------------
  /**
   * Absolute index of the apply ordinal
   */
  private int mAbsoluteIndex;

  /**
   * Set index
   */
  public void setAbsoluteIndex(int pAbsoluteIndex)
  {
    mAbsoluteIndex = pAbsoluteIndex;
    computeStreamPosition();
  }

  /**
   * Get index
   */
  public int getAbsoluteIndex()
  {
    return mAbsoluteIndex;
  }

  /**
   * Streams ids for the streams being deployed in their sequence
   */
  private String[] mStreams = null;
  /**
   * The cached copies are transient. They are rebuilt lazily after deserialization and reset to
   * null whenever the source array changes.
   */
  private transient String[] mReadOnlyStreams = null;

  /**
   * Set streams
   */
  public void setStreams(String[] pStreams)
  {
    // The caller's array is stored as is, so later edits to it change this cursor.
    mStreams         = pStreams;
    mReadOnlyStreams = null;
    // Stream position is recomputed only once both streams and sizes are set. Until then the
    // earlier stream id and index remain.
    computeStreamPosition();
  }

  /**
   * Get streams
   * @return String[] A cached copy of the streams
   */
  public String[] getStreams()
  {
    // If possible return a copy of these data
    if(mReadOnlyStreams == null && mStreams != null)
    {
      int length       = mStreams.length;
      mReadOnlyStreams = new String[length];
      // Callers get a copy, not mStreams itself. That copy is shared by every call until the
      // streams change.
      System.arraycopy(mStreams, 0, mReadOnlyStreams, 0, length);
    }

    return mReadOnlyStreams;
  }

  /**
   * Number of items in each stream
   */
  private int[] mSizes = null;
  private transient int[] mReadOnlySizes = null;

  /**
   * Set sizes
   */
  public void setSizes(int[] pSizes)
  {
    mSizes         = pSizes;
    mReadOnlySizes = null;
    computeStreamPosition();
  }

  /**
   * Get sizes
   * @return int[] A cached copy of the sizes
   */
  public int[] getSizes()
  {
    // If possible return a copy of these data
    if(mReadOnlySizes == null && mSizes != null)
    {
      int length = mSizes.length;
      mReadOnlySizes = new int[length];
      System.arraycopy(mSizes, 0, mReadOnlySizes, 0, length);
    }

    return mReadOnlySizes;
  }

  /**
   * The stream id for the stream being deployed
   */
  private String mStreamId = null;

  /**
   * Set streamId
   */
  public void setStreamId(String pStreamId)
  {
    mStreamId = pStreamId;
  }

  /**
   * Get streamId
   */
  public String getStreamId()
  {
    return mStreamId;
  }

  /**
   * Index within the stream being deployed
   */
  private int mStreamIndex = -1;

  /**
   * Set stream index. This is a convenience function that will allow
   * the caller to set stream index without the streamId. It is presumed
   * that the streamId has been set already, i.e. <code>#setStreamId()</code>.
   *
   * @see #computeStreamPosition()
   */
  public void setStreamIndex(int pStreamIndex)
  {
    // This does not touch the absolute index, so the two may disagree until computeStreamPosition
    // runs again.
    mStreamIndex = pStreamIndex;
  }

  /**
   * Get stream index
   */
  public int getStreamIndex()
  {
    return mStreamIndex;
  }

  /**
   * Batch size as an indicator of the applied items.
   */
  private int mBatchSize = -1;

  /**
   * Set the batchSize
   *
   * @see #getBatchSize()
   */
  public void setBatchSize(int pBatchSize)
  {
    mBatchSize = pBatchSize;
  }

  /**
   * Get the batchSize
   *
   * @see #setBatchSize(int)
   */
  public int getBatchSize()
  {
    return mBatchSize;
  }

  //---------------------------------------
  // Business methods
  //---------------------------------------
  /**
   * Copy all properties from another instance of an apply cursor. The properties
   * are blindly propagated without any attempt to correctness.
   *
   * @param pCursor Copy all properties from this instance, must not be null
   */
  public void copyFrom(ApplyCursor pCursor)
  {
    if(pCursor == null)
    {
      throw new IllegalArgumentException();
    }

    // The offsets map and the arrays are shared with pCursor, not copied. The caches are cleared
    // so the getters copy these arrays afresh.
    mOffsets     = pCursor.mOffsets;
    mAbsoluteIndex      = pCursor.mAbsoluteIndex;
    mStreams     = pCursor.mStreams;
    mReadOnlyStreams = null;
    mSizes       = pCursor.mSizes;
    mReadOnlySizes = null;
    mStreamId    = pCursor.mStreamId;
    mStreamIndex = pCursor.mStreamIndex;
    mBatchSize   = pCursor.mBatchSize;
  }

  /**
   * Increment the cursor
   *
   * @param pValue Increment by pValue
   * @param pComputeStreamPosition True to compute the streamId and streamIndex if
   *   possible, otherwise false
   * @return Return the updated ordinal
   * @see #computeStreamPosition()
   */
  public int add(int pValue, boolean pComputeStreamPosition)
  {
    // When pComputeStreamPosition is false, the stream id and index stay as they were and may be
    // stale.
    mAbsoluteIndex += pValue;

    if(pComputeStreamPosition)
    {
      computeStreamPosition();
    }
    
    return mAbsoluteIndex;
  }

  /**
   * Increment the cursor by one unit.
   *
   * @param pComputeStreamPosition True to compute the streamId and streamIndex if
   *   possible, otherwise false
   * @return Return the updated ordinal
   * @see #computeStreamPosition()
   */
  public int increment(boolean pComputeStreamPosition)
  {
    return add(1, pComputeStreamPosition);
  }

  /**
   * Get the offset for a stream
   *
   * @param pStreamId The stream id, not null
   * @return -1 if offset is undefined, otherwise the offset
   * @see #computeOffsets()
   */
  public int getStreamOffset(String pStreamId)
  {
    if(pStreamId == null)
    {
      throw new IllegalArgumentException();
    }

    // Offsets stay null until computeOffsets succeeds, either through a setter or an explicit
    // call.
    if(mOffsets == null)
    {
      return -1;
    }

    Integer offset = (Integer) mOffsets.get(pStreamId);

    if(offset == null)
    {
      return -1;
    }

    return offset.intValue();
  }

  /**
   * Get the stream size
   *
   * @param pStreamId Get the size of the stream, not null
   * @return -1 if stream is undefined, otherwise return the size
   */
  public int getStreamSize(String pStreamId)
  {
    if(pStreamId == null)
    {
      throw new IllegalArgumentException();
    }

    if(mSizes == null)
    {
      return -1;
    }

    List list  = Arrays.asList(mStreams);
    // If stream ids repeat, the size of the first match is returned.
    int  index = list.indexOf(pStreamId);

    if(index == -1)
    {
      return -1;
    }
    else
    {
      return mSizes[index];
    }
  }

  /**
   * Compute the stream id relative to the index from the stream and sizes arrays.
   * This method sets the streamId and index based upon the values of streams
   * and sizes and the absolute index. True
   * will be returned if streamId and index were successfully computed.
   *
   * @return True streamId and index were successfully set
   * @see #increment(boolean)
   * @see ApplyCursor
   */
  public boolean computeStreamPosition()
  {
    boolean haveOffsets = computeOffsets();

    if(! haveOffsets)
    {
      return false;
    }
    // A negative index fails and leaves the previous stream position unchanged.
    if(mAbsoluteIndex < 0)
    {
      return false;
    }

    int numStreams = mStreams.length;
    // Each stream's size is subtracted until the remainder fits. With sizes [3,0,5] and index 4:
    // 4≥3 leaves 1, the empty stream is skipped, and 1<5 selects the third stream at index 1.
    int streamIndex       = mAbsoluteIndex;
    for(int i = 0; i < numStreams; i++)
    {
      int size = mSizes[i];
      if(streamIndex < size)
      {
        mStreamId    = mStreams[i];
        mStreamIndex = streamIndex;

        return true;
      }
      streamIndex -= size;
    }

    // An index at or past the total size (8 in the example above) fails and keeps the old
    // position.
    return false;
  }

  /**
   * Compute all the stream index offsets, saving the results in {@link #mOffsets}.
   *
   * @return Return true if all offsets were successfully computed, otherwise false
   * @see ApplyCursor
   * @see #mOffsets
   */
  public boolean computeOffsets()
  {
    if(mStreams == null || mStreams.length == 0 || mSizes == null || mSizes.length == 0
       || mSizes.length < mStreams.length)
    {
      return false;
    }

    // Each stream maps to the sum of the sizes before it. Sizes [3,0,5] give offsets 0, 3 and 3.
    // TreeMap orders the keys by stream id, not by stream sequence, and a repeated id keeps the
    // later offset.
    mOffsets = new TreeMap();

    int num   = mStreams.length;
    int count = 0;
    for(int i = 0; i < num; i++)
    {
      String key   = mStreams[i];
      Integer value = new Integer(count);

      mOffsets.put(key, value);
      count += mSizes[i];
    }

    return true;
  }

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer(30);

    b.append('[');

    b.append("batch=").append(mBatchSize);
    b.append(" idx=").append(mAbsoluteIndex);

    b.append("=> (");
    b.append(mStreamId).append(',');
    b.append(mStreamIndex);
    b.append(')');

    b.append("\nstreams=");
    if(mStreams != null)
    {
      b.append(Arrays.asList(mStreams));
    }
    int numSizes = (mSizes == null ? 0 : mSizes.length);
    List sizes   = new ArrayList(numSizes);
    for(int i = 0; i < numSizes; i++)
    {
      sizes.add(new Integer(mSizes[i]));
    }
    b.append("\nsizes=").append(sizes);

    b.append("\noffsets=").append(mOffsets);

    b.append(']');

    return b.toString();
  }

  /**
   * @see Object#equals(Object)
   */
  public boolean equals(Object pOther)
  {
    if(pOther instanceof ApplyCursor)
    {
      ApplyCursor other = (ApplyCursor)pOther;
      
      // Only the absolute index and batch size count, matching hashCode. Cursors with different
      // streams but the same index and batch size are equal.
      return mAbsoluteIndex == other.mAbsoluteIndex && mBatchSize == other.mBatchSize;
    }

    return false;
  }

  /**
   * @see Object#hashCode()
   */
  public int hashCode()
  {
    int hash = mAbsoluteIndex;
    hash = 31 * hash + mBatchSize;

    return hash;
  }
}
