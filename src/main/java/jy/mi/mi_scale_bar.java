package jy.mi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Strip above a population view: a scale bar of the given pixel length with its label
 * (e.g. "100 um", "2 deg"), and the map label ("pre-syn", "post-syn" or "") in its colour.
 */
public class mi_scale_bar extends JPanel {

  private String label_str;
  private int length;
  private String map_label;
  private Color map_color;


  public mi_scale_bar(int w, int h){

    setPreferredSize(new Dimension(w,h));
    setBackground(Color.black);
    label_str="";
    length=0;
    map_label="";
    map_color=Color.white;

  }

  public void set_label_str(String s){
    label_str=s;
  }

  public void set_length(int len){
    length=len;
  }

  public void set_map_label(String s,Color c){
    map_label=s;
    map_color=c;
  }


//------------------------------------------------------------
// Bar at the left with its label after it, map label at the right
//------------------------------------------------------------
  public void paintComponent(Graphics g){

    super.paintComponent(g);

    int h=getHeight();
    g.setColor(Color.white);
    g.fillRect(5,h/2-2,length,4);
    g.drawString(label_str,length+10,h/2+5);

    g.setColor(map_color);
    int sw=g.getFontMetrics().stringWidth(map_label);
    g.drawString(map_label,getWidth()-sw-5,h/2+5);

  }


}
