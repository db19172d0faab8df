/*
 * Keeps a small high-score table in a record store, with each record written by ScoreEntry as a
 * UTF name followed by score and stage ints. The constructor opens the store once and seeds five
 * default entries when it is empty. getScores returns every record, highest score first, as rows
 * of name, score and stage strings. addScore replaces the last record in score order once six are
 * stored. Record-store errors are swallowed, which leaves an empty table or an unsaved score.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScores {

  private RecordStore store;
  String storeName;

  public HighScores( String name ) {
    storeName = name;
    openStore();
  }

  private void openStore() {
    try {
      store = RecordStore.openRecordStore( storeName, true );
      // Seeding only an empty store keeps the defaults from being added again on every launch.
      if ( store.getNumRecords() == 0 ) {
        seedDefaults();
      }
    } catch ( Exception ex ) {
    }
  }

  private void seedDefaults() {
    String name[] =
       {
          "RAVEN", "kite", "BUG", "HUNTER", "lumi"
       };
    int score[] =
       {
          9000,8450,23500,6605,16450
       };
    int stage[] =
       {
          2,1,0,2,3
       };
    ScoreEntry se;
    for ( int i = 0; i < name.length; i++ ) {
      se = new ScoreEntry( name[ i ], score[ i ], stage[ i ] );
      se.save( store );
    }
  }

  public final String[][] getScores() {
    String[][] ret = new String[ 0 ][ 0 ];
    int index = 0;

    RecordEnumeration re;
    RecordComparator rc;
    ScoreEntry se;

    // Sorts high to low by skipping the UTF name and reading the score int after it; a record that
    // fails to parse counts as score 0.
    rc = new RecordComparator() {
      public final int compare( byte[] a, byte[] b ) {

        int as = 0, bs = 0;

        try {
          ByteArrayInputStream bin1 = new ByteArrayInputStream( a );
          DataInputStream din1 = new DataInputStream( bin1 );
          ByteArrayInputStream bin2 = new ByteArrayInputStream( b );
          DataInputStream din2 = new DataInputStream( bin2 );

          din1.readUTF();
          as = din1.readInt();

          din2.readUTF();
          bs = din2.readInt();

          bin1.close();
          din1.close();
          bin2.close();
          din2.close();

        } catch ( Exception ex ) {
        }
        if ( as > bs ) {
          return RecordComparator.PRECEDES;
        } else if ( as < bs ) {
          return RecordComparator.FOLLOWS;
        } else {
          return RecordComparator.EQUIVALENT;
        }
      }
    };

    try {
      re = store.enumerateRecords( null, rc, false );
      // Each row holds the name, score and stage as strings, in descending score order.
      ret = new String[ re.numRecords() ][ 3 ];
      while ( re.hasNextElement() ) {
        se = new ScoreEntry();
        se.load( store, re.nextRecordId() );

        ret[ index ][ 0 ] = se.name;
        ret[ index ][ 1 ] = se.score + "";
        ret[ index ][ 2 ] = se.stage + "";
        index++;
      }
      re.destroy();
    } catch ( Exception ex ) {
    }
    return ret;
  }

  public final void addScore( String name, int score, int stage ) {
    try {
      // With six or more records, the walk ends on the last id in descending order, which is the
      // lowest score; that record is deleted before the new one is saved.
      final int threshold = 6;
      if ( store.getNumRecords() >= threshold ) {
        RecordComparator rc;
        RecordEnumeration re;
        ScoreEntry se;
        int id = 0;
        rc = new RecordComparator() {
          public final int compare( byte[] a, byte[] b ) {

            int as = 0, bs = 0;

            try {
              ByteArrayInputStream bin1 = new ByteArrayInputStream( a );
              DataInputStream din1 = new DataInputStream( bin1 );
              ByteArrayInputStream bin2 = new ByteArrayInputStream( b );
              DataInputStream din2 = new DataInputStream( bin2 );

              din1.readUTF();
              as = din1.readInt();

              din2.readUTF();
              bs = din2.readInt();

              bin1.close();
              din1.close();
              bin2.close();
              din2.close();

            } catch ( Exception ex ) {
            }
            if ( as > bs ) {
              return RecordComparator.PRECEDES;
            } else if ( as < bs ) {

              return RecordComparator.FOLLOWS;
            } else {
              return RecordComparator.EQUIVALENT;
            }
          }
        };
        re = store.enumerateRecords( null, rc, true );
        while ( re.hasNextElement() ) {
          id = re.nextRecordId();
        }
        re.destroy();
        store.deleteRecord( id );

        se = new ScoreEntry( name, score, stage );
        se.save( store );
      }
      // Below six records the score is simply appended. After a replacement the count is still six
      // or more, so the score is not saved twice.
      if ( store.getNumRecords() < threshold ) {
        ScoreEntry se;
        se = new ScoreEntry( name, score, stage );
        se.save( store );
      }
    } catch ( Exception ex ) {
    }
  }
}
