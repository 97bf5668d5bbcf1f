package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

//save/load data
public final class Storage {
    //flag sound on
    private boolean soundOn = false;

    //save data to RMS
    public final boolean saveData( byte[] data ) {
        // The store holds one record. The first save adds it, and later saves overwrite record id
        // 1. Any failure returns false.
        boolean result = true;
        //record store
        RecordStore rs = null;

        try {
            //try to open record store
            rs = RecordStore.openRecordStore( "celi_stg", true );
            //check if there is record inside
            if( rs.getNumRecords() == 0 ) {
                //add record
                rs.addRecord( data, 0, data.length );
            } else {
                //set record
                rs.setRecord( 1, data, 0, data.length );
            }
        } catch( Exception e ) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                // rs is null if opening failed, and the resulting exception is ignored here.
                rs.closeRecordStore();
            } catch( Exception qq ) {
            }
        }

        //return result
        return result;
    }

    //load data from RMS
    public final byte[] loadData() {
        //result record
        byte[] result = null;
        //record store
        RecordStore rs = null;

        // Returns null both for an empty store and on any failure.
        try {
            //try to open record store
            rs = RecordStore.openRecordStore( "celi_stg", true );
            //check if there is record inside
            if( rs.getNumRecords() == 0 ) {
                //result is null
                result = null;
            } else {
                //get record
                result = rs.getRecord( 1 );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch( Exception qq ) {
            }
        }

        //return result
        return result;
    }

    //save/get sound on/off - 1 on /0 off
    public final void saveSound( short mode ) {
        //mode 0 - save, 1 - load
        Widget s = GameCore.getInstance().sound;
        //record store
        RecordStore rs = null;

        try {
            //try to open record store
            rs = RecordStore.openRecordStore( "celi_sound", true );

            // The record id is taken from the enumeration, because mode 0 deletes and re-adds the
            // record, which gives it a new id, so id 1 cannot be assumed.
            RecordEnumeration re = rs.enumerateRecords( null, null, true );
            //check if there is record inside
            if( rs.getNumRecords() == 0 ) {
                //save first record
                if( s.enabled ) {
                    //set flag
                    soundOn = true;
                    //put flag to record
                    byte[] a = new byte[1];
                    a[0] = 1;
                    //set record
                    rs.addRecord( a, 0, a.length );
                    //exit
                    return;
                }

                //set flag
                soundOn = false;
                //put flag to record
                byte[] b = new byte[1];
                b[0] = 0;
                //set record
                rs.addRecord( b, 0, b.length );

                //exit
                return;
            }

            //store already has a record
            switch( mode ) {
                // soundOn mirrors the stored value only after a load or first write in this
                // instance. A new Storage starts at false.
                case 0:
                    //check sound state
                    if( soundOn == s.enabled ) break;
                    //remove record
                    rs.deleteRecord( re.nextRecordId() );
                    byte[] data;
                    //check sound flag
                    if( s.enabled )
                        data = new byte[]{ 1 };
                    else
                        data = new byte[]{ 0 };

                    //save data
                    rs.addRecord( data, 0, data.length );
                    break;

                // Any stored byte other than 1 turns sound off.
                case 1:
                    //get data
                    byte[] soundData = re.nextRecord();
                    //check state
                    if( soundData[0] == 1 )
                        s.setEnabled( true );
                    else
                        s.setEnabled( false );

                    //set music state
                    soundOn = s.enabled;
                    break;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch( Exception qq ) {
            }
        }
    }

    //save verify flag
    public final boolean saveVerify( int n ) {
        boolean result = true;
        //record store
        RecordStore rs = null;
        //data to save
        byte[] data = new byte[1];
        // Only the low 8 bits are kept, e.g. 300 is stored as 44.
        data[0] = (byte) n;

        try {
            //try to open record store
            rs = RecordStore.openRecordStore( "celi_verify", true );
            //check if there is record inside
            if( rs.getNumRecords() == 0 ) {
                //add record
                rs.addRecord( data, 0, data.length );
            } else {
                //set record
                rs.setRecord( 1, data, 0, data.length );
            }
        } catch( Exception e ) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch( Exception qq ) {
            }
        }

        //return result
        return result;
    }

    //load verify flag, -1 - no record data
    public final byte loadVerify() {
        //result record
        byte result = (byte) -1;
        //record store
        RecordStore rs = null;

        // Returns -1 when there is no record or on failure, so a stored -1 cannot be told apart
        // from those cases.
        try {
            //try to open record store
            rs = RecordStore.openRecordStore( "celi_verify", true );
            //check if there is record inside
            if( rs.getNumRecords() == 0 ) {
                //no record
                result = -1;
            } else {
                //get record
                result = rs.getRecord( 1 )[0];
            }
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch( Exception qq ) {
            }
        }

        //return result
        return result;
    }

}
