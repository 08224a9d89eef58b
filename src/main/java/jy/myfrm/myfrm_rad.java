package jy.myfrm;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Small window showing a text and the given radio buttons one under another. The buttons are not
 * grouped, so several may be selected at once; they keep the listeners their owner gave them.
 */
public class myfrm_rad extends JFrame {

  public myfrm_rad(JRadioButton[] rbutts, int w, String title, String text){

    super(title);

    JPanel pan=new JPanel();
    pan.setLayout(new GridLayout(rbutts.length+1,1));
    JLabel lab=new JLabel(text);
    pan.add(lab);
    for(int i=0;i<rbutts.length;i++){
      pan.add(rbutts[i]);
    }

    // Width fixed, height from the rows
    int h=pan.getPreferredSize().height;
    pan.setPreferredSize(new Dimension(w,h));
    getContentPane().add(pan);

  }


}
