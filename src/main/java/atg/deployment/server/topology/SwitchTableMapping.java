/*
 * Gives the topology package a view of one atg.epub.project.SwitchTableMapping. It forwards reads
 * and writes of two datasource name, prefix and suffix triples to the object that the TableMapping
 * superclass holds. equals, hashCode and toString are built from those six values. The values are
 * read fresh from the wrapped object on every call, so a change made through any holder of that
 * object shows up here. The inherited id plays no part in any of them. Any EJBException from the
 * wrapped object reaches the caller unchanged.
 */
package atg.deployment.server.topology;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.ejb.EJBException;

/**
 *
 * A SwitchTableMapping
 *
 *
 */
public class SwitchTableMapping
  extends TableMapping implements Externalizable
{

  //-------------------------------------
  // class version string
  //-------------------------------------
  /** Class version string   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/SwitchTableMapping.java#3 $"
      + "$Change: 1174377 $";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a SwitchTableMapping that wraps the given
   * SwitchTableMapping value.
   */
  public SwitchTableMapping(atg.epub.project.SwitchTableMapping pValue) {
    // The value is stored in TableMapping's field, so getId, getVersion, writeInstance and the
    // other inherited methods act on the same object as the getters and setters below.
    super(pValue);
  }

  /** Used by externalizable */
  protected SwitchTableMapping() {}


  /**
   * The cast holds because the public constructor only accepts an
   * atg.epub.project.SwitchTableMapping. Every accessor in this class goes through here rather
   * than reading the field directly.
   */
  protected atg.epub.project.SwitchTableMapping getWrapped() {
    return (atg.epub.project.SwitchTableMapping) super.getWrapped();
  }

  public String getFirstDatasourceName()
    throws EJBException
  {
    return getWrapped().getFirstDatasourceName();
  }

  public String getFirstPrefix()
    throws EJBException
  {
    return getWrapped().getFirstPrefix();
  }

  public String getFirstSuffix()
    throws EJBException
  {
    return getWrapped().getFirstSuffix();
  }

  public String getSecondDatasourceName()
    throws EJBException
  {
    return getWrapped().getSecondDatasourceName();
  }

  public String getSecondPrefix()
    throws EJBException
  {
    return getWrapped().getSecondPrefix();
  }

  public String getSecondSuffix()
    throws EJBException
  {
    return getWrapped().getSecondSuffix();
  }

  /**
   * Each setter changes the wrapped object in place rather than a copy, so every other reference
   * to that object sees the new value too.
   */
  public void setFirstDatasourceName(String pValue)
    throws EJBException
  {
    getWrapped().setFirstDatasourceName(pValue);
  }

  public void setSecondDatasourceName(String pValue)
    throws EJBException
  {
    getWrapped().setSecondDatasourceName(pValue);
  }

  public void setFirstPrefix(String pValue)
    throws EJBException
  {
    getWrapped().setFirstPrefix(pValue);
  }

  public void setFirstSuffix(String pValue)
    throws EJBException
  {
    getWrapped().setFirstSuffix(pValue);
  }

  public void setSecondPrefix(String pValue)
    throws EJBException
  {
    getWrapped().setSecondPrefix(pValue);
  }

  public void setSecondSuffix(String pValue)
    throws EJBException
  {
    getWrapped().setSecondSuffix(pValue);
  }

  public void readExternal(ObjectInput pIn)
    throws IOException, ClassNotFoundException
  {
  }

  public void writeExternal(ObjectOutput pOut)
    throws IOException
  {
  }

  /**
   * Returns true if the given SwitchTableMapping is functionally
   * equal to this SwitchTableMapping.  The Id of the SwitchTableMapping
   * is ignored.
   *
   * @return true if this SwitchTableMapping object is
   * functionally equal
   */
  public boolean equals(Object pSwitchTableMapping) {
    // Each of the six values is compared with the same null-aware rule. Both null counts as a
    // match, one null against a non-null value is a mismatch, and otherwise String.equals decides.
    // For example, a first prefix of "A" against null returns false, while null against null moves
    // on to the next value.
    if (pSwitchTableMapping == null) {
      return false;
    }

    // A subclass instance passes this check too, so it is compared on the same six values.
    if (!(pSwitchTableMapping instanceof SwitchTableMapping)) {
      return false;
    }
    SwitchTableMapping toCompare = (SwitchTableMapping) pSwitchTableMapping;
    SwitchTableMapping thisMapping = this;

    // The getters are each called more than once per field, and each call reads the wrapped object
    // again.
    if (thisMapping.getFirstDatasourceName() != null && toCompare.getFirstDatasourceName() != null) {
      if (!thisMapping.getFirstDatasourceName().equals(toCompare.getFirstDatasourceName())) {
        return false;
      }
    }
    else if (thisMapping.getFirstDatasourceName() != null || toCompare.getFirstDatasourceName() != null) {
      return false;
    }

    if (thisMapping.getFirstPrefix() != null && toCompare.getFirstPrefix() != null) {
      if (!thisMapping.getFirstPrefix().equals(toCompare.getFirstPrefix())) {
        return false;
      }
    }
    else if (thisMapping.getFirstPrefix() != null || toCompare.getFirstPrefix() != null) {
      return false;
    }

    if (thisMapping.getFirstSuffix() != null && toCompare.getFirstSuffix() != null) {
      if (!thisMapping.getFirstSuffix().equals(toCompare.getFirstSuffix())) {
        return false;
      }
    }
    else if (thisMapping.getFirstSuffix() != null || toCompare.getFirstSuffix() != null) {
      return false;
    }

    if (thisMapping.getSecondDatasourceName() != null && toCompare.getSecondDatasourceName() != null) {
      if (!thisMapping.getSecondDatasourceName().equals(toCompare.getSecondDatasourceName())) {
        return false;
      }
    }
    else if (thisMapping.getSecondDatasourceName() != null || toCompare.getSecondDatasourceName() != null) {
      return false;
    }

    if (thisMapping.getSecondPrefix() != null && toCompare.getSecondPrefix() != null) {
      if (!thisMapping.getSecondPrefix().equals(toCompare.getSecondPrefix())) {
        return false;
      }
    }
    else if (thisMapping.getSecondPrefix() != null || toCompare.getSecondPrefix() != null) {
      return false;
    }

    if (thisMapping.getSecondSuffix() != null && toCompare.getSecondSuffix() != null) {
      if (!thisMapping.getSecondSuffix().equals(toCompare.getSecondSuffix())) {
        return false;
      }
    }
    else if (thisMapping.getSecondSuffix() != null || toCompare.getSecondSuffix() != null) {
      return false;
    }

    // Reaching here means all six values matched, whatever the two ids are.
    return true;
  }


  /**
   * The hash comes from the six fields that equals compares.
   */
  public int hashCode()
  {
    // Objects.hash hashes a null element as 0, so mappings that equals treats as equal, including
    // ones with matching null fields, get the same hash.
    return java.util.Objects.hash(getFirstDatasourceName(), getFirstPrefix(), getFirstSuffix(),
                                  getSecondDatasourceName(), getSecondPrefix(), getSecondSuffix());
  }


  public String toString() {
    // StringBuffer.append prints a null field as the text "null". For example, a mapping with only
    // FirstPrefix set to "p_" gives "SwitchTableMapping [FirstDatasourceName=null, FirstPrefix=p_,
    // FirstSuffix=null, ...]".
    StringBuffer sb = new StringBuffer();
    sb.append("SwitchTableMapping [");

    sb.append("FirstDatasourceName=");
    sb.append(getFirstDatasourceName());
    sb.append(", ");
    sb.append("FirstPrefix=");
    sb.append(getFirstPrefix());
    sb.append(", ");
    sb.append("FirstSuffix=");
    sb.append(getFirstSuffix());
    sb.append(", ");
    sb.append("SecondDatasourceName=");
    sb.append(getSecondDatasourceName());
    sb.append(", ");
    sb.append("SecondPrefix=");
    sb.append(getSecondPrefix());
    sb.append(", ");
    sb.append("SecondSuffix=");
    sb.append(getSecondSuffix());

    sb.append("]");

    return sb.toString();
  }


}
