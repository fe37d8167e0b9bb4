package atg.deployment.server.topology;

import java.beans.PropertyEditorManager;

/**
 * Two-valued enum: RMI with ordinal 0 and JNDI with ordinal 1. The constructor is private, so
 * these are the only instances and callers may compare them with ==.
 */
public class TransportTypeEnum extends atg.core.util.Enum {
      //-------------------------------------
      /**
       * An identifier used to prevent multiple class loaders from loading
       * duplicate class definitions.
       **/
      public static String CLASS_VERSION = "$Id" + ": " +
          "//product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/TransportTypeEnum.java#3 $$Change" +
          ": 1174377 $";

    private TransportTypeEnum(String enumName, int ordinalVal) {
      super(enumName, ordinalVal);
    }

    //-------------------------------------

    public static final TransportTypeEnum RMI  =  new TransportTypeEnum ("RMI", 0);
    public static final TransportTypeEnum JNDI  =  new TransportTypeEnum ("JNDI", 1);

  //-------------------------------------
    static {
      /**
       * This code hook up our editor with the propertyPropertyEditor The bean introspection will automatically revert to
       * use this Class PropertyEditor
       */
      PropertyEditorManager.registerEditor (TransportTypeEnum.class, TransportTypeEnum.TransportTypeEnumEditor.class);
    }

    //-------------------------------------
    public static class TransportTypeEnumEditor
      extends atg.core.util.Enum.EnumEditor
      {
      public Class getEnumClass () 
        {
        // Tells the base EnumEditor which enum it edits. The static block registers this editor
        // with PropertyEditorManager for TransportTypeEnum.
        return TransportTypeEnum.class;
        } // end of getEnumClass()
      } // end of class

  //-------------------------------------
    public String getAsConstant ()
      {
      // Maps the ordinal back to its name and must stay in step with the constants above. Any
      // other ordinal gives null.
      switch (this.getOrdinal()) {
        case 0: return "RMI";
        case 1: return "JNDI";
        default: return null;
      } //end of switch
    } //end of method

    //-------------------------------------
    public int getOrdinalValue ()
    { return getOrdinal(); }
    //------------------------------------

  } // end of class
