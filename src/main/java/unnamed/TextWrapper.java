/*
 * Splits text for display. wrapText breaks a string into lines that fit a pixel width measured
 * with the shared static font, and splitText cuts a string on a delimiter. setFont must be called
 * before wrapText, which reads that font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    private static Font font;

    public static void setFont(Font font) {
        TextWrapper.font = font;
    }

    /**
     * Scans characters while summing their widths. When the next character would exceed maxWidth,
     * the text before it becomes a line and scanning restarts on the rest. The final remainder is
     * always appended, so the result has at least one element, which may be empty.
     */
    public static final String[] wrapText(String text, int maxWidth, int paddingTop) {
        if (text == null) {
            return null;
        }
	    // A width narrower than one wide glyph is raised to that glyph's width; otherwise a
	    // character wider than maxWidth would never fit on an empty line and the scan would repeat
	    // forever.
	    if (maxWidth < font.charWidth('哈')) {
		    maxWidth = font.charWidth('哈');
	    }

        int index = 0;
        int lineWidth = 0;
        Vector pages = new Vector();
        StringBuffer pageBuffer = null;
        String currentPage = "";
        int lineHeight = 0;

        while (text.length() > index) {
            char currentChar = text.charAt(index);

            switch (currentChar) {
            // Backspace is deleted in place and index stays put, so the character that shifts into
            // this position is examined next; carriage return below works the same way.
            case 8:
                pageBuffer = new StringBuffer(text);
                pageBuffer.deleteCharAt(index);
                text = pageBuffer.toString();
                break;
            // Tab is replaced by two ideographic spaces, which are then measured like any other
            // character.
            case 9:
                pageBuffer = new StringBuffer(text);
                pageBuffer.deleteCharAt(index);
                pageBuffer.insert(index, "　　");
                text = pageBuffer.toString();
                break;
            // Newline ends the line without including itself and resets the width and index for
            // the rest of the text.
            case 10:
                pages.addElement(text.substring(0, index));
                text = text.substring(index + 1);
                lineWidth = 0;
                index = 0;
                break;
            case 13:
                pageBuffer = new StringBuffer(text);
                pageBuffer.deleteCharAt(index);
                text = pageBuffer.toString();
                break;
            // Form feed is removed and a separate entry is added as a break; the running width and
            // index are kept.
            case 12:
                pageBuffer = new StringBuffer(text);
                pageBuffer.deleteCharAt(index);
                text = pageBuffer.toString();
                pages.addElement(currentPage);
                break;
            default:
                // For example, with maxWidth 20 and 12-pixel glyphs, the first glyph fits (12) but
                // the second would reach 24, so the first line holds one glyph.
                if (lineWidth + TextWrapper.font.charWidth(currentChar) > maxWidth) {
                    pages.addElement(text.substring(0, index));
                    text = text.substring(index);
                    lineWidth = 0;
                    index = 0;
                } else {
                    lineWidth += TextWrapper.font.charWidth(currentChar);
                    index++;
                }
                 break;
            }
        }

        pages.addElement(text);
        String[] result = new String[pages.size()];
        pages.copyInto(result);
        return result;
    }

    /**
     * Collects the text between delimiters, including empty pieces for leading, trailing or
     * adjacent delimiters: "a,,b" split on "," gives a, "", b, and trimEmpty drops the empty
     * piece. The delimiter must be non-empty, or startIndex never advances.
     */
    public static final String[] splitText(String input, String delimiter, boolean trimEmpty) {
        Vector tokens = new Vector();
        int startIndex = 0;
        int isEnd = 0;

        while (isEnd == 0) {
            int nextIndex = input.indexOf(delimiter, startIndex);
            if (nextIndex == -1) {
                nextIndex = input.length();
                isEnd = 1;
            }

            tokens.addElement(input.substring(startIndex, nextIndex));
            startIndex = nextIndex + delimiter.length();
        }

        if (trimEmpty) {
            // i-- after a removal re-checks the element that shifted into position i.
            for (int i = 0; i < tokens.size(); i++) {
                String token = (String) tokens.elementAt(i);
                if (token.length() == 0) {
                    tokens.removeElementAt(i);
                    i--;
                }
            }
        }

        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }
}
