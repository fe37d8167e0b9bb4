// Stand-in for the host platform's TargetingConstants: the operators of simple targeting rules.
package atg.targeting.html;

public interface TargetingConstants {
  public static final String OPERATOR_IS = "is";
  public static final String OPERATOR_IS_NOT = "isNot";
}
