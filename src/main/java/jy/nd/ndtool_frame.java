package jy.nd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Data window for a loaded nData file: set_chan shows one channel as a spike raster, one row per
 * trial.
 */
public class ndtool_frame extends JFrame {

  private ndata nd;
  private JLabel info_lab;
  private raster_panel rpan;

  public ndtool_frame(ndata nd, URL doc_base) {
    this.nd=nd;
    String s=nd.get_filename();
    setTitle(s.substring(s.lastIndexOf('/')+1));
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    info_lab=new JLabel("Select a unit and press 'plot'");
    info_lab.setBorder(BorderFactory.createEmptyBorder(4,8,4,8));
    rpan=new raster_panel();
    rpan.setPreferredSize(new Dimension(500,300));

    setLayout(new BorderLayout());
    add(info_lab,BorderLayout.NORTH);
    add(rpan,BorderLayout.CENTER);
  }

  /**
   * Shows channel s, or "No data for s" when the file has no such channel.
   */
  public void set_chan(String s) {
    float[][] t=nd.get_chan(s);
    if(t==null) {
      info_lab.setText("No data for "+s);
    } else {
      int n=0;
      for(float[] tr : t) n+=tr.length;
      info_lab.setText(s+": "+n+" spikes in "+t.length+" trials");
    }
    rpan.set_spikes(t);
  }

  /**
   * Raster: trial 1 on top, a tick per spike, x from 0 to the file's time span rounded up to 100 ms.
   */
  private class raster_panel extends JPanel {
    private float[][] spk=null;

    raster_panel() { setBackground(Color.white); }

    void set_spikes(float[][] spk) {
      this.spk=spk;
      repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if(spk==null || spk.length==0) return;

      float span=100f*Math.max(1,(int)Math.ceil(nd.get_tmax()/100f));
      int x0=10, y0=10;
      int w=getWidth()-2*x0;
      int h=getHeight()-y0-25;
      float row=(float)h/spk.length;

      g.setColor(Color.black);
      for(int i=0; i<spk.length; i++) {
        int ya=y0+(int)(i*row+0.15f*row);
        int yb=y0+(int)((i+1)*row-0.15f*row);
        for(float t : spk[i]) {
          int x=x0+(int)(t/span*w);
          g.drawLine(x,ya,x,yb);
        }
      }
      int yax=y0+h+2;
      g.setColor(Color.gray);
      g.drawLine(x0,yax,x0+w,yax);
      g.drawString("0",x0,yax+15);
      String e=(int)span+" ms";
      g.drawString(e,x0+w-g.getFontMetrics().stringWidth(e),yax+15);
    }
  }
}
