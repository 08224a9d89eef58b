/*
 * Stand-in for the simulator's spike data output: writes nData (.nd) files of recorded spike trains
 * for units of the demo model, and the list file the viewer's "Select nData File" dialog reads.
 *
 *   java stubs/nd_writer.java <dir>
 *
 * writes <dir>/nd_list.txt ("key  description" lines) and <dir>/<key>.nd for each line.
 * .nd layout (4-byte little-endian ints and floats, a string is an int length then its bytes):
 *   int 7701; int ntrial; int nchan; str x nchan (unit names pop_x_y_z);
 *   then for each trial, for each channel: int n, float x n (spike times in ms).
 * Spike times come from a seeded Poisson process whose rate depends on the unit and the data set.
 */

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Random;

public class nd_writer {

  // Populations lgn (8x8x2), ex (12x12x1) and in (6x6x1) of the demo model.
  static final String[] set1_units = {"lgn_2_3_0","lgn_4_4_1","ex_3_4_0","ex_6_6_0","ex_8_2_0","in_2_2_0","in_4_1_0"};
  static final String[] set2_units = {"lgn_5_5_0","ex_3_4_0","ex_7_9_0","ex_10_10_0","in_1_3_0"};

  public static void main(String[] args) throws IOException {
    if(args.length != 1) {
      System.out.println("usage: java stubs/nd_writer.java <dir>");
      System.exit(1);
    }
    Path dir=Path.of(args[0]);
    Files.createDirectories(dir);

    write_nd(dir.resolve("drift.nd"),set1_units,10,1000f,20f,11L);
    write_nd(dir.resolve("spont.nd"),set2_units,6,2000f,4f,22L);

    try(PrintWriter pw=new PrintWriter(Files.newBufferedWriter(dir.resolve("nd_list.txt")))) {
      pw.println("drift  Drifting grating, 10 trials of 1 s");
      pw.println("spont  Spontaneous activity, 6 trials of 2 s");
    }
    System.out.println("wrote "+dir.resolve("nd_list.txt")+", drift.nd, spont.nd");
  }

  /**
   * Unit i fires at base_hz*(1+i) spikes/s, so each unit of a data set has its own rate.
   */
  static void write_nd(Path p,String[] units,int ntrial,float dur_ms,float base_hz,long seed) throws IOException {
    Random rnd=new Random(seed);
    try(DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(p.toFile())))) {
      wint(out,7701);
      wint(out,ntrial);
      wint(out,units.length);
      for(String u : units) {
        byte[] b=u.getBytes(StandardCharsets.US_ASCII);
        wint(out,b.length);
        out.write(b);
      }
      for(int k=0; k<ntrial; k++) {
        for(int i=0; i<units.length; i++) {
          double rate=base_hz*(1+i)/1000.0; // per ms
          ArrayList<Float> t=new ArrayList<Float>();
          double s=-Math.log(1.0-rnd.nextDouble())/rate;
          while(s < dur_ms) {
            t.add((float)s);
            s+=-Math.log(1.0-rnd.nextDouble())/rate;
          }
          wint(out,t.size());
          for(float f : t) wint(out,Float.floatToIntBits(f));
        }
      }
    }
  }

  static void wint(DataOutputStream out,int v) throws IOException {
    out.writeInt(Integer.reverseBytes(v));
  }
}
