package atg.deployment.server.topology;

import java.beans.PropertyEditorManager;

/**
 * Four fixed constants whose ordinals 0 to 3 are the int values mapped to the database field.
 */
public class PrincipalAssetEnum extends atg.core.util.Enum 
{
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/topology/PrincipalAssetEnum.java#3 $$Change: 1174377 $";


  /**
   * The constructor is private, so the four constants below are the only instances this class
   * creates.
   */
  private PrincipalAssetEnum(String enumName, int ordinal)
  {
    super(enumName, ordinal);
  }

  /**
   * These names and ordinals must stay in step with getAsConstant and with the name matching in
   * PrincipalAssetEnumWrapperUnWrapper.
   */
  public final static PrincipalAssetEnum ALL = new PrincipalAssetEnum("ALL", 0);
  public final static PrincipalAssetEnum REPOSITORY = new PrincipalAssetEnum("REPOSITORY", 1);
  public final static PrincipalAssetEnum VFS = new PrincipalAssetEnum("VFS", 2);
  public final static PrincipalAssetEnum NONE = new PrincipalAssetEnum("NONE", 3);

  static {
    // If we have a property Editor for this Enum then register it.
    java.beans.PropertyEditorManager.registerEditor(PrincipalAssetEnum.class, PrincipalAssetEnumEditor.class);
  }

  /**
   * Return the OrdinalEnum as a defined string constant
   */
  public String getAsConstant() 
  {
    // Any ordinal outside 0 to 3 falls through to null.
    switch (getOrdinal()) 
    {
      case 0:
        return "ALL";
      case 1:
        return "REPOSITORY";
      case 2:
        return "VFS";
      case 3:
        return "NONE";
    }
    return null;
  }

  /**
   * OrdinalEnum should have and int value so that it can be mapped into a 
   * database field. This method determines which int value the OrdinalEnum will map to.
   */
  public int getOrdinalValue() 
  {
    return getOrdinal();
  }

  /** 
   * This is a Property Editor class that allows Strings to be converted into a PrincipalAsset
   */
  public static class PrincipalAssetEnumEditor extends atg.core.util.Enum.EnumEditor
  {
    public Class getEnumClass()
    {
      return PrincipalAssetEnum.class;
    }
  }
}
