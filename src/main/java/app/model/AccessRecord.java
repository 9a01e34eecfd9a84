/*
 * Serializable holder for access entries, nullable flags and a timestamp, where boxed fields allow
 * null for an unset value.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class AccessRecord implements Serializable {

  public static final int VERSION = 0;
  
  public ArrayList<access.AccessEntry> entries;

  public Boolean locked;
  public Boolean synced;
  public Boolean nfcEnabled;
  public Boolean bleEnabled;
  public Long timestamp;

}
