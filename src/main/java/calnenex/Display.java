/*
 * Builds the Swing panel for the simulation: a canvas holding the Picture, a text area for the
 * results table, a Go button, and two sliders that set the primary mass and the eccentricity
 * limit. Main reads the slider values through getMass and getEcc when a run starts, writes rows
 * through textOut and draws through pic. Each press of Go starts another thread on the same Main
 * instance.
 */
package calnenex;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Display extends JApplet {

  final Main main;
  
  /**
   * Applet path: this constructor binds a new Main to this panel, and the components are built
   * later in init.
   */
  public Display() {
    main = new Main(this);
  }
  
  @Override
  public void init(){
    try {
      // Components are built on the event dispatch thread, and invokeAndWait blocks until that is
      // done; the two handler calls with null fill the slider labels with their starting values.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          initComponents();
          pic = new Picture(main);
          canvas.add(pic, BorderLayout.CENTER);
          mass_sStateChanged(null);
          ecc_sStateChanged(null);
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }  

  /**
   * Application path: the caller supplies the Main, and the components are built at once on the
   * calling thread.
   */
  public Display(Main m) {
    this.main = m;
    initComponents();
    pic = new Picture(main);
    canvas.add(pic, BorderLayout.CENTER);
    mass_sStateChanged(null);
    ecc_sStateChanged(null);
  }

  JTextArea textOut(){
    return textOutArea;
  }
  
  public Picture pic;
  private JPanel canvas;
  private JLabel ecc_l;
  private JSlider ecc_s;
  private JButton goButton;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JScrollPane jScrollPane1;
  private JLabel mass_l;
  private JSlider mass_s;
  private JTextArea textOutArea;
  
  private void initComponents() {
    jPanel1 = new JPanel();
    jScrollPane1 = new JScrollPane();
    textOutArea = new JTextArea();
    goButton = new JButton();
    canvas = new JPanel();
    jPanel2 = new JPanel();
    mass_l = new JLabel();
    mass_s = new JSlider();
    ecc_l = new JLabel();
    ecc_s = new JSlider();
    setLayout(new BorderLayout());
    jPanel1.setLayout(new GridLayout(0, 1));
    textOutArea.setColumns(20);
    textOutArea.setRows(5);
    jScrollPane1.setViewportView(textOutArea);
    jPanel1.add(jScrollPane1);
    goButton.setText("Go!");
    goButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        goButtonActionPerformed(evt);
      }
    });
    jPanel1.add(goButton);
    add(jPanel1, BorderLayout.SOUTH);
    canvas.setLayout(new BorderLayout());
    add(canvas, BorderLayout.CENTER);
    jPanel2.setLayout(new GridLayout(0, 1, 0, 3));
    jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    mass_l.setText("jLabel1");
    jPanel2.add(mass_l);
    mass_s.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        mass_sStateChanged(evt);
      }
    });
    jPanel2.add(mass_s);
    ecc_l.setText("jLabel1");
    jPanel2.add(ecc_l);
    // JSlider's default range is 0 to 100, so 35 gives a starting eccentricity limit of 0.35; the
    // mass slider keeps its default of 50, which gives a mass of 1.0.
    ecc_s.setValue(35);
    ecc_s.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        ecc_sStateChanged(evt);
      }
    });
    jPanel2.add(ecc_s);
    add(jPanel2, BorderLayout.WEST);
  }
  /**
   * Maps slider 0..100 linearly onto an eccentricity limit of 0..1.
   */
  public double getEcc(){ return 0.01*ecc_s.getValue(); }
  private void ecc_sStateChanged(ChangeEvent evt) {
    NumberFormat f1 = new DecimalFormat("0.##");
    ecc_l.setText("Eccentricity = "+f1.format(getEcc()));
  }                                         
  /**
   * Logarithmic mapping: slider 0 gives 0.1, 50 gives 1.0 and 100 gives 10, a factor of ten for
   * every 50 steps.
   */
  public double getMass(){ return Math.pow(10, 0.02*(mass_s.getValue()-50)); }
  private void mass_sStateChanged(ChangeEvent evt) {
    NumberFormat f1 = new DecimalFormat("#0.##");
    mass_l.setText("Primary mass = "+f1.format(getMass()));
  }                                         
  private void goButtonActionPerformed(ActionEvent evt) {
    Thread t = new Thread(main);
    t.start();
  }                                        
}
