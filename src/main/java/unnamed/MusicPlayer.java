/*
 * Plays background music through GameScreen2 from static state. setTrack starts, stops or replays
 * a track, and queueTrack arms a two-phase fade: the volume drops to 0, the pending track starts
 * and the volume rises again. update must be polled to move the fade and a small playback state
 * forward. While canPlay returns true, only setTrack modes 0 and 2 have any effect.
 */
package unnamed;

public final class MusicPlayer {

   /**
    * Holds one code at a time: 8 after a track starts, 1 once playback is reported, 2 once it has
    * ended, and 4 after a forced stop.
    */
   private static byte state = 0;
   private static byte stateIdle = 0;
   private static byte stateTrack = 8;
   private static byte stateRetry = 1;
   private static byte stateMapAuto = 2;
   private static byte stateForced = 4;
   private static String currentTrack = null;
   private static byte trackPriority = -1;
   private static boolean fadingIn;
   private static boolean fadingOut;
   private static long fadeStartTime;
   private static long fadeStartVolume;
   private static int fadeTarget = -1;
   private static int fadeDuration = -1;
   private static int fadeOutTarget = -1;
   private static int fadeOutDuration = -1;
   private static String pendingTrack = null;
   private static byte pendingPriority = -1;

   /**
    * Acts only on channel 0. Mode 0 stops and sets code 4, which makes canPlay true and so blocks
    * mode 1. Mode 2 replays currentTrack with trackPriority and sets code 8, which lifts that
    * block.
    */
   public static void setTrack(int channel, int mode, String track, int priority) {
      if(!canPlay() || mode == 2 || mode == 0) {
         if(channel == 0) {
            if(mode == 1) {
               GameScreen2.releaseMusic();
               // Stores the new priority, then plays the track with it.
               trackPriority = (byte)priority;
               GameScreen2.playMusic(track, trackPriority);
               state = stateTrack;
               currentTrack = track;
            } else if(mode == 0) {
               GameScreen2.stopMusic();
               state = stateForced;
            } else if(mode == 2) {
               if(currentTrack != null && !currentTrack.equals("")) {
                  GameScreen2.releaseMusic();
                  GameScreen2.playMusic(currentTrack, trackPriority);
               }

               state = stateTrack;
            }
         }

      }
   }

   public static void setVolume(int channel, int volume) {
      if(volume > 100) {
         volume = 100;
      } else if(volume < 0) {
         volume = 0;
      }

      GameScreen2.setMusicVolume(volume);
   }

   public static String getTrackName() {
      return currentTrack;
   }

   public static void playMapMusic() {
      if(!canPlay()) {
         String track = MathUtil.randomBelow(2) == 1?"map1.mp3":"map2.mp3";
         if(currentTrack != null && currentTrack.equals(track)) {
            setTrack(0, 1, currentTrack, 0);
         } else {
            queueTrack(track, 0, 0, 2000, -1, 2000);
         }

      }
   }

   /**
    * Code 8 becomes 1 while isMusicPlaying returns anything but -1, and 1 becomes 2 once it
    * returns -1. In code 2, a track whose name starts with map is replaced by a random map track
    * when canPlay allows it, which sets code 8 again.
    */
   public static void update() {
      if(GameScreen2.isMusicPlaying() == -1) {
         if((state & stateRetry) == stateRetry) {
            state = stateMapAuto;
         } else if((state & stateForced) == stateForced) {
            ;
         }
      } else if((state & stateTrack) == stateTrack) {
         state = stateRetry;
      }

      if((state & stateMapAuto) == stateMapAuto && currentTrack.startsWith("map")) {
         setTrack(0, 1, MathUtil.randomBelow(2) == 1?"map1.mp3":"map2.mp3", 0);
      }

      int volume;
      // Second phase. It is checked before the first phase, so it starts on the call after the
      // track switch. It raises the volume linearly; for example, rising from 0 toward 80 over
      // 2000 ms gives 40 after 1000 ms.
      if(fadingOut) {
         volume = GameScreen2.getMusicVolume();
         if(fadeOutTarget <= volume) {
            setVolume(0, fadeOutTarget);
            fadingOut = false;
            fadeStartVolume = -1L;
            fadeOutDuration = -1;
            fadeStartTime = -1L;
         } else {
            if(fadeOutDuration > 0) {
               volume = (int)(fadeStartVolume + (fadeOutTarget - fadeStartVolume) * (GameStateMachine.getElapsed() - fadeStartTime) / fadeOutDuration);
            } else {
               volume = fadeOutTarget;
            }

            setVolume(0, volume);
         }
      }

      // First phase: lowers the volume linearly toward 0; for example, falling from 80 over 2000
      // ms gives 60 after 500 ms. At 0 it plays pendingTrack and starts the second phase from the
      // current elapsed time.
      if(fadingIn) {
         volume = GameScreen2.getMusicVolume();
         if(fadeTarget >= volume) {
            setVolume(0, fadeTarget);
            fadingIn = false;
            fadingOut = true;
            fadeStartVolume = fadeTarget;
            fadeTarget = -1;
            fadeDuration = -1;
            fadeStartTime = GameStateMachine.getElapsed();
            setTrack(0, 1, pendingTrack, pendingPriority);
            pendingTrack = null;
         } else {
            if(fadeDuration > 0) {
               volume = (int)(fadeStartVolume + (fadeTarget - fadeStartVolume) * (GameStateMachine.getElapsed() - fadeStartTime) / fadeDuration);
            } else {
               volume = fadeTarget;
            }

            setVolume(0, volume);
         }
      }

   }

   /**
    * The drop always takes 2000 ms. The rise returns to the volume read here over restoreTime ms,
    * or jumps there at once when restoreTime is not positive.
    */
   public static void queueTrack(String track, int priority, int volume, int fadeTime, int restoreVolume, int restoreTime) {
      if(!canPlay()) {
         int currentVolume = GameScreen2.getMusicVolume();
         pendingTrack = track;
         fadeTarget = 0;
         fadeDuration = 2000;
         fadeOutTarget = currentVolume;
         fadeOutDuration = restoreTime;
         fadingIn = true;
         fadeStartVolume = GameScreen2.getMusicVolume();
         fadeStartTime = GameStateMachine.getElapsed();
         pendingPriority = (byte)priority;
      }
   }

   public static void reset() {
      state = 0;
      GameScreen2.releaseMusic();
   }

   public static void stopMusic() {
      setTrack(0, 2, null, -1);
   }

   // true when music is off: J2ME build, setting 2 equal to 1, or stopped on purpose
   public static boolean canPlay() {
      return AppConfig.getOs().equals("j2me") || CopyerList.getSetting(2) == 1 || (state & stateForced) == stateForced;
   }
}
