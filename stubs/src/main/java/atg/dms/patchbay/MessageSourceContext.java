// Stand-in for the host platform's MessageSourceContext: how a message source creates messages and
// sends them out of one of its ports.
package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public interface MessageSourceContext {
  ObjectMessage createObjectMessage(String pPortName) throws JMSException;
  void sendMessage(String pPortName, Message pMessage) throws JMSException;
}
