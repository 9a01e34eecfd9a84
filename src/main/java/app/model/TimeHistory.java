/*
 * Keeps a shared list of time snapshots with current pointing at the newest, and each construction
 * adds one snapshot of the moment it runs.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class TimeHistory {

  private static final SimpleDateFormat FORMAT = new SimpleDateFormat( "HH:mm:ss.SSS" );
  /**
   * Built when the class loads, so its snapshot marks that moment.
   */
  public static final TimeHistory INSTANCE = new TimeHistory();

  public ArrayList<Snapshot> history 
    = new ArrayList<>();

  public Snapshot current;

  public TimeHistory() {
    final var date = new Date();
    final var delta = 0L;
    if ( current != null ) {
      final var currentDate = current.time;
      date.setTime( currentDate.getTime() + delta );
    }
    var snapshot = new Snapshot();
    current = snapshot;
    snapshot.time = date;
    history.add( snapshot );
  }

  public static final class Snapshot {
    public Date time;
  }
}
