/**
 * The 14 screen colours: 0 title background, 1 title text, 2 text background, 3 text,
 * 4 cursor background, 5 text under cursor, 6 menu background, 7 menu text,
 * 8 menu cursor background, 9 menu cursor text, 10 scroller 1, 11 scroller 2,
 * 12 marked background, 13 marked text.
 */
final class Palette
{
   int[] colors = {
      0x003366, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x3366CC, 0xFFFFFF, 0xDDDDDD,
      0x000000, 0x3366CC, 0xFFFFFF, 0xCCCCCC, 0x666666, 0xFFCC66, 0x000000 };

   /**
    * "c0,c1,...,c13," in decimal, each colour followed by a comma.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      // Written in decimal, so 0x003366 becomes "13158,".
      for (int i = 0; i < colors.length; i++)
         sb.append(colors[i]).append(',');
      return sb.toString();
   }

   /**
    * Reads back the form that toString writes.
    */
   void load(String s)
   {
      int start = 0;
      for (int i = 0; i < colors.length; i++)
      {
         int end = s.indexOf(',', start);
         // Needs 14 comma-ended numbers. A missing comma or a non-number throws, and any text
         // after the fourteenth comma is ignored.
         colors[i] = Integer.parseInt(s.substring(start, end));
         start = end + 1;
      }
   }
}
