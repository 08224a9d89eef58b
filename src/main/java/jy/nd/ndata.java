package jy.nd;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Spike data of one nData file: for each trial and each channel (a unit name such as "ex_3_4_0")
 * the spike times in ms.
 */
public class ndata {

  private String filename;
  private String[] chan;     // channel names
  private float[][][] spk;   // [trial][channel][spike] times in ms
  private float tmax;        // latest spike time over all trials and channels

  public ndata(String[] chan, float[][][] spk) {
    this.chan=chan;
    this.spk=spk;
    tmax=0;
    for(float[][] tr : spk)
      for(float[] c : tr)
        for(float t : c) if(t > tmax) tmax=t;
  }

  public void set_filename(String s) { filename=s; }
  public String get_filename() { return filename; }
  public int get_ntrial() { return spk.length; }
  public float get_tmax() { return tmax; }

  /**
   * A new list each call: mi_rsp keeps the list it is given and changes it when units are marked,
   * which must not change the channels here.
   */
  public ArrayList<String> get_chan_list() { return new ArrayList<String>(Arrays.asList(chan)); }

  /**
   * Spike times of channel s in each trial, or null when no channel has that name.
   */
  public float[][] get_chan(String s) {
    int k=Arrays.asList(chan).indexOf(s);
    if(k < 0) return null;
    float[][] t=new float[spk.length][];
    for(int i=0; i<spk.length; i++) t[i]=spk[i][k];
    return t;
  }
}
