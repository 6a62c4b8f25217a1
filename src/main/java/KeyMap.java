/*
 * Keeps one table, held in the static map, from key codes to action names such as "[OK]". The
 * constructor loads it from record 1 of the store. On any failure it falls back to a fixed default
 * table. save writes the current map back in the same count-then-pairs layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Key code to key name table. The buttons setup is kept in the record store "keymap"; without
 * it the default table is used.
 */
final class KeyMap
{
   /**
    * Static, so every KeyMap instance and every caller reads the one table that the last load,
    * defaults call or edit left.
    */
   static Hashtable map = new Hashtable(20);
   static String recordStoreName = "keymap";

   KeyMap()
   {
      try
      {
         RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
         // Cleared before reading so that the stored pairs replace the table instead of merging
         // with it.
         map.clear();
         for (int n = in.readInt(); n > 0; n--)
            map.put(new Integer(in.readInt()), in.readUTF());
         rs.closeRecordStore();
      }
      catch (Exception e) { defaults(); }
   }

   /**
    * codes[i] pairs with names[i]. 42 and 35 are the '*' and '#' key codes, and 48 to 51 and 55
    * are the digit keys 0 to 3 and 7.
    */
   static void defaults()
   {
      int[] codes = { -1, -2, -3, -4, -5, -6, -7, -8, 42, 35, 48, 49, 50, 51, 55 };
      String[] names = { "[UP]", "[DOWN]", "[LEFT]", "[RIGHT]", "[OK]", "[LeftSoftkey]",
         "[RightSoftkey]", "[Back]", "[Select]", "[Cancel]", "[GoRoot]", "[SetKey]",
         "[FileMenu]", "[BufferMenu]", "[ServiceMenu]" };
      map.clear();
      for (int i = 0; i < codes.length; i++)
         map.put(new Integer(codes[i]), names[i]);
   }

   static void save()
   {
      try
      {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Same layout the constructor reads: the count first, then each code followed by its
         // name.
         out.writeInt(map.size());
         for (Enumeration e = map.keys(); e.hasMoreElements(); )
         {
            Integer code = (Integer) e.nextElement();
            out.writeInt(code.intValue());
            out.writeUTF((String) map.get(code));
         }
         Settings.writeRecord(recordStoreName, bytes.toByteArray());
      }
      catch (Exception e) { FileManager.showException(e); }
   }
}
