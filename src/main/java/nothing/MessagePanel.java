/*
 * Lays out a marked-up message string as wrapped text lines, coloured separators and images, then
 * shows it in a centred panel that scrolls by drag, fling or held keys. load parses the string,
 * sizes the panel and computes maxScroll. addParagraphs hands text to addSegment, which hands it
 * to addLines, and each added line pushes cursorY down. update moves targetScroll and eases
 * scrollPos toward it each frame, and paint draws only the entries near the visible window. One
 * panel is shared through the static instance, and the scroll fields are static as well.
 */
package nothing;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

public final class MessagePanel extends ScreenBase {
   /**
    * Created by getInstance, and set back to null by the close command so that the next
    * getInstance builds a new panel.
    */
   public static MessagePanel instance;
   private int left;
   private int contentOffsetX;
   private int top;
   private int width;
   private int height;
   /**
    * RoomInfo entries whose y is in content coordinates; paint offsets them by scrollPos.
    */
   private Vector lines = new Vector();
   private Vector images = new Vector();
   /**
    * Set by load; keys are image ids written as decimal strings.
    */
   private Hashtable imageTable;
   private String title = "";
   private String content = "";
   private int startX = 5;
   /**
    * The y of the last placed entry; addLines adds lineHeight before placing each line, so it is
    * the running layout cursor.
    */
   private int cursorY = 5;
   private int contentHeight = 30;
   private byte type;
   private static int targetScroll;
   private static int scrollPos;
   private static int scrollVelocity;
   private static int scrollDelta;
   private static int maxScroll;
   /**
    * Decays toward zero in update.
    */
   private static int swing;
   /**
    * Static, and overwritten by the constructor with Dimensions.lineHeight.
    */
   private static int lineHeight = 14;
   private int maxLineWidth = 0;
   private int dragStart = 0;
   private boolean dragging = false;
   /**
    * Ten times the pixels moved per frame while a fling runs inside the scroll range.
    */
   private int flingSpeed;
   private int frame;
   /**
    * touchFrame and touchY are sampled every third global frame during a drag, so a release
    * measures a fling over at most a few recent frames.
    */
   private int touchFrame;
   private int touchY;

   public static MessagePanel getInstance() {
      if (instance == null) {
         return instance = new MessagePanel();
      }

      return instance;
   }

   /**
    * Command 0 empties the layout, detaches the panel from MainGame and drops the shared instance.
    * Command 1 forwards the panel type to MenuController, then falls into the empty default.
    */
   public final void onCommand(int command) {
      switch (command) {
         case 0:
            lines.removeAllElements();
            images.removeAllElements();
            imageTable.clear();
            MainGame.messagePanel = null;
            MainGame.refresh();
            instance = null;
            return;
         case 1:
            MenuController.getInstance().sendPanelCommand(type);
         default:
      }
   }

   public MessagePanel() {
      computeSize();
      super.middleItem = new MenuItem(Strings.closeLabel, 0);
      lineHeight = Dimensions.lineHeight;
   }

   /**
    * Leaves a 10-pixel margin on each side; the height also excludes the bar height.
    */
   private void computeSize() {
      width = MainGame.screenWidth - 20;
      height = MainGame.screenHeight - MainGame.barHeight - 20;
   }

   /**
    * load shrinks width and height to fit the content, so the full size is restored before the
    * stored content is laid out again.
    */
   public final void refresh() {
      computeSize();
      load(imageTable, title, content, type);
   }

   // "\u0118" starts a line drawn with the item font, which runs up to the next newline
   private void addParagraphs(String text) {
      int itemMarker;
      if ((itemMarker = text.indexOf("\u0118")) != -1) {
         addSegment(text.substring(0, itemMarker), "");

         String rest;
         int newline;
         if ((newline = (rest = text.substring(itemMarker + 1)).indexOf("\n")) != -1) {
            addSegment(rest.substring(0, newline), "\u0118");
            addParagraphs(rest.substring(newline + 1));
         } else {
            addSegment(rest, "\u0118");
         }
      } else {
         addSegment(text, "");
      }
   }

   // "\u0119" followed by one digit sets the alignment of the text up to the next newline
   private void addSegment(String text, String prefix) {
      // An empty segment adds no lines and does not move cursorY.
      if (text.equals("")) {
      } else {
         int alignMarker;
         if ((alignMarker = text.indexOf("\u0119")) != -1) {

            String head;
            if (!(head = text.substring(0, alignMarker)).equals("")) {
               addLines(head, prefix, 0);
            }

            // Exactly one decimal digit is read; a non-digit throws NumberFormatException. paint
            // shifts lines with align 2 by half the text width and lines with align 1 by the full
            // width.
            int align = Integer.parseInt(text.substring(alignMarker + 1, alignMarker + 2));

            String rest;
            int newline;
            if ((newline = (rest = text.substring(alignMarker + 2, text.length())).indexOf("\n")) != -1) {
               addLines(rest.substring(0, newline), prefix, align);
               addSegment(rest.substring(newline + 1), prefix);
            } else {
               addLines(rest, prefix, align);
            }
         } else {
            addLines(text, prefix, 0);
         }
      }
   }

   private void addLines(String text, String prefix, int align) {
      boolean useItemFont = false;
      String[] wrapped;
      // Item-marked text is wrapped and measured with the item font that paint draws it with.
      if (prefix.equals("\u0118")) {
         useItemFont = true;
         // The wrap width leaves 30 pixels plus 8 per scale step free.
         wrapped = MainGame.itemFont.wrap(text, width - 30 - 8 * Screen.scale);
      } else {
         wrapped = MainGame.textFont.wrap(text, width - 30 - 8 * Screen.scale);
      }

      for(int index = 0; index < wrapped.length; ++index) {
         int lineWidth;
         if (useItemFont) {
            lineWidth = MainGame.itemFont.measureWidth(wrapped[index]);
         } else {
            lineWidth = MainGame.textFont.measureWidth(wrapped[index]);
         }

         // The widest line is kept so that load can narrow the panel afterwards.
         if (lineWidth > maxLineWidth) {
            maxLineWidth = lineWidth;
         }

         RoomInfo line;
         (line = new RoomInfo(startX, cursorY += lineHeight, (new StringBuffer(String.valueOf(prefix))).append(wrapped[index]).toString())).align = align;
         lines.addElement(line);
      }

   }

   public final void load(Hashtable table, String newTitle, String text, byte newType) {
      frame = 0;
      // A type of -1 adds no action item.
      if (newType != -1) {
         super.leftItem = new MenuItem(Strings.actionLabel, 1);
      }

      type = newType;
      maxLineWidth = 0;
      // The header height grows with the title width but never drops below 50 + 20 * scale.
      contentHeight = MainGame.textFont.measureWidth(newTitle) + 20 * Screen.scale;
      if (contentHeight < 50 + 20 * Dimensions.scale) {
         contentHeight = 50 + 20 * Dimensions.scale;
      }

      imageTable = table;
      title = newTitle;
      content = text;
      lines.removeAllElements();
      images.removeAllElements();
      boolean inImage = false;
      startX = 0;
      // Starting at -10 puts the first text line at lineHeight - 10.
      cursorY = -10;

      // "µ" alternates between text and image specs of the form "id,anchor,sameRow"
      int markerIndex;
      while ((markerIndex = text.indexOf("µ")) != -1) {

         String part = text.substring(0, markerIndex);
         text = text.substring(markerIndex + 1, text.length());
         if (inImage) {
            // Every odd-numbered piece between markers is an image spec, and the text around it is
            // laid out as paragraphs.
            int commaIndex = part.indexOf(",");
            String imageId = part.substring(0, commaIndex);

            String rest;
            int secondComma = (rest = part.substring(commaIndex + 1, part.length())).indexOf(",");
            int anchor = Integer.parseInt(rest.substring(0, secondComma));
            boolean sameRow = Integer.parseInt(rest.substring(secondComma + 1, rest.length())) != 0;
            Image image = (Image)imageTable.get(new StringBuffer(String.valueOf(imageId)).toString());
            int column = 0;
            // 17 is Graphics.TOP|HCENTER and 24 is Graphics.TOP|RIGHT. paint draws at column *
            // columnWidth, so these anchors land on the middle and on the right edge; any other
            // anchor uses x 0.
            if (anchor == 17) {
               column = 1;
            } else if (anchor == 24) {
               column = 2;
            }

            ImageItem item = new ImageItem(Integer.parseInt(imageId), column, cursorY + lineHeight + 5, anchor);
            image.getWidth();
            item.height = image.getHeight();
            // Bottom-aligns the image with the previous one, so an image must already exist. For
            // example, a previous image of height 20 at y 50 and a new one of height 30: previous
            // moves to 60, and the new one is placed at 60 + 20 - 30 = 50, so both bottoms sit at
            // 80.
            if (sameRow) {
               ImageItem previous = (ImageItem)images.elementAt(images.size() - 1);
               int previousHeight = ((Image)imageTable.get(new StringBuffer(String.valueOf(previous.imageId)).toString())).getHeight();
               if (image.getHeight() > previousHeight) {
                  previous.y += image.getHeight() - previousHeight;
               }

               item.y = previous.y + previousHeight - image.getHeight();
            }

            // The next line adds lineHeight, so text resumes lineHeight - 10 below the image
            // bottom.
            cursorY = item.y + image.getHeight() - 10;
            images.addElement(item);
            // The spec text is cleared so that it is not laid out as a paragraph.
            part = "";
         }

         inImage = !inImage;

         // "¶" followed by a hex color adds a separator line
         while (true) {
            int lineMarker;
            if ((lineMarker = part.indexOf("¶")) == -1) {
               // After the last ¶, the remaining text is added without its final character.
               if (!part.equals("")) {
                  addParagraphs(part.substring(0, part.length() - 1));
               }

               // When no µ is left but ¶ remains, the rest of the text goes through this loop once
               // more so its separators are parsed, and text is emptied.
               if (text.indexOf("µ") != -1 || text.indexOf("¶") == -1) {
                  break;
               }

               part = text;
               text = "";
            } else {
               // The text before each ¶ is tried as a hex number. If it parses, it becomes a
               // "¶"-prefixed separator line, and half a line height is given back so separators
               // take less room; otherwise it is laid out as plain text.
               String piece = part.substring(0, lineMarker);
               part = part.substring(lineMarker + 1, part.length());

               try {
                  Integer.parseInt(piece, 16);
                  addParagraphs((new StringBuffer("¶")).append(piece).toString());
                  cursorY -= lineHeight / 2;
               } catch (Exception ex) {
                  addParagraphs(piece);
               }
            }
         }
      }

      addParagraphs(text);
      contentOffsetX = 9 * Dimensions.scale;
      // Narrows the panel only for content between 120 pixels and the text width, and then fixes
      // the content offset at 10.
      if (maxLineWidth > 120 && maxLineWidth < width - 30) {
         width = maxLineWidth + 20;
         contentOffsetX = 10;
      }

      // Shrinks the height to the content plus two lines and 20 pixels of padding whenever that is
      // smaller.
      if (cursorY + 10 + (lineHeight << 1) < height - 30) {
         height = cursorY + 10 + (lineHeight << 1) + 20;
      }

      // maxScroll is how far the last line extends past the visible text area, clamped to zero
      // when everything fits.
      if ((maxScroll = cursorY - (height - ListScroller.titleHeight - 2 * Dimensions.padding - (lineHeight << 1))) < 0) {
         maxScroll = 0;
      }

      targetScroll = 0;
      scrollPos = 0;
      left = (MainGame.screenWidth - width) / 2;
      top = (MainGame.screenHeight - MainGame.barHeight - height) / 2;
   }

   public final void update() {
      ++frame;
      boolean keyScrolled = false;
      if (swing != 0) {
         // Halves toward zero. Positive values reach 0 (8, 4, 2, 1, 0), but negative ones stop at
         // -1 because -1 >> 1 stays -1, so the next check clears it.
         swing += -swing >> 1;
      }

      if (swing == -1) {
         swing = 0;
      }

      // A press inside the panel starts a drag from the current position and cancels any fling.
      if (MainGame.pointerPressed && MainGame.hitTest(left, top, width, height) && !dragging) {
         dragStart = scrollPos;
         dragging = true;
         flingSpeed = 0;
      }

      if (dragging) {
         int delta = MainGame.dragDeltaY();
         if (MainGame.pointerDragged) {
            if (MainGame.frameCount % 3 == 0) {
               touchY = MainGame.pointerY;
               touchFrame = frame;
            }

            targetScroll = dragStart + delta;
            flingSpeed = 0;
            // Past either end only half the drag applies, which gives a rubber-band overshoot.
            if (targetScroll < 0 || targetScroll > maxScroll) {
               targetScroll = dragStart + delta / 2;
            }

            scrollPos = targetScroll;
         }

         if (MainGame.pointerReleased) {
            dragging = false;
            int elapsed = frame - touchFrame;
            int distance;
            // A fling needs more than 40 pixels since the last sample, fewer than 10 frames, and a
            // target strictly inside the range. For example, 60 pixels over 3 frames gives 200, so
            // scrollPos moves 20 pixels on the first frame.
            if (MathUtil.abs(distance = touchY - MainGame.pointerY) > 40 && elapsed < 10 && targetScroll > 0 && targetScroll < maxScroll) {
               flingSpeed = distance / elapsed * 10;
            }

            touchFrame = -1;
            // For very short drags the target is set from the final delta without any fling.
            if (Math.abs(delta) < 10) {
               targetScroll = dragStart + delta;
            }
         }
      }

      // Each held key moves the target 14 pixels per frame, clamped to the range [0, maxScroll].
      if (MainGame.keyHeld[2]) {
         targetScroll -= 14;
         keyScrolled = true;
      } else if (MainGame.keyHeld[8]) {
         keyScrolled = true;
         targetScroll += 14;
      }

      if (keyScrolled) {
         if (targetScroll < 0) {
            targetScroll = 0;
         }

         if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
         }
      }

      if (flingSpeed != 0) {
         // Outside the range a fling loses a quarter of its speed each frame and moves at half
         // rate. It is capped at half the panel height past either end, where the target snaps
         // back to that end.
         if (scrollPos < 0 || scrollPos > maxScroll) {
            flingSpeed -= flingSpeed / 4;
            scrollPos += flingSpeed / 20;
            if (flingSpeed / 10 <= 1) {
               flingSpeed = 0;
            }
         }

         if (scrollPos < 0) {
            if (scrollPos < -height / 2) {
               scrollPos = -height / 2;
               targetScroll = 0;
               flingSpeed = 0;
            }
         } else if (scrollPos > maxScroll) {
            if (scrollPos > maxScroll + height / 2) {
               scrollPos = maxScroll + height / 2;
               targetScroll = maxScroll;
               flingSpeed = 0;
            }
         } else {
            scrollPos += flingSpeed / 10;
         }

         // The target follows the fling, and the speed loses 10% per frame until it is under 10.
         // For example 200 moves 20, then 180 moves 18.
         targetScroll = scrollPos;
         flingSpeed -= flingSpeed / 10;
         if (flingSpeed / 10 == 0) {
            flingSpeed = 0;
         }
      } else if (scrollPos < 0) {
         targetScroll = 0;
      } else if (scrollPos > maxScroll) {
         targetScroll = maxScroll;
      }

      // ease the scroll position towards the target
      if (scrollPos != targetScroll) {
         // The velocity gains four times the gap, and scrollPos moves velocity / 16, so each step
         // covers about a quarter of the gap. Masking with 15 keeps the remainder for the next
         // frame, and because the shift rounds down it also works for negative velocity. A gap of
         // 15 gives 60: a move of 3 with a remainder of 12.
         scrollDelta = targetScroll - scrollPos << 2;
         scrollVelocity += scrollDelta;
         scrollPos += scrollVelocity >> 4;
         scrollVelocity &= 15;
      }

      super.update();
   }

   public final void paint(Graphics graphics) {
      MainGame.paint(graphics);
      Assets.drawList(graphics, left, top, height, width, 0, 0, ListScroller.getInstance().itemWidth, contentHeight, ListScroller.titleHeight, 1, 1, ListScroller.getInstance().shakes, ListScroller.getInstance().values, title);
      // Clips to the inside of the frame below the title, then translates so that content y 0 sits
      // under the title, moved up by scrollPos.
      graphics.setClip(left + 4, top + ListScroller.titleHeight + 4 * Dimensions.scale, width - 8, height - ListScroller.titleHeight - 8 * Dimensions.scale);
      graphics.translate(left + contentOffsetX, top + ListScroller.titleHeight);
      graphics.translate(0, -scrollPos);
      graphics.setColor(0);

      int index;
      RoomInfo line;
      for(index = 0; index < lines.size(); ++index) {
         // Lines are drawn only when their y falls between scrollPos - 10 and scrollPos + height.
         if ((line = (RoomInfo)lines.elementAt(index)).y > scrollPos - 10 && line.y < scrollPos + height) {
            // A separator is drawn as a one-pixel box in the parsed colour, as wide as the screen
            // minus twice its x. A "¶" label of two characters or fewer is drawn as text.
            if (line.label.length() > 2 && line.label.substring(0, 1).equals("¶")) {
               int color = Integer.parseInt(line.label.substring(1, line.label.length()), 16);
               ListScroller.fillBox(line.x, line.y, MainGame.screenWidth - (line.x << 1), 1, color, graphics);
            } else {
               int drawX = line.x;
               if (line.align == 2) {
                  drawX += (width - 30) / 2 + 4;
               } else if (line.align == 1) {
                  drawX += width - 30 + 10;
               }

               if (line.label.length() > 2 && line.label.substring(0, 1).equals("\u0118")) {
                  MainGame.itemFont.drawText(graphics, line.label.substring(1, line.label.length()), drawX, line.y, line.align);
               } else {
                  MainGame.textFont.drawText(graphics, line.label, drawX, line.y, line.align);
               }
            }
         }
      }

      for(index = 0; index < images.size(); ++index) {
         ImageItem item;
         if ((item = (ImageItem)images.elementAt(index)).y + item.height > scrollPos && item.y < scrollPos + height) {
            // Half the width inside the content offsets, so columns 0, 1 and 2 sit at x 0, at the
            // middle and at the right edge.
            int columnWidth = (width - (contentOffsetX << 1)) / 2;
            graphics.drawImage((Image)imageTable.get((new StringBuffer(String.valueOf(item.imageId))).toString()), item.column * columnWidth, item.y, item.anchor);
         }
      }

      super.paint(graphics);
   }
}
