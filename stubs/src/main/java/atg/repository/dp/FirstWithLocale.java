// Stand-in for the host platform's FirstWithLocale derivation: the source property keyed by a locale
// (e.g. "fr_FR", then "fr"), else the default one.
package atg.repository.dp;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FirstWithLocale extends DerivationMethod {
  private final Map<String, PropertyExpression> mExpressions = new LinkedHashMap<String, PropertyExpression>();
  private PropertyExpression mDefaultExpression;

  public void addExpression(String pKey, PropertyExpression pExpression) { mExpressions.put(pKey, pExpression); }
  public void setDefaultExpression(PropertyExpression pExpression) { mDefaultExpression = pExpression; }

  public PropertyExpression getExpressionUsingKey(Object pKey) {
    if (pKey instanceof Locale) {
      Locale locale = (Locale) pKey;
      PropertyExpression exp = mExpressions.get(locale.toString());
      if (exp == null)
        exp = mExpressions.get(locale.getLanguage());
      return exp != null ? exp : mDefaultExpression;
    }
    PropertyExpression exp = pKey == null ? null : mExpressions.get(pKey.toString());
    return exp != null ? exp : mDefaultExpression;
  }
}
