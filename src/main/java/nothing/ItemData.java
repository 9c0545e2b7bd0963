/*
 * Holds one item's id, level, kind, two stats, price and name, and finds an item by id in a Vector
 * by linear search, giving the first match or null.
 */
package nothing;

import java.util.Vector;

public final class ItemData {
   public short id;
   public short level;
   public byte kind;
   public int[] stats = new int[2];
   public int price;
   public String name = "";

   public static ItemData findById(Vector items, int id) {
      int size = items.size();

      for(int i = 0; i < size; ++i) {
         ItemData item = (ItemData)items.elementAt(i);
         if(item.id == id) {
            return item;
         }
      }

      return null;
   }
}
