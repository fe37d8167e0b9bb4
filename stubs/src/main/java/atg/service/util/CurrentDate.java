// Stand-in for the host platform's CurrentDate: the current time.
package atg.service.util;

import java.sql.Timestamp;
import java.util.Date;

import atg.nucleus.GenericService;

public class CurrentDate extends GenericService {
  public Date getTimeAsDate() { return new Date(); }

  public Timestamp getTimeAsTimestamp() { return new Timestamp(System.currentTimeMillis()); }

  public long getTime() { return System.currentTimeMillis(); }
}
