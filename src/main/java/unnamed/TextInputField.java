/*
 * Shows a full-screen TextBox for editing a string and validates the result when OK is chosen. The
 * constructor derives TextBox constraints and a hint ticker from a bit mask of allowed character
 * classes and a length range; show displays the box, and commandAction either stores the validated
 * text, shows an error alert over the box, or drops the edit on cancel before returning to the
 * screen given to setContext. setContext must be called before show.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public final class TextInputField implements CommandListener {
    /**
     * Bits of the flags mask: which character classes validate accepts, or an email address when
     * CONSTRAINT_EMAIL is set.
     */
    private static final int CONSTRAINT_NUMERIC = 1;
    private static final int CONSTRAINT_LETTERS = 2;
    private static final int CONSTRAINT_CHINESE = 4;
    private static final int CONSTRAINT_EMAIL = 0x10;

    private String title;
    private char[] chars;
    private short minLength = 0;
    private short maxLength = 255;
    private int inputType;
    private static TextBox textBox;
    private int constraints = 0;
    private String hint;
    private boolean ready = false;
    private static MIDlet midlet;
    private static Displayable returnScreen;

    public static void setContext(MIDlet currentMidlet, Displayable nextScreen) {
        midlet = currentMidlet;
        returnScreen = nextScreen;
    }

    /**
     * Flags map to constraints in this order: 0 gives ANY, the email bit gives EMAILADDR, any
     * other bit beside numeric gives ANY, and numeric alone gives NUMERIC; e.g. 1 gives NUMERIC, 3
     * gives ANY and 0x11 gives EMAILADDR. Letter and Chinese rules are left to validate.
     */
    public TextInputField(String title, String value, int minLength, int maxLength, int flags, boolean password) {
        this.title = title;
        chars = value.toCharArray();
        this.minLength = (short) minLength;
        this.maxLength = (short) maxLength;
        this.inputType = flags;
        // buildHint reads inputType and the lengths, so it must follow their assignment.
        buildHint();

        if (flags == 0) {
            constraints = TextField.ANY;
        } else if ((flags & CONSTRAINT_EMAIL) != 0) {
            constraints = TextField.EMAILADDR;
        } else if ((flags & ~CONSTRAINT_NUMERIC) != 0) {
            constraints = TextField.ANY;
        } else if ((flags & CONSTRAINT_NUMERIC) != 0) {
            constraints |= TextField.NUMERIC;
        }

        if (password) {
            constraints |= TextField.PASSWORD;
        }
    }

    public void show() {
        // maxLength is also the capacity of the TextBox, so a value longer than that makes the
        // constructor throw.
        // A maxLength below zero means no upper limit, so the capacity is raised to the platform maximum.
        textBox = new TextBox(title, null, maxLength < 0 ? 1 : maxLength, constraints);
        if (maxLength < 0) {
            textBox.setMaxSize(Integer.MAX_VALUE);
        }
        textBox.setChars(chars, 0, chars.length);
        if (hint != null) {
            textBox.setTicker(new Ticker(hint));
        }

        Command okCommand = new Command("ok", Command.OK, 1);
        Command cancelCommand = new Command("cancel", Command.CANCEL, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(textBox);
    }

    public String getText() {
        return new String(chars);
    }

    /**
     * Cancel leaves chars unchanged. OK reads the box and stores the text only if validate returns
     * no message.
     */
    public void commandAction(Command command, Displayable displayable) {
        switch (command.getCommandType()) {
            case Command.CANCEL:
                textBox = null;
                break;
            case Command.OK:
                char[] newChars = new char[textBox.size()];
                textBox.getChars(newChars);
                String error = validate(newChars, minLength, maxLength, inputType);
                if (error != null) {
                    // text that fails validation is not stored; the TextBox stays open
                    Display.getDisplay(midlet).setCurrent(new Alert(null, error, null, AlertType.ERROR), textBox);
                    return;
                }
                chars = newChars;
                textBox = null;
                break;
        }
        // Both an accepted OK and cancel return to the screen set by setContext.
        Display.getDisplay(midlet).setCurrent(returnScreen);
    }

    /**
     * Lists the allowed character classes, or the email format, when a mask is set, then the
     * length rule: one exact length when min equals max, otherwise a minimum when above zero and a
     * maximum when not negative.
     */
    private void buildHint() {
        StringBuffer buffer = new StringBuffer();
        int mask = inputType;
        int max = maxLength;
        int min = minLength;

        if (mask != 0) {
            if ((mask & CONSTRAINT_EMAIL) == 0) {
                buffer.append("输入内容可以包含");
                if ((mask & CONSTRAINT_NUMERIC) != 0) {
                    buffer.append("数字");
                }
                if ((mask & CONSTRAINT_LETTERS) != 0) {
                    buffer.append("英文字符");
                }
                if ((mask & CONSTRAINT_CHINESE) != 0) {
                    buffer.append("中文字符");
                }
                buffer.append(".");
            } else {
                buffer.append("格式为邮箱格式.");
            }
        }

        if (min == max) {
            buffer.append("长度为必须为").append(min).append("位.");
        } else {
            if (min > 0) {
                buffer.append("最小长度为").append(min).append("位.");
            }
            if (max >= 0) {
                buffer.append("最大长度为").append(max).append("位.");
            }
        }

        hint = buffer.toString();
    }

    /**
     * Returns null when text passes, else the message to show. Length counts each Chinese
     * character as two units but raises the upper limit by one for each, so up to maxLen Chinese
     * characters fit while minLen is met by half as many: with maxLen 4, four Chinese characters
     * give 8 against 8 and pass, five give 10 against 9 and fail.
     */
    private static String validate(char[] text, int minLen, int maxLen, int inputMode) {
        int cjkCount = 0;
        int extra = maxLen;

        // Chinese characters count twice and raise the limit by one
        for (int i = 0; i < text.length; i++) {
            if (isChinese(text[i])) {
                cjkCount += 2;
                extra++;
            } else {
                cjkCount++;
            }
        }

        if (cjkCount < minLen) {
            return "长度不能低于" + minLen + "位,中文为" + ((minLen + 1) / 2) + "位";
        }
        if (maxLen >= 0 && cjkCount > extra) {
            return "长度不能大于" + maxLen + "位,中文为" + maxLen + "位";
        }

        if (inputMode == 0) {
            return null;
        }

        if ((inputMode & CONSTRAINT_EMAIL) != 0) {
            boolean hasAt = false;
            int atIndex = -1;
            int dotIndex = -1;

            for (int i = 0; i < text.length; i++) {
                boolean digit = isDigit(text[i]);
                boolean letter = isLetter(text[i]);

                if (digit || letter) {
                    continue;
                }

                if (text[i] == '@' && !hasAt && i > 0) {
                    hasAt = true;
                    atIndex = i;
                } else if (text[i] == '.' && (i - dotIndex > 1) && (i - atIndex > 1)) {
                    dotIndex = i;
                } else if (text[i] == '-' && i != 0 && (i - dotIndex > 1) && (i - atIndex > 0)) {
                    // acceptable separator
                } else {
                    return "邮箱格式不正确";
                }
            }

            if (!hasAt || dotIndex < atIndex) {
                return "邮箱格式不正确";
            }

            return null;
        }

        // Each character must be a digit, ASCII letter or Chinese character, and its class must be
        // set in the mask.
        for (int i = 0; i < text.length; i++) {
            boolean digit = isDigit(text[i]);
            boolean letter = isLetter(text[i]);
            boolean chinese = isChinese(text[i]);

            if (!digit && !letter && !chinese) {
                return "输入必须是数值或者中英文";
            }
            if (digit && (inputMode & CONSTRAINT_NUMERIC) == 0) {
                return "不能含有数字";
            }
            if (letter && (inputMode & CONSTRAINT_LETTERS) == 0) {
                return "不能含有英文字符";
            }
            if (chinese && (inputMode & CONSTRAINT_CHINESE) == 0) {
                return "不能含有中文字符";
            }
        }

        return null;
    }

    private static boolean isDigit(int ch) {
        // The OR of two differences is non-negative only when both are, i.e. ch lies in the
        // inclusive range.
        return (ch - '0' | '9' - ch) >= 0;
    }

    private static boolean isLetter(int ch) {
        return (ch - 'a' | 'z' - ch) >= 0 || (ch - 'A' | 'Z' - ch) >= 0;
    }

    private static boolean isChinese(int ch) {
        // Same range test over U+4E00 to U+9FA5, the CJK Unified Ideographs block.
        return (ch - 19968 | 40869 - ch) >= 0;
    }
}
