/*
 * Holds the program settings as fields with defaults. The constructor reads them from record 1 of
 * the store, and save writes them back. Both use one fixed field order, so a field added to one
 * must be added to the other at the same place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import teldetec.microedition.lcdui.MIDhack;

/**
 * The program's settings, loaded from the record store "settings"; the defaults stand until the
 * first save.
 */
final class Settings
{
   static String recordStoreName = "settings";

   /**
    * -1 stands until a language index is stored; the settings form offers indices 0 and 1.
    */
   int langIndex = -1;
   String key = "";
   String path = "";
   boolean showHidden = false;
   int sortMode = 0;
   int screenSize = 0;
   int fontSize = 1;
   boolean allowShortKeys = false;
   Palette palette = new Palette();

   Settings(MIDhack midlet)
   {
      // A missing store or a short record ends reading early. Fields read before the failure keep
      // their stored values, and the rest keep their defaults.
      try
      {
         RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
         langIndex = in.readInt();
         key = in.readUTF();
         path = in.readUTF();
         showHidden = in.readBoolean();
         sortMode = in.readInt();
         screenSize = in.readInt();
         fontSize = in.readInt();
         allowShortKeys = in.readBoolean();
         // The palette travels as the comma-separated string that Palette.toString writes.
         palette.load(in.readUTF());
         rs.closeRecordStore();
      }
      catch (Exception e) { }
   }

   void save()
   {
      try
      {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(langIndex);
         out.writeUTF(key);
         out.writeUTF(path);
         out.writeBoolean(showHidden);
         out.writeInt(sortMode);
         out.writeInt(screenSize);
         out.writeInt(fontSize);
         out.writeBoolean(allowShortKeys);
         out.writeUTF(palette.toString());
         writeRecord(recordStoreName, bytes.toByteArray());
      }
      catch (Exception e) { FileManager.showException(e); }
   }

   /**
    * Writes b as record 1 of the record store, which holds that one record.
    */
   static void writeRecord(String storeName, byte[] b) throws RecordStoreException
   {
      RecordStore rs = RecordStore.openRecordStore(storeName, true);
      // setRecord(1) relies on the store's only record having ID 1, which is the ID addRecord
      // gives the first record in a new store.
      if (rs.getNumRecords() > 0) rs.setRecord(1, b, 0, b.length);
      else rs.addRecord(b, 0, b.length);
      rs.closeRecordStore();
   }
}
