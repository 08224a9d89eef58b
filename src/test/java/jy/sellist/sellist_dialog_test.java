package jy.sellist;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jy.mi.test_model;

public class sellist_dialog_test {

  // The list-file form: the chosen line comes back after Enter.
  @Test
  public void list_file_gives_chosen_line_on_enter() throws Exception {
    Path p = Files.createTempFile("list", ".txt");
    Files.writeString(p, "spont  Spontaneous activity\ngrat  Drifting grating\n");
    String[] got = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      sellist_dialog d = new sellist_dialog(null, p.toUri().toString(), "pick");
      ((JComboBox<?>) test_model.find(d.getContentPane(), k -> k instanceof JComboBox)).setSelectedIndex(1);
      ((AbstractButton) test_model.find(d.getContentPane(),
          k -> k instanceof AbstractButton b && b.getText().equals("Enter"))).doClick();
      got[0] = d.getValidatedText();
      d.dispose();
    });
    assertEquals("grat  Drifting grating", got[0]);
  }

}
