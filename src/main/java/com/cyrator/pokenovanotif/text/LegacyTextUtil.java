/*
 * Turns a string containing § formatting codes into a text component. Plain runs collect in a
 * buffer and are appended to an empty root as literal children, each carrying the style that was
 * active while that run was written.
 */
package com.cyrator.pokenovanotif.text;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class LegacyTextUtil {
   private LegacyTextUtil() {
   }

   public static class_5250 parse(String input) {
      class_5250 root = class_2561.method_43473();
      if (input != null && !input.isEmpty()) {
         class_2583 style = class_2583.field_24360;
         StringBuilder current = new StringBuilder();
         int i = 0;

         while(i < input.length()) {
            char c = input.charAt(i);
            // A trailing § has no code after it and stays literal; an unrecognized code is kept as
            // § plus its lowercased character.
            if (c == '§' && i + 1 < input.length()) {
               flush(root, current, style);
               ++i;
               char code = Character.toLowerCase(input.charAt(i));
               class_124 formatting = class_124.method_544(code);
               if (formatting == null) {
                  current.append('§').append(code);
               } else if (formatting == class_124.field_1070) {
                  style = class_2583.field_24360;
               } else if (formatting.method_543()) {
                  style = class_2583.field_24360.method_27706(formatting);
               } else {
                  style = style.method_27706(formatting);
               }

               ++i;
            } else {
               current.append(c);
               ++i;
            }
         }

         flush(root, current, style);
         return root;
      } else {
         return root;
      }
   }

   /**
    * Skips empty runs, so consecutive codes add no empty children, and clears the buffer so the
    * next run starts fresh.
    */
   private static void flush(class_5250 root, StringBuilder current, class_2583 style) {
      if (current.length() != 0) {
         root.method_10852(class_2561.method_43470(current.toString()).method_10862(style));
         current.setLength(0);
      }
   }
}
