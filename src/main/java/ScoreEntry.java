/*
 * Holds one high-score row and turns it into a record-store record and back, laid out as a UTF
 * name followed by score and stage ints. save appends a new record and load reads one by id.
 * Errors are ignored, so a failed save stores nothing and a failed load keeps the fields read
 * before the failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class ScoreEntry {

  public ScoreEntry() {
  }

  public ScoreEntry( String n, int s, int i ) {
    name = n;
    score = s;
    stage = i;
  }
  String name;
  int score;
  int stage;

  public final void save( RecordStore rs ) {
    ByteArrayOutputStream bout = null;
    DataOutputStream dout;
    try {
      bout = new ByteArrayOutputStream();
      dout = new DataOutputStream( bout );
      // HighScores' comparators skip this name and read the next int as the score, so this write
      // order must be kept.
      dout.writeUTF( name );
      dout.writeInt( score );
      dout.writeInt( stage );
      byte[] data = bout.toByteArray();
      rs.addRecord( data, 0, data.length );
      bout.close();
      dout.close();
    } catch ( Exception ex ) {
    }
  }

  public final void load( RecordStore rs, int id ) {
    try {
      byte[] data = rs.getRecord( id );
      ByteArrayInputStream bin = new ByteArrayInputStream( data );
      DataInputStream din = new DataInputStream( bin );
      name = din.readUTF();
      score = din.readInt();
      stage = din.readInt();
      bin.close();
      din.close();
    } catch ( Exception ex ) {
    }
  }
}
