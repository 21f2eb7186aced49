/*
 * Sound table shared by every implementing class, where an index selects a raw resource id.
 */
package common.TigerWoodsPGATOUR07.EASports;

public interface SoundIds {

   /**
    * 21 entries, indices 0 to 20; entries 0 and 10 hold 0 rather than a resource id.
    */
   int[] soundIds = {
      0, R.raw.intro, R.raw.wav_splash, R.raw.wav_putt, R.raw.wav_trunk, R.raw.wav_snd_bnc, R.raw.wav_grn_bnc, R.raw.wav_ruf_bnc1, R.raw.wav_rock, R.raw.wav_iron, 
      0, R.raw.wav_cup, R.raw.wav_pin, R.raw.wav_leaf, R.raw.wav_clap_3sec, R.raw.wav_clap_7sec, R.raw.wav_crowd_cheer, R.raw.wav_crowd_oooh, R.raw.wav_perfect_shot, 
      R.raw.wav_chip_shot, R.raw.wav_wood_driver
   };
   
}
