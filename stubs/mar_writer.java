// Stand-in for the simulator that writes model (.mar) files: builds the small demo model (one
// area, populations lgn, ex and in with attributes and icon colours, and their input
// connectivity) and writes it, little-endian, in the layout the viewer's reader expects.
// Usage: java stubs/mar_writer.java <out.mar>

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class mar_writer {

  static ByteBuffer bb = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);

  // populations: name, type, xn/yn/zn, icon colour
  static final int LGN = 0, EX = 1, IN = 2;
  static String[] name = {"lgn", "ex", "in"};
  static String[] type = {"lgn", "excit", "inhib"};
  static int[][] n = {{8, 8, 2}, {12, 12, 1}, {6, 6, 1}};
  static String[][] rgb = {{"0.6", "0.6", "0.6"}, {"0.9", "0.3", "0.2"}, {"0.2", "0.4", "0.9"}};

  // string: length, then the bytes
  static void str(String s) {
    bb.putInt(s.length());
    bb.put(s.getBytes());
  }

  // a unit id in nbyte bytes
  static void id(int nbyte, int v) {
    if(nbyte == 2)
      bb.putShort((short)v);
    else
      bb.putInt(v);
  }

  static int id(int p, int x, int y, int z) {
    return x * (n[p][1] * n[p][2]) + y * n[p][2] + z;
  }

  // unit position in the unit square
  static double pos(int p, int d, int i) {
    return (i + 0.5) / n[p][d];
  }

  static double dist(int p, int x, int y, int q, int u, int v) {
    return Math.hypot(pos(p, 0, x) - pos(q, 0, u), pos(p, 1, y) - pos(q, 1, v));
  }

  // One input block onto post: for each post cell, the pre units within radius r, weight a
  // Gaussian of the distance (sd r/2) times sign.  Template (30004): lists only at cells (0,0,z).
  // Pair (30002): self-paired, pre (u,v,0) goes with pre2 (u+1,v,0); otherwise pre2 is the pre2
  // unit on layer 1 at the pre unit's position.
  static void input(int code, int pre, int pre2, int post, int nb, double r, double sign) {
    bb.putInt(code);
    str(name[pre]);
    if(code == 30002)
      str(name[pre2]);
    str(name[post]);
    bb.putInt(nb);
    if(code == 30002)
      bb.putInt(4);
    bb.putInt(nb);
    for(int x = 0; x < n[post][0]; x++)
      for(int y = 0; y < n[post][1]; y++)
        for(int z = 0; z < n[post][2]; z++) {
          id(nb, id(post, x, y, z));
          int cnt_at = bb.position();
          int cnt = 0;
          bb.putInt(0);
          if(code == 30004 && (x > 0 || y > 0))
            continue;
          for(int u = 0; u < n[pre][0]; u++)
            for(int v = 0; v < n[pre][1]; v++)
              for(int w = 0; w < n[pre][2]; w++) {
                double d = dist(post, x, y, pre, u, v);
                if(d > r)
                  continue;
                int p2 = -1;
                if(code == 30002 && pre == pre2) {
                  if(w != 0 || u + 1 >= n[pre][0])
                    continue;
                  p2 = id(pre2, u + 1, v, 0);
                } else if(code == 30002)
                  p2 = id(pre2, (int)(pos(pre, 0, u) * n[pre2][0]), (int)(pos(pre, 1, v) * n[pre2][1]), 1);
                id(nb, id(pre, u, v, w));
                if(p2 >= 0)
                  bb.putInt(p2);
                bb.putFloat((float)(sign * Math.exp(-2 * d * d / (r * r))));
                cnt++;
              }
          bb.putInt(cnt_at, cnt);
        }
    bb.putInt(-code);
  }

  public static void main(String[] args) throws Exception {
    // file code, version
    bb.putInt(15551777);
    bb.putInt(4);

    // general block: xn, yn, sscale, tscale
    bb.putInt(3000);
    bb.putInt(12);
    bb.putInt(12);
    bb.putFloat(0.5f);
    bb.putFloat(1.0f);
    bb.putInt(-3000);

    // area block: one area "v1"
    bb.putInt(10000);
    bb.putInt(1);
    bb.putInt(10001);
    str("v1");
    for(float f : new float[] {0, 0, 1, 1})
      bb.putFloat(f);
    bb.putInt(12);
    bb.putInt(12);
    bb.putFloat(50);
    bb.putFloat(50);
    bb.putFloat(0.5f);
    bb.putInt(-10001);
    bb.putInt(-10000);

    // population block
    bb.putInt(20000);
    bb.putInt(3);
    int[] nin = {0, 3, 3};
    for(int p = 0; p < 3; p++) {
      int xn = n[p][0], yn = n[p][1], zn = n[p][2];
      bb.putInt(20001);
      str(name[p]);
      str(type[p]);
      str("regular");
      bb.putInt(xn);
      bb.putInt(yn);
      bb.putInt(zn);
      for(float f : new float[] {0, 0, 1, 1, 0})
        bb.putFloat(f);
      bb.putInt(nin[p]);

      // attributes: gain (one value), ori (x,y map), thresh (per layer), size (per unit)
      bb.putInt(4);
      for(String s : new String[] {"gain", "ori", "thresh", "size"})
        str(s);
      for(int c = 0; c < 4; c++)
        bb.putInt(c);
      bb.putFloat(1 + p);
      for(int x = 0; x < xn; x++)
        for(int y = 0; y < yn; y++)
          bb.putFloat((float)(180 * pos(p, 0, x)));
      for(int z = 0; z < zn; z++)
        bb.putFloat(0.1f * (z + 1));
      for(int x = 0; x < xn; x++)
        for(int y = 0; y < yn; y++)
          for(int z = 0; z < zn; z++)
            bb.putFloat(x + 0.1f * y + 0.01f * z);

      // ex is bound to area v1
      if(p == EX) {
        bb.putInt(10010);
        str("v1");
        bb.putInt(-10010);
      }

      // icon colour
      bb.putInt(20100);
      bb.putInt(3);
      for(int c = 0; c < 3; c++) {
        str("rgb".substring(c, c + 1));
        str(rgb[p][c]);
      }
      bb.putInt(-20100);
      bb.putInt(-20001);
    }
    bb.putInt(-20000);

    // inputs, in pop order
    bb.putInt(30000);
    input(30004, LGN, -1, EX, 4, 0.25, 1);
    input(30001, IN, -1, EX, 4, 0.35, -1);
    input(30002, LGN, LGN, EX, 4, 0.2, 1);
    input(30001, LGN, -1, IN, 2, 0.2, 1);
    input(30002, EX, LGN, IN, 4, 0.15, 1);
    bb.putInt(30003);
    bb.putInt(-30003);

    try(FileOutputStream out = new FileOutputStream(args[0])) {
      out.write(bb.array(), 0, bb.position());
    }
  }
}
