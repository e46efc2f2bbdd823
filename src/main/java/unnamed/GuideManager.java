/*
 * Runs a step-by-step guide overlay from a table of steps read out of a resource. load fills
 * parallel per-step arrays, indexed by slot, and then turns each step's percent-plus-offset
 * geometry into screen coordinates. startGuide builds the overlay items for the slot in
 * currentIndex. update is polled each tick: it reveals the message one character at a time and, on
 * confirmation, moves to the step named by nextIds. draw paints the panel, the text and the
 * highlight rectangle. All state is static and shared, so load has to run before start, and every
 * method reads the row selected by currentIndex.
 */
package unnamed;

public final class GuideManager {
  /**
   * Starts the guide at its first step.
   */
  public static void start() {
    // Slot 0 is the first record read from the resource, whatever its id.
    currentIndex = 0;
    active = true;
    startGuide();
  }

  public static void startGuide() {
    // The overlay is rebuilt only when the step's stateFlags entry is 0; load fills that array
    // with zeros and nothing here writes it. GameScreen.setEnabled runs either way.
    if (stateFlags[currentIndex] == 0) {

      phase = 0;

      phase = 0;
      // Each item is removed before it is re-added so the previous step's button, finger or head
      // does not stay on screen; a negative id means the step has none.
      GameScreen2.removeText(guideSureKey, false);
      if (sureIds[currentIndex] >= 0) {
        // The confirm button sits at the panel's bottom right: x = left + width − button width −
        // 5, y = bottom + 2. With bounds {10,20,200,80} and a button 40 wide, x = 165 and y = 102.
        surePositions[currentIndex][0] = (short) (bounds[currentIndex][0] + bounds[currentIndex][2] - GameScreen2.getTileX(3526, 0) - 5);

        surePositions[currentIndex][1] = (short) (bounds[currentIndex][1] + bounds[currentIndex][3] + 2);
        GameScreen2.addTextItem(guideSureKey, 3526, surePositions[currentIndex][0], surePositions[currentIndex][1]);
        GameScreen2.scrollText(guideSureKey, 0,  - 1);
      }

      GameScreen2.removeText(guideFingerKey, false);
      if (fingerIds[currentIndex] >= 0) {
        GameScreen2.addTextItem(guideFingerKey, fingerIds[currentIndex], fingerPositions[currentIndex][0], fingerPositions[currentIndex][1]);
        int fingerStep;
        // fingerSteps is 1-based, so 1 selects frame 0; 0 or a negative value is clamped to frame
        // 0 as well.
        if ((fingerStep = fingerSteps[currentIndex] - 1) < 0) {
          fingerStep = 0;
        }
        GameScreen2.scrollText(guideFingerKey, fingerStep,  - 1);
      }

      GameScreen2.removeText(guideHeadKey, false);
      if (headRefs[currentIndex] >= 0) {
        GameScreen2.addTextItem(guideHeadKey, headRefs[currentIndex], headPositions[currentIndex][0], headPositions[currentIndex][1]);
        int headStep;
        // headAlign serves as the frame number here, and load also uses it for placement: 1
        // anchors the head at the left edge.
        if ((headStep = headAlign[currentIndex] - 1) < 0) {
          headStep = 0;
        }
        GameScreen2.scrollText(guideHeadKey, headStep,  - 1);
      }

      int idx;
      // Keys are hidden first and then shown, so a key listed in both lists ends up visible.
      for (idx = 0; idx < keysOff[currentIndex].length; ++idx) {
        CityMap.setFlickerVisible(keysOff[currentIndex][idx], false);
      }
      for (idx = 0; idx < keysOn[currentIndex].length; ++idx) {
        CityMap.setFlickerVisible(keysOn[currentIndex][idx], true);
      }

      ImageCache.removeEntry(guideDialogKey);
      // The scroll region is inset 5 from the panel top and is 20 shorter than the panel; its
      // content height is the message measured at width − 25, the same wrap width draw uses.
      short[] guideRect = {
        bounds[currentIndex][0], (short) (bounds[currentIndex][1] + 5), bounds[currentIndex][2], (short) (bounds[currentIndex][3] - 20)
      };
      ImageCache.addEntry(guideDialogKey, guideRect);
      int textWidth = TipPanel.measureText(messages[currentIndex], bounds[currentIndex][2] - 25);
      ImageCache.setSize(guideDialogKey, bounds[currentIndex][2], textWidth);

      // Restarts the typewriter from zero characters for the new step.
      typeTicks = 0;
      lastTypeTime =  - 1L;
      typedCount = 0;
      typing = true;
    }
    GameScreen.setEnabled(true);
  }

  public static int update() {
    boolean done = false;
    int actionState;
    if ((actionState = TipPanel.getActionState()) == 0) {
      // The hit area is three button widths by three button heights, placed by the button position
      // and the text item's area offsets. A touch there only counts once typing has ended; it
      // records the action time and consumes the input.
      if (!typing && sureIds[currentIndex] >= 0 && WindowRegistry.fillRectSolid(1, surePositions[currentIndex][0] - GameScreen2.getTextAreaX(guideSureKey) - GameScreen2.getTextWidth(guideSureKey), surePositions[currentIndex][1] - GameScreen2.getTextAreaY(guideSureKey) - GameScreen2.getTextHeight(guideSureKey), 3 * GameScreen2.getTextWidth(guideSureKey), 3 * GameScreen2.getTextHeight(guideSureKey))) {
        TipPanel.markActionTime();

        WindowRegistry.clearInput();
      } else {
        // Otherwise key code 65536 confirms the step directly, and the dialog text can be dragged.
        if (WindowRegistry.isKeyPressed(65536)) {
          done = true;
          WindowRegistry.clearInput();
        }

        ImageCache.handleDrag(guideDialogKey, 3);
        GameScreen2.resetText(guideSureKey);
        GameScreen2.resetText(guideFingerKey);
        GameScreen2.resetText(guideHeadKey);
      }
    }
    // Typewriter effect: one more character every third tick of at least 30 ms
    if (typing && GameStateMachine.getElapsed() - lastTypeTime >= 30L) {

      lastTypeTime = GameStateMachine.getElapsed();
      if (++typeTicks == 3) {

        typeTicks = 0;
        ++typedCount;
        // Typing ends at length + 5, not at length, so the full message holds for five more reveal
        // steps before the confirm panel appears. For a 10-character message that is 15 steps of 3
        // ticks each, at least 30 ms apart: at least about 1.35 s.
        if (messages[currentIndex].length() + 5 == typedCount) {
          typing = false;
        }
      }
    }
    // A return of −1 means the guide goes on. A return of 0 means it ended, either because nextIds
    // is negative or because that id matches no step.
    if (actionState == 2 || done) {
      if (nextIds[currentIndex] < 0) {
        fail();
        return 0;
      }
      short stateId;
      boolean stateFound = false;
      int idx;
      // nextIds holds step ids, not slots, so indexOf converts the id before currentIndex changes.
      if ((idx = indexOf(stateId = nextIds[currentIndex])) >= 0) {

        currentIndex = (short) idx;
        active = true;
        startGuide();
        stateFound = true;
      }

      if (!stateFound) {
        fail();
        return 0;
      }
      startGuide();
      return  - 1;
    }
    return  - 1;
  }

  public static void draw() {
    // Two nested frames, the inner one inset 5 on every side; the dialog entry is drawn 10 in from
    // the right edge and spans the height less 16.
    TipPanel.drawWindow(4, bounds[currentIndex][0], bounds[currentIndex][1], bounds[currentIndex][2], bounds[currentIndex][3]);
    TipPanel.drawWindow(5, bounds[currentIndex][0] + 5, bounds[currentIndex][1] + 5, bounds[currentIndex][2] - 10, bounds[currentIndex][3] - 10);
    ImageCache.drawEntry(guideDialogKey, bounds[currentIndex][0] + bounds[currentIndex][2] - 10, bounds[currentIndex][1] + 8, bounds[currentIndex][3] - 16);

    int textX = bounds[currentIndex][0] + 10;
    int textY = bounds[currentIndex][1] + 10;

    if (typing) {

      short lineSpacing = ImageCache.getEntry(guideDialogKey)[5];
      int charOffset = 0;
      String visibleText;
      int visibleLength;
      // During typing typedCount runs up to length + 5, so it is clamped to keep substring in
      // range.
      if (typedCount <= messages[currentIndex].length()) {
        visibleLength = typedCount;
      } else {
        visibleLength = messages[currentIndex].length();
      }
      UiDraw.setColor(0x7EF8C3);

      // Text starts 10 in from the top-left corner and wraps to width − 25 and height − 20, the
      // same limits used when the height was measured.
      UiDraw.layoutText(visibleText = messages[currentIndex].substring(charOffset, visibleLength), textX, textY - lineSpacing, textX, textY, bounds[currentIndex][2] - 25, bounds[currentIndex][3] - 20,  2);
    } else {

      short lineSpacing = ImageCache.getEntry(guideDialogKey)[5];
      UiDraw.setColor(0x7EF8C3);
      UiDraw.getWrappedTextBottom(messages[currentIndex], textX, textY - lineSpacing, textX, textY, bounds[currentIndex][2] - 25, bounds[currentIndex][3] - 20);



      // This panel is drawn only after typing ends; it starts 5 left of the button and is the
      // button width + 10 wide.
      TipPanel.drawTextPanel(surePositions[currentIndex][0] - 5, bounds[currentIndex][1] + bounds[currentIndex][3], 8, GameScreen2.getTileX(3526, 0) + 10, "", true);

      GameScreen2.alignText(guideSureKey, 0);
    }

    // The highlight rectangle turns red when the finger item's text count is 2, otherwise it uses
    // the text colour.
    UiDraw.setColor(GameScreen2.getTextCount(guideFingerKey) == 2 ? 0xFF0000 : 0x7EF8C3);
    UiDraw.drawRect(dialogBounds[currentIndex][0], dialogBounds[currentIndex][1], dialogBounds[currentIndex][2], dialogBounds[currentIndex][3]);

    GameScreen2.alignText(guideFingerKey, 0);
    GameScreen2.alignText(guideHeadKey, 0);
  }

  public static void reset() {
    // Drops the per-step flags array; a later load allocates a new one.
    dirty = null;
    active = false;
  }

  // Ends the guide: the flag of the first step is cleared and the guide stops.
  private static void fail() {
    dirty[0] = false;
    active = false;
  }

  public static boolean isActive() {
    return active;
  }

  /**
   * 1 while a guide step is running, which holds the battle view's keys; 0 leaves them free.
   */
  public static int inputLock() {
    return active ? 1 : 0;
  }

  /**
   * 1 while a guide step is running, which holds the battle minimap's jump; 0 leaves it free.
   */
  public static int mapLock() {
    return active ? 1 : 0;
  }

  public static void load(String resourceName) {


    int count;
    // The record count comes first and sizes every per-step array. Each record is then read in a
    // fixed stream order that the reads below must keep: id, kind, next id, four offset/percent
    // pairs, head ref and align, sure id and flag, header, message, four dialog pairs, finger id
    // and step, two finger pairs, the keys-on list and the keys-off list.
    stateFlags = new byte[count = DataReader.readShort2(resourceName)];
    ids = new short[count];
    kinds = new byte[count];
    dirty = new boolean[count];
    nextIds = new short[count];
    bounds = new short[count][4];
    baseBounds = new short[count][4];
    scaleFactors = new byte[count][4];
    headRefs = new short[count];
    headAlign = new byte[count];
    headPositions = new short[count][2];
    sureIds = new short[count];
    sureFlags = new byte[count];
    surePositions = new short[count][2];
    headers = new String[count];
    messages = new String[count];
    dialogBase = new short[count][4];
    dialogScale = new byte[count][4];
    dialogBounds = new short[count][4];
    fingerIds = new short[count];
    fingerSteps = new byte[count];
    fingerBase = new short[count][2];
    fingerScale = new byte[count][2];
    fingerPositions = new short[count][2];
    keysOn = new byte[count][];
    keysOff = new byte[count][];
    for (int idx = 0; idx < count; ++idx) {
      ids[idx] = DataReader.readShort2(resourceName);
      kinds[idx] = DataReader.readByte2(resourceName);
      nextIds[idx] = DataReader.readShort2(resourceName);



      baseBounds[idx][0] = DataReader.readShort2(resourceName);
      scaleFactors[idx][0] = DataReader.readByte2(resourceName);
      baseBounds[idx][1] = DataReader.readShort2(resourceName);
      scaleFactors[idx][1] = DataReader.readByte2(resourceName);
      baseBounds[idx][2] = DataReader.readShort2(resourceName);
      scaleFactors[idx][2] = DataReader.readByte2(resourceName);
      baseBounds[idx][3] = DataReader.readShort2(resourceName);
      scaleFactors[idx][3] = DataReader.readByte2(resourceName);

      headRefs[idx] = DataReader.readShort2(resourceName);
      headAlign[idx] = DataReader.readByte2(resourceName);

      sureIds[idx] = DataReader.readShort2(resourceName);
      sureFlags[idx] = DataReader.readByte2(resourceName);

      headers[idx] = DataReader.readUTF2(resourceName);
      messages[idx] = DataReader.readUTF2(resourceName);



      dialogBase[idx][0] = DataReader.readShort2(resourceName);
      dialogScale[idx][0] = DataReader.readByte2(resourceName);
      dialogBase[idx][1] = DataReader.readShort2(resourceName);
      dialogScale[idx][1] = DataReader.readByte2(resourceName);
      dialogBase[idx][2] = DataReader.readShort2(resourceName);
      dialogScale[idx][2] = DataReader.readByte2(resourceName);
      dialogBase[idx][3] = DataReader.readShort2(resourceName);
      dialogScale[idx][3] = DataReader.readByte2(resourceName);

      fingerIds[idx] = DataReader.readShort2(resourceName);
      fingerSteps[idx] = DataReader.readByte2(resourceName);
      fingerBase[idx][0] = DataReader.readShort2(resourceName);
      fingerScale[idx][0] = DataReader.readByte2(resourceName);
      fingerBase[idx][1] = DataReader.readShort2(resourceName);
      fingerScale[idx][1] = DataReader.readByte2(resourceName);
      int keyCount;
      // Each key list is a byte count followed by that many key bytes; a count of 0 gives an empty
      // array, and the loops in startGuide then skip it.
      keysOn[idx] = new byte[keyCount = DataReader.readByte2(resourceName)];
      int keyIndex;
      for (keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
        keysOn[idx][keyIndex] = DataReader.readByte2(resourceName);
      }
      keysOff[idx] = new byte[keyCount = DataReader.readByte2(resourceName)];
      for (keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
        keysOff[idx][keyIndex] = DataReader.readByte2(resourceName);
      }
      // A trailing string ends each record; it is read and dropped so the next record starts in
      // the right place.
      DataReader.readUTF2(resourceName);
    }

    int idx;
    for (idx = 0; idx < ids.length; ++idx) {
      short stateId;
      int slot;
      // indexOf returns the first slot holding an id, so with duplicate ids only that first slot
      // is resolved; later duplicates keep zero geometry.
      if ((slot = indexOf(stateId = ids[idx])) >= 0) {

        int screenW = ThreadUtil.getScreenWidth();
        int screenH = ThreadUtil.getScreenHeight();

        // Each coordinate is screen size × percent / 100 + offset: a 320-wide screen with 50 and
        // −100 gives 60.
        bounds[slot][0] = (short) (screenW * scaleFactors[slot][0] / 100 + baseBounds[slot][0]);
        bounds[slot][1] = (short) (screenH * scaleFactors[slot][1] / 100 + baseBounds[slot][1]);
        bounds[slot][2] = (short) (screenW * scaleFactors[slot][2] / 100 + baseBounds[slot][2]);

        // The height fits the header plus message plus 20. It is capped at the percent-based
        // maximum, and only when not capped is it raised to at least 70. Text 40 with a max of 60
        // gives 70; text 100 with a max of 60 gives 60.
        int minHeight = TipPanel.measureText(headers[slot] + ":" + messages[slot], bounds[slot][2] - 25) + 20;
        int maxHeight = scaleFactors[slot][3] * ThreadUtil.getScreenHeight() / 100 + baseBounds[slot][3];
        if (minHeight > maxHeight) {
          minHeight = maxHeight;
        } else if (minHeight < 70) {
          minHeight = 70;
        }

        bounds[slot][3] = (short) minHeight;

        // The head is anchored to the panel top, at the left edge when headAlign is 1 and at the
        // right edge otherwise.
        headPositions[slot][1] = bounds[slot][1];
        if (headAlign[slot] == 1) {
          headPositions[slot][0] = bounds[slot][0];
        } else {
          headPositions[slot][0] = (short) (bounds[slot][0] + bounds[slot][2]);
        }

        dialogBounds[slot][0] = (short) (screenW * dialogScale[slot][0] / 100 + dialogBase[slot][0]);
        dialogBounds[slot][1] = (short) (screenH * dialogScale[slot][1] / 100 + dialogBase[slot][1]);
        dialogBounds[slot][2] = (short) (screenW * dialogScale[slot][2] / 100 + dialogBase[slot][2]);
        dialogBounds[slot][3] = (short) (screenH * dialogScale[slot][3] / 100 + dialogBase[slot][3]);

        fingerPositions[slot][0] = (short) (screenW * fingerScale[slot][0] / 100 + fingerBase[slot][0]);
        fingerPositions[slot][1] = (short) (screenH * fingerScale[slot][1] / 100 + fingerBase[slot][1]);
      }
    }
  }

  /**
   * Linear scan for the first matching id, returning −1 when none matches.
   */
  private static int indexOf(short id) {
    int idx;
    int result =  - 1;
    for (idx = 0; idx < ids.length; ++idx) {
      if (ids[idx] == id) {
        result = idx;
        break;
      }
    }

    return result;
  }





  /**
   * A slot into the per-step arrays, not a step id.
   */
  private static short currentIndex;
  private static byte phase;
  private static String guideSureKey = "guidesure";
  private static String guideFingerKey = "guideFinger";
  private static String guideHeadKey = "guideHead";
  private static String guideDialogKey = "guidedialog";
  /**
   * True while the message is still being revealed; typedCount, lastTypeTime and typeTicks pace
   * the reveal.
   */
  private static boolean typing;
  private static int typedCount;
  private static long lastTypeTime =  - 1;
  private static byte typeTicks = 0;
  private static boolean active = false;
  /**
   * Step ids as read; nextIds refers to these values.
   */
  private static short[] ids;
  private static short[] nextIds;
  private static byte[] stateFlags;
  private static byte[] kinds;
  private static boolean[] dirty;
  private static String[] headers;
  private static String[] messages;
  /**
   * Resolved panel x, y, width and height per slot, computed in load from baseBounds and
   * scaleFactors.
   */
  private static short[][] bounds;
  private static short[][] baseBounds;
  private static byte[][] scaleFactors;
  private static short[] headRefs;
  private static byte[] headAlign;
  private static short[][] headPositions;
  private static short[] sureIds;
  private static byte[] sureFlags;
  private static short[][] surePositions;
  private static short[][] dialogBase;
  private static byte[][] dialogScale;
  private static short[][] dialogBounds;
  private static short[] fingerIds;
  private static byte[] fingerSteps;
  private static short[][] fingerBase;
  private static byte[][] fingerScale;
  private static short[][] fingerPositions;
  /**
   * Map keys made visible (keysOn) or hidden (keysOff) when a step starts.
   */
  private static byte[][] keysOn;
  private static byte[][] keysOff;
}
