// Stand-in for the host platform's SimpleTargetingRule: one condition of a user segment
// (profile property, operator "is"/"isNot", value).
package atg.targeting.html;

import java.io.Serializable;

/**
 * A plain bean whose toString joins property, operator and value with spaces, e.g. "age is 30".
 */
public class SimpleTargetingRule implements Serializable {
  private static final long serialVersionUID = 1L;
  private String mProperty;
  private String mOperator;
  private Object mValue;

  public SimpleTargetingRule() { }
  public SimpleTargetingRule(String pProperty, String pOperator, Object pValue) {
    mProperty = pProperty;
    mOperator = pOperator;
    mValue = pValue;
  }

  public String getProperty() { return mProperty; }
  public void setProperty(String pProperty) { mProperty = pProperty; }
  public String getOperator() { return mOperator; }
  public void setOperator(String pOperator) { mOperator = pOperator; }
  public Object getValue() { return mValue; }
  public void setValue(Object pValue) { mValue = pValue; }

  public String toString() { return mProperty + " " + mOperator + " " + mValue; }
}
