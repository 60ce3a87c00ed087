/*
 * Runs a random accretion simulation in which planets grow from a dust disc around a star, and
 * draws its progress. run fills 501 dust bins, then places a nucleus at a mass-weighted random
 * bin, lets it sweep up dust along its orbit band, and merges it with any planet whose band
 * overlaps. It stops when the remaining dust falls below minmass, sorts the planets by semi-major
 * axis and writes a table to the Display. paint reads sweep and store under their locks while the
 * worker thread changes them.
 */
package calnenex;

import com.ravnaandtines.util.gui.Animated;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

public class Main implements Animated, Runnable {

  /**
   * Uses a log scale of semi-major axis, x = 5 + range·log(10a)/log(500), so a = 0.1 lands at the
   * left end and a = 50 at the right; a = 1 lands at log 10/log 500 ≈ 0.37 of the range.
   */
  public void paint(Graphics context){
    Color color = context.getColor();
    context.setColor(Color.BLACK);
    context.fillRect(0, 0, size.width, size.height);
    int y = size.height/2;
    int range = size.width - 10;
    final double px = range/300.0;
    double[] notch = { 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 20.0 };
    for (int i = 0; i < notch.length; i++) {
      context.setColor(Color.WHITE);
      int x = 5 + (int)Math.round(range*Math.log(notch[i]*10.0)/Math.log(500.0));
      context.drawLine(x, y - 5, x, y + 5);
    }
    context.drawLine(5, y, range + 5, y);
    synchronized(sweep){
      for(int i = 0; i < sweep.size(); i++){
        context.setColor(Color.BLUE);
        Planet p = sweep.get(i);
        // Magenta marks a planet whose total mass exceeds its rocky mass, meaning it captured gas,
        // or one above 200.
        if (p.totalMass > p.rockyMass + 0.01)
          context.setColor(Color.MAGENTA);
        if (p.totalMass > 200.0)
          context.setColor(Color.MAGENTA);
        double fraction = Math.log(10.0*p.a) / Math.log(500.0);
        System.out.println(""+i+" "+fraction);
        int x = 5 + (int)Math.round(range*fraction);        
        // Circle radius grows with the cube root of total mass, and the line below the circle
        // spans periastron a(1-e) to apastron a(1+e).
        int r = (int)Math.round(10.0*px*Math.pow(p.totalMass, 0.333));
        context.drawArc(x-r,y-r,2*r,2*r,0,360);
        double ra = p.a*(1.0 + p.e);
        double rp = p.a*(1.0 - p.e);
        int xa = 5 + (int)Math.round(range*Math.log(ra*10.0)/Math.log(500.0));
        int xp = 5 + (int)Math.round(range*Math.log(rp*10.0)/Math.log(500.0));
        context.drawLine(xa, y + 2*r, xp, y + 2*r);
      } // for i
    }
    synchronized(store){
      context.setColor(Color.GRAY);
      for(int i = 0; i <= extreme; i++){
        if (store[i] < minmass/2.0) continue;
        // Bin i covers a from 0.1(i-0.5) to 0.1(i+0.5), so log(i±0.5) gives its edges. Bins below
        // minmass/2, such as swept ones, are not drawn.
        int x1 = 5 + (int)Math.round(range*Math.log(i-0.5)/Math.log(500.0));
        if (x1 < 5) x1 = 5;
        int x2 = 5 + (int)Math.round(range*Math.log(i+0.5)/Math.log(500.0));
        if (x2 > size.width - 5) x2 = size.width - 5;
        for(int j = x1; j <= x2; j++) {
          int delta = (int)(5*Math.pow(store[i]/minmass,0.333));
          context.drawLine(j, y - delta, j, y + delta);
        } // for j
      } // for i
    }
    context.setColor(color);
  } // paint
  public void setSize(Dimension size){ this.size = size; }  
  private Dimension size;

  private SecureRandom random = new SecureRandom();
  
  public Main() { }
 
  // planet accretion data
  private class Planet implements Comparable<Planet> {
    public Planet(){ type = "rocky"; }
    /**
     * The starting eccentricity is uniform in [0, ecc), where ecc is the slider limit.
     */
    public Planet(double ecc){
      this();
      e = ecc*random.nextDouble();
    }
    public String type;
    public double e;
    public double rockyMass,totalMass,a,inner,outer;
    /**
     * Angular momentum measure m·sqrt(a(1-e²)); merge keeps the sum of the two unchanged.
     */
    private double h(){ return totalMass*Math.sqrt(a*(1.0-Math.pow(e,2.0))); }
    public void set(Planet p){
      e = p.e;
      type = p.type;
      a = p.a;
      inner = p.inner;
      outer = p.outer;
      rockyMass = p.rockyMass;
      totalMass = p.totalMass;
    }
    /**
     * Draws a new e below the smaller of the two eccentricities, then solves a = (h/M)²/(1-e²).
     * Example: masses of 1 at a = 1 and a = 4, both with e = 0, give h = 1 + 2 = 3, h/M = 1.5 and
     * a = 2.25. Type and band limits are left to accreteMatter.
     */
    public void merge(Planet p){
      double hh = h()+p.h();
      rockyMass += p.rockyMass;
      totalMass += p.totalMass;
      double emax = Math.min(e,p.e);
      e = random.nextDouble()*emax;
      hh /= totalMass;
      a = hh*hh/(1.0-e*e);
    }
    public int compareTo(Planet p){
      if (p.a < a) return 1;
      if (p.a > a) return -1;
      return 0;
    }
    private final NumberFormat f1 = new DecimalFormat("##");
    private final NumberFormat f2 = new DecimalFormat("##0.###");
    private final NumberFormat f3 = new DecimalFormat("####");
    private final NumberFormat f4 = new DecimalFormat("##0.#");
    private final NumberFormat f5 = new DecimalFormat("0.###");
    private final NumberFormat f6 = new DecimalFormat("#0.##");
    public double year,temp,incl,radius;
    /**
     * Row i+1 holds the period a·sqrt(a/ms), a random inclination from 0 to 180 skewed toward
     * small values, and the temperature 288·sqrt(sqrt(L)/a) - 273, which is 15 for L = 1 and a =
     * 1.
     */
    void postProcess(int i){
      year = a*Math.sqrt(a/ms);
      incl = 180.0*(1.0-Math.pow(random.nextDouble(),2.0/9.0));
      temp = 288*Math.sqrt(Math.sqrt(luminosity)/a)-273.0;
      // Later checks overwrite earlier ones, so a temperature verdict replaces "satellite only" or
      // "too small", and the tide checks act only while the status is still "maybe".
      String status = "maybe";
      if (!type.equalsIgnoreCase("rocky")) 
        status = "satellite only";
      if (totalMass < 0.009)
        status = "too small";
      if (temp < -20.0) 
        status = "too cold";
      else if (temp > 65.0) 
        status = "too hot";
      String line = f1.format(i+1)+"\t"+f2.format(a)+"("+f5.format(e)+")"+
              "\t"+f2.format(year)+"\t"+f3.format(temp)+
              "\t"+f4.format(incl); 
      double radius = 0.0, rn = 0.0; int s = 0;
      double g = 0.0;
      if (type.equalsIgnoreCase("rocky")){
        rn = Math.pow(totalMass/0.03,0.333);
        double mm;
        // iterate the radius until it converges
        do {
          radius = rn;
          mm = Math.pow(totalMass/0.03,0.333)*Math.pow(2.0,0.333);
          rn = mm*Math.pow(2.0,-radius/3.0);
        }
        while (Math.abs(radius-rn) > 0.01);
        s = (int)Math.round(5.673*rn);
      }
      else if (type.equalsIgnoreCase("gas-giant")) {
        s = 8;
        if (totalMass > 1) s = 9;
        if (totalMass > 10) s = 10;
        rn = 4.2952*Math.pow(totalMass,0.3846);
        if (rn > 10.5) rn = 10.5;
      }
      else {
        rn = 0.6956*Math.pow(totalMass,0.5936);
        s = 11;
      }
      radius = 6400.0*rn;
      g = 327.0*totalMass/(rn*rn);
      line = line + "\t"+Math.round(radius)+"\t"+f6.format(g)+"\t"+s;
      // tide strength
      double tide = 0.020214*ms*rn*rn*rn*rn/(totalMass*a*a*a);
      // The tide value is squared before the thresholds are applied; the 400 test runs first, so
      // "destructive tides" takes precedence over "tidal limiting".
      tide = tide*tide;
      if (tide > 400.0 && status.equalsIgnoreCase("maybe")) status = "destructive tides";
      if (tide > 2.0 && status.equalsIgnoreCase("maybe")) status = "tidal limiting";
      // day
      double day = 2.667*rn/Math.sqrt(totalMass);
      line = line + "\t"+f2.format(tide)+"\t"+f2.format(day)+"\t"+status;
      frame.textOut().append(line+"\r\n");
    }
  }
  
  // simulation params
  private double store[] = new double[501]; // dust mass per 0.1 au bin
  private List<Planet> sweep = new ArrayList<Planet>(); // list of planets
  private int extreme = 500; // extreme range
  private int inner = 0;    // inner limit
  private double e = 0.35;  // user set eccentricity
  private double ms = 1.0;  // user set mass
  private double d = 1.0;   // density
  private double g = 25.0;  // gas-to-dust ratio
  /**
   * Set in init to half the smaller edge bin; it stops nucleus creation and ends each sweep loop.
   */
  private double minmass = 0.0;  // minimum mass
  private double luminosity;
  private Display frame;
  
  /**
   * For ms = 1: L = 1, the inner cut-off is bin 3 (a = 0.3), and each bin from inner to 500 gets
   * 1.5·d·r²·exp(-5·r^(1/3)) with r = 0.1i/ms^0.333.
   */
  private void init(){
    random.setSeed(System.currentTimeMillis());
    synchronized(sweep){ 
      sweep.clear();
    }
    ms = frame.getMass();
    e = frame.getEcc();
    System.out.println("M = "+ms+" e-max = "+e);
    luminosity = ms*ms*ms*ms;
    if (ms < 0.4)
      luminosity = 0.23*Math.pow(ms, 2.3); // MS luminosity
    // inner cut-off
    inner = (int)Math.round(3.0*Math.sqrt(luminosity));
    if (inner < 1) inner = 1;
    for(int i=0; i < store.length; i++) store[i] = 0.0;
    for(int i = inner; i <= extreme; i++){
      double r = 0.1*i/Math.pow(ms,0.333);
      double u = Math.pow(r,0.333);
      store[i] = 1.5*d*r*r*Math.exp(-5.0*u);
    }
    minmass = Math.min(store[extreme],store[inner])/2.0;
  }
  
  /**
   * Picks a bin with probability proportional to its dust: a random fraction of the total is
   * reduced bin by bin until it turns negative, and the planet is appended at that bin's a. It
   * returns false and adds nothing if too little dust is left or no bin is reached.
   */
  private boolean putNucleus(Planet p){
    double sum = 0.0;
    for(int i = inner; i <= extreme; i++) 
      sum += store[i]; // total mass left
    System.out.println(""+sum/0.03+" left");
    if (sum < minmass) return false;
    // if too little left, planet not created and accretion process terminates
    sum *= random.nextDouble();
    for(int i = inner; i <= extreme; i++){
      sum -= store[i];
      if (sum < 0.0){
        p.a = 0.1*i;
        sweep.add(p);
        return true;
      } // if
    } // for i
    return false;
  } // putNucleus
  
  /**
   * Repeatedly sweeps every bin between periastron minus reach and apastron plus reach, where
   * reach = 0.1·(M/ms)^0.25, until a pass gathers no more than minmass/2. Rocky mass above
   * critical counts g times: with critical = 0.12 and rocky = 0.2, the total is 0.12 + 25·0.08 =
   * 2.12.
   */
  private void accreteMatter(int k){

    double apastron = sweep.get(k).a*(1.0+sweep.get(k).e);
    double periastron = sweep.get(k).a*(1.0-sweep.get(k).e);
    // critical mass above which gas is captured
    double critical = 0.12*Math.pow(periastron,-0.75)*Math.pow(luminosity,0.375);
   // accreting
    double dm = 0.0;
    do {
    // apply critical mass by reducing the incremental gas mass taken
      sweep.get(k).totalMass = sweep.get(k).rockyMass;
      if (sweep.get(k).rockyMass > critical) sweep.get(k).totalMass = 
                critical+g*(sweep.get(k).rockyMass - critical);
     // find the new limits of the Roche lobe
      double reach = 0.1*Math.pow(sweep.get(k).totalMass/ms,0.25);
      sweep.get(k).inner = periastron-reach;
      sweep.get(k).outer = apastron+reach;
      int im = Math.max((int)Math.round(10.0*sweep.get(k).inner),inner);
      int ix = Math.min((int)Math.round(10.0*sweep.get(k).outer),extreme);
      dm = 0.0;
      for(int i = im; i <= ix; i++) synchronized(store){
        dm += store[i];
        store[i] = 0.0;      
      }
      sweep.get(k).rockyMass += dm;
    }
    while (dm > minmass/2.0);
    // The total is recomputed here because the last pass added dm after the total had been set.
    if (sweep.get(k).rockyMass > critical)
      sweep.get(k).type = "gas-giant";
    sweep.get(k).totalMass = sweep.get(k).rockyMass;
    if (sweep.get(k).rockyMass > critical) 
      sweep.get(k).totalMass = critical+g*(sweep.get(k).rockyMass - critical);
    // if the planet is too massive, turn it into a star
    if (sweep.get(k).totalMass > 200.0)
      sweep.get(k).type = "stellar";    
  }  // accreteMatter

  /**
   * Tests the last planet in sweep against each earlier one; if their bands overlap, it is merged
   * into that planet, which then sweeps more dust.
   */
  private void collide(){
    if (sweep.size() < 2) return;    
    for(int k = 0; k < sweep.size()-1; k++) {
      // compare new planet to other sweep planets
      if (sweep.get(sweep.size()-1).outer < sweep.get(k).inner) continue;
      if (sweep.get(sweep.size()-1).inner > sweep.get(k).outer) continue;
      // planets accrete and combine in sweep vector
      synchronized(sweep){
        sweep.get(k).merge(sweep.get(sweep.size()-1));
        sweep.remove(sweep.size()-1);
        accreteMatter(k);
      }
      // The merged planet is swapped into the last place so that the recursive call tests it
      // against the rest.
      if (k < sweep.size()-1) {
      // move the merged planet to the last place
        synchronized(sweep){
          Planet tmp = new Planet();
          tmp.set(sweep.get(k));
          sweep.get(k).set(sweep.get(sweep.size()-1));
          sweep.get(sweep.size()-1).set(tmp);
        }
      }
      collide(); // check the merged planet against the rest
    } // for k
  } // collide
  
  private void sort(){
    synchronized(sweep){ Collections.sort(sweep); }
  }
  
  private void postprocess(){
    String line = "#\ta(e)\tyear\ttemp(C)\tincl\tradius(km)\tg(m/s²)\tsize\ttide"+
            "\tday(hrs)\tstatus\r\n";
    frame.textOut().setText(line);
    for(int i = 0; i < sweep.size(); i++)
      sweep.get(i).postProcess(i);
  }
  
  private void draw(){
    // Paints from the worker thread onto the Picture's current Graphics; nothing is drawn while
    // the component has none.
    Graphics context = frame.pic.getGraphics();
    if (context != null) {
      frame.pic.update(context);
      context.dispose();
    }
  }
  
  public void run(){
    init();
    // Each step redraws, waits 200 ms, seeds and grows one nucleus under the sweep lock, and then
    // resolves collisions.
    do {
      draw();
      try { Thread.sleep(200); } catch (InterruptedException ex) { }
      synchronized(sweep){
        if (!putNucleus(new Planet(e)))  // break if no mass left
          break;
        accreteMatter(sweep.size()-1);
      }
      collide();
    }
    while (true);
    sort();
    postprocess();
    draw();
  }
  
  public Main(Display m) {
    this.frame = m;
  } 
          
  public static void main(String[] args){
    // Main() leaves frame null, so it is assigned before any run; the window is then packed,
    // clipped to the screen size and centred.
    Main main = new Main();
    Display frame = new Display(main);
    JFrame real_frame = new JFrame();
    main.frame = frame;
    real_frame.setTitle("Calnenex");
    real_frame.getContentPane().setLayout(new BorderLayout());
    real_frame.getContentPane().add(frame, BorderLayout.CENTER);
    real_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    real_frame.pack();
    //centering the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = real_frame.getSize();
    if (frameSize.height > screenSize.height)
       frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    real_frame.setLocation((screenSize.width - frameSize.width) / 2,
                                (screenSize.height - frameSize.height) / 2);
    try { Thread.sleep(1500); } catch (InterruptedException ex) { }
    real_frame.setVisible(true);    
    real_frame.toFront();
  } 
 
}
