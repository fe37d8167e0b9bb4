// Stand-in for the host platform's MessageSource: a component that sends messages through the
// context it is given.
package atg.dms.patchbay;

public interface MessageSource {
  void setMessageSourceContext(MessageSourceContext pContext);
  void startMessageSource();
  void stopMessageSource();
}
