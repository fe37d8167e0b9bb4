// Stand-in for the host platform's RepositoryPropertyDescriptor: a property of an item type; subclasses compute derived values.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {
  private static final java.util.Map<String, Class> sDescriptorClasses = new java.util.concurrent.ConcurrentHashMap<String, Class>();

  /** Registers a property descriptor class under its type name (a repository setting may name the type). */
  public static void registerPropertyDescriptorClass(String pTypeName, Class pClass) {
    sDescriptorClasses.put(pTypeName, pClass);
  }

  /** The class registered under the type name, or null. */
  public static Class getPropertyDescriptorClass(String pTypeName) {
    return sDescriptorClasses.get(pTypeName);
  }

  private RepositoryItemDescriptor mItemDescriptor;
  private RepositoryItemDescriptor mPropertyItemDescriptor;
  private RepositoryItemDescriptor mComponentItemDescriptor;
  private boolean mQueryable = true;
  private boolean mRequired;
  private Object mDefaultValue;

  public RepositoryPropertyDescriptor() {
  }

  public RepositoryPropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
  }

  public RepositoryPropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
  }

  /** The value read for the item; pValue is what the item stores. Derived properties override it. */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    return pValue;
  }

  /** Stores the value in the item. */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    pItem.storePropertyValue(getName(), pValue);
  }

  public String getTypeName() {
    Class type = getPropertyType();
    return type == null ? null : type.getName();
  }

  public boolean isQueryable() { return mQueryable; }
  public void setQueryable(boolean pQueryable) { mQueryable = pQueryable; }
  private boolean mIdProperty;
  /** Whether the property holds (part of) the item's id. */
  public boolean isIdProperty() { return mIdProperty; }
  public void setIdProperty(boolean pIdProperty) { mIdProperty = pIdProperty; }
  /** Whether items need a value: set so, or given the attribute required=true in the repository's settings. */
  public boolean isRequired() { return mRequired || "true".equals(String.valueOf(getValue("required")).trim()); }
  public void setRequired(boolean pRequired) { mRequired = pRequired; }
  public Object getDefaultValue() { return mDefaultValue; }
  public void setDefaultValue(Object pValue) { mDefaultValue = pValue; }
  /** For an enumerated property (attribute "enumTags": tag to code), a tag given in a query becomes its stored code. */
  public Object toQueryValue(Object pValue) {
    Object tags = getValue("enumTags");
    if (pValue != null && tags instanceof java.util.Map) {
      Object code = ((java.util.Map)tags).get(pValue.toString());
      if (code != null)
        return code;
    }
    return pValue;
  }

  private boolean mDerived;

  /** True for a property whose value a subclass computes (one set up through the repository's propertyClasses). */
  public boolean isDerived() { return mDerived; }
  public void setDerived(boolean pDerived) { mDerived = pDerived; }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pDesc) { mItemDescriptor = pDesc; }
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) { mPropertyItemDescriptor = pDesc; }
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) { mComponentItemDescriptor = pDesc; }
}
