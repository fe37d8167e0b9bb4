package atg.deployment.server.ui;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.beans.DynamicPropertyDescriptor;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DynamicBeanTyper for MapOfArrays
 */
class MapOfArrayTyper implements DynamicBeanTyper {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/TopologyEditFormHandler.java#4 $$Change: 1179550 $";


    /** 
     * Creates a new MapOfArrayTyper object.
     */
    public MapOfArrayTyper() {
    }

    /**
     * Returns a DynamicBeanInfo object for the given bean type.
     */
    public synchronized DynamicBeanInfo getBeanInfoFromType(Object pBeanType) throws IntrospectionException {
        // pBeanType must be a Map, or the cast throws ClassCastException. A new MapOfArrayInfo is
        // built on every call and nothing is cached.
        return new MapOfArrayInfo((Map) pBeanType);
    }

    //-------------------------------------
    /**
     * The DynamicBeanInfo class that is built from a Map.
     */
    static class MapOfArrayInfo implements DynamicBeanInfo, Serializable {
        //-------------------------------------
        // member variables
        //-------------------------------------

        /**
         serialVersionUID
         */
        static final long serialVersionUID = 3502010598520933462L;

        /**
         * The bean descriptor.
         */
        DynamicBeanDescriptor mBeanDescriptor;

        /**
         * The property names.
         */
        String[] mPropertyNames;

        /**
         * The property descriptors.
         */
        DynamicPropertyDescriptor[] mProperties;

        /**
         * Map of property descriptors, keyed on property name.
         */
        HashMap mPropertyMap = new HashMap();

        //-------------------------------------
        // constructors
        //-------------------------------------
        /**
         * Creates a new MapOfArrayInfo object.
         */
        MapOfArrayInfo(Map map) throws IntrospectionException {
            // Both arrays are sized to the whole map, so keys with null values still take a slot.
            mPropertyNames = new String[map.size()];
            mProperties = new DynamicPropertyDescriptor[map.size()];
            mBeanDescriptor = createDynamicBeanDescriptor();
            int i = 0;
            
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                Object value = map.get(key);
                
                // Null-valued entries get no descriptor, but i still advances. Their slots in
                // mPropertyNames and mProperties stay null, and hasProperty returns false for
                // them. For example, {a=1, b=null} in that order gives names [a, null].
                if (value != null) {
                    // Names come from key.toString(). Two keys with the same string form share one
                    // mPropertyMap entry, and the key iterated later wins.
                    String propName = key.toString();
                    DynamicPropertyDescriptor dpd = createDynamicPropertyDescriptor(propName, value);
                    mPropertyNames[i] = propName;
                    mProperties[i] = dpd;
                    mPropertyMap.put(propName, mProperties[i]);
                }
                i++;
            }
        }

       /**
        * Creates an empty MapOfArrayInfo object.
        */
        MapOfArrayInfo() { 
        }

        //-------------------------------------
        // DynamicBeanInfo methods
        //-------------------------------------
        /**
         * Returns the bean descriptor.
         */
        public DynamicBeanDescriptor getBeanDescriptor() {
            // This is null for an info built with the empty constructor, and so are both arrays.
            return mBeanDescriptor;
        }

        //-------------------------------------
        /**
         * Returns the property descriptors.
         */
        public DynamicPropertyDescriptor[] getPropertyDescriptors() {
            // Returns the internal array itself, so callers can change what later calls see.
            return mProperties;
        }

        //-------------------------------------
        /**
         * @return boolean if property pPropertyName is in this bean.
         */
        public boolean hasProperty(String pPropertyName) {
            return mPropertyMap.containsKey(pPropertyName);
        }

        //-------------------------------------
        /**
         * Returns the properties used in this bean.
         */
        public String[] getPropertyNames() {
            return mPropertyNames;
        }

        //-------------------------------------
        /**
         * Returns the descriptor of the given property, or a new String-typed
         * descriptor if the property is unknown.
         */
        public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
          DynamicPropertyDescriptor proDesc = (DynamicPropertyDescriptor) mPropertyMap.get(pPropertyName);
          if (proDesc == null) {
            // Unknown names get a fresh String-typed descriptor. It is not stored, so each call
            // returns a new object and hasProperty stays false.
            proDesc = createDynamicPropertyDescriptor(pPropertyName, null);
          }
          return proDesc;
        }

        //-------------------------------------
        /**
         * Returns true if and only if the specified object is an instance of the
         * bean represented by this DynamicBeanInfo.
         */
        public boolean isInstance(Object pObj) {
            // Any Map counts as an instance, not only MapOfArray.
            return pObj instanceof Map;
        }

        //-------------------------------------
        /**
         * Returns true if and only if the specified object is an instance of the
         * same DynamicBeanInfo.
         */
        public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
            // Holds for any MapOfArrayInfo, whatever properties it describes.
            return pDynamicBeanInfo instanceof MapOfArrayInfo;
        }

        //-------------------------------------
        // helper methods
        //-------------------------------------
        /**
         * Creates a new DynamicBeanDescriptor.
         */
        DynamicBeanDescriptor createDynamicBeanDescriptor() {
            return new DynamicBeanDescriptor("MapOfArray");
        }

        //-------------------------------------
        /**
         * Creates a new DynamicPropertyDescriptor.
         */
        DynamicPropertyDescriptor createDynamicPropertyDescriptor(String name, Object value) {
            // The property type is the runtime class of the value, or String when the value is
            // null. The component type is always String.
            DynamicPropertyDescriptor dpd = new DynamicPropertyDescriptor(name);          
            if (value == null) {
              dpd.setPropertyType(String.class);
            } else {
              dpd.setPropertyType(value.getClass());
            }
            dpd.setComponentPropertyType(String.class);
            
            // Every property is both readable and writable.
            dpd.setReadable(true);
            dpd.setWritable(true);
            return dpd;
        }
    }
}
