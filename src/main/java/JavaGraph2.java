/*
 * Draws one or more line graphs from applet PARAM values into an off-screen image and lets the
 * user zoom in by clicking the plot. init sets up the buffer, calls checkParams to read and
 * validate every PARAM, then finds the data range and derives margins and pixel scales. If any
 * required PARAM is missing, error is set and paint only copies the buffer, which then holds
 * checkParams' messages. Otherwise paint uses those fields and the zoom state left by mouseDown to
 * draw labels, grid, key, lines, zoom box and badge, then copies the buffer to the screen.
 * mouseMove reports the value under the cursor, and the parseData overloads split comma-separated
 * PARAM text.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownServiceException;

public class JavaGraph2 extends Applet {

/* TRIVIAL STUFF */   int    keyValue        = 43;      // Trivial encrypter/decrypter.
                     int    lenValue        = 80;      // Not good at all, but trivial.
                     int    floatCycle      = 6;       // Change at your own risk!
                     /**
                      * thisDoc is set once in init and its host is compared with regdURL's host in
                      * checkParams; JGhome is opened by a click on the badge area, and iURL is
                      * built once on the first paint.
                      */
                     URL    thisDoc, regdURL, JGhome,  // Only "regdURL" comes
                            iURL;                      // from an encrypted PARAM.
                     /**
                      * True only when the decoded regCode host equals the page host; it hides the
                      * badge, changes the status text and is reported as the reg value.
                      */
                     boolean regd;

/* GRAPHICAL STUFF */   Image      bufImage, gifImage; // Helpful images.
                     Graphics   buffer;
                     String     gifName;

/* FONT/COLOR STUFF */     boolean    bgOn;
                     FontMetrics fm;                   // Information particular
                     Font        drawFont;     	  // to a font.
                     int         fontSize      = 9;    // Context-specific drawing.
                     Color   fontColor  = new Color(0,0,0),
                             backColor  = new Color(255,255,255),
                             gridColor  = new Color(100,100,100),
                             toolColor  = new Color(150,150,150),
                             graphColor[];

/* SPACING/MARGIN STUFF */   boolean error;                // SErious ERRORs. The works.
                      /**
                       * fromTop and fromRight have fixed defaults, fromRight grows to the widest
                       * key label, fromLeft and fromBottom are computed in init, and graphWidth
                       * and graphHeight are what is left for the plot.
                       */
                      int fromTop      = 5,            // Margins around the drawing
                          fromBottom,                   // area. Calculated as the
                          fromLeft,                     // maximum spread of labels.
                          fromRight    = 5,             // Interpolation is how it's
                          graphWidth, graphHeight;      // used to draw the graph.
                      /**
                       * Pixels per data unit (y) and per index step (x) at zoom 1; paint
                       * multiplies both by CurZoom.
                       */
                      float xInterpol, yInterpol;

/* SPACE PARAMS */    int  graphNotation = 0,           // X.Y
                            vertSpace    = 3,           // Vertical space between labels.
                            horiSpace    = 3;           // Horizontal space between labels.

/* BOOLEAN STUFF */   boolean gridOn, toolOn,keyOn,     // For building the graph.
                             doubleBuf = true;          // true=use, false=don't use.

/* STRING STUFF */  String nValue[] = new String[1000], // Information strings
                            label[];                    // for plotting.

/* JUSTIFY STUFF */  int bgJustify,                     // 1=center, 2=graph.
                         vertJustify,                   // 1=right, 2=center.
                         horiJustify   = 2,             // 0=left, 1=right, 2=center, 3=vert.
                         keyJustify    = 2;             // 0=left, 1=right, 2=center.

/* GRAPH PARAMS */     int numGraphs,                  // (Set by PARAM's.)
                       numParams[];                    // Used for building graphs.
                      /**
                       * Each graph row holds up to 1000 values, but only the first numParams[i]
                       * are read for the range and the lines.
                       */
                      float graph[][];                 // "graph" = data for plotting.
                      /**
                       * Because maxGraph starts at 0, a data set with only negative values still
                       * has 0 as the top of its range.
                       */
                      float maxGraph,
                            minGraph=100000000,
                            maxParams;

/* ZOOM STUFF */      float CurMin, CurX, CurY, quadStart;
                       /**
                        * CurZoom doubles on each plot click up to 16, then resets; xQuad and yQuad
                        * record which half was clicked at each step, giving the visible window's
                        * column and row in a CurZoom-by-CurZoom grid, and firstIndex is its first
                        * data index.
                        */
                       int   CurZoom = 1,             // 1,2,4,8,16
                             LastY, LastX,            // Last clicks.
                             xQuad, yQuad,            // Quadrant positions.
                             firstIndex;              // Optimization.
                   /**
                    * Makes the report request in paint happen on the first paint only.
                    */
                   boolean   onceThru;                // Checks for first drawing.

/**
 * Splits data on commas and parses each piece as an int into outputVar from index 0, e.g.
 * "10,20,30" fills 10, 20 and 30. outputVar must have room for every piece; later entries keep
 * their values. Because the loop runs while k is at most the length, a trailing comma or empty
 * input yields an empty piece, which parseInt rejects with NumberFormatException.
 */
public int[] parseData(String data, int outputVar[]) {
	int j=0, k=0;                                      // From PARAM's, parses data
	while(k<=data.length()) {                          // into a usable array.
		int bl = data.indexOf(',',k);
		// With no comma left the piece runs to the end, and k becomes length+1, which ends the
		// loop.
		if (bl<0) bl = data.length();
		outputVar[j] = Integer.parseInt(data.substring(k,bl));
		k = bl+1;j++;
	        }
	return outputVar;}

/**
 * Same splitting as the int version, but each piece is parsed by Float.valueOf, so pieces such as
 * "2.5" are accepted.
 */
public float[] parseData(String data, float outputVar[]) {
	int j=0, k=0;
	while(k<=data.length()) {
		int bl = data.indexOf(',',k);
		if (bl<0) bl = data.length();
		outputVar[j] = Float.valueOf(data.substring(k,bl)).floatValue();
		k = bl+1;j++;}
	return outputVar;}

/**
 * Same splitting with no parsing, so empty pieces are kept, e.g. "a,,b" gives "a", "" and "b".
 */
public String[] parseData(String data, String outputVar[]) {
	int j=0, k=0;
	while(k<=data.length()) {
		int bl = data.indexOf(',',k);
		if (bl<0) bl = data.length();
		outputVar[j] = data.substring(k,bl);
		k = bl+1;j++;}
        return outputVar;}

/**
 * Chooses the status text by area: the 56 px badge box at the top right when not registered, the
 * plot once paint has set CurX, or anywhere else. In the plot, the index is the pixel offset
 * divided by CurX plus quadStart, rounded, and the value reverses the y label formula; e.g. with
 * CurY 2, CurMin 0 and yQuad 0, a pointer 10 px above the plot bottom shows 10*(1/2) = 5.0.
 */
public boolean mouseMove(Event e, int x, int y) {
        if ((x>=size().width-56)&&(x<=size().width)&&(y>=22)&&(y<=53)&&(!regd))
        showStatus("Download JavaGraph! for FREE.");
        else if ((CurX>0)&&(x>=fromLeft)&&(x<=size().width-fromRight)&&(y>=fromTop)&&(y<=size().height-fromBottom))
                showStatus("Point ("+nValue[Math.round(((x-fromLeft)/CurX)+quadStart)]+
                ","+(((size().height-y-fromBottom)*(1/CurY))+CurMin+graphHeight*yQuad*(1/CurY))+")");
             else showStatus("JavaGraph! v2.02 - (c) 1998, J. Doe");
        return true;}

public boolean mouseDown(Event e, int x, int y) {
        // This box test does not check regd, so the area opens JGhome even when the badge is not
        // drawn.
        if ((x>=size().width-56)&&(x<=size().width)&&(y>=22)&&(y<=53)) {
                getAppletContext().showDocument(JGhome,"_blank");}
        else if ((x>=fromLeft)&&(x<=size().width-fromRight)&&(y>=fromTop)&&(y<=size().height-fromBottom)) {
                // The click is stored relative to the plot's bottom-left corner, flipped so LastY
                // grows upward like the data axis; the zoom-in below compares both with half the
                // plot size.
                LastX = x-fromLeft; LastY = size().height-y-fromBottom;
                // Zoom steps 1, 2, 4, 8, 16; the click after 16 returns to 1 and clears quadrants
                // and last click, so the full graph shows again.
                // Each zoom-in doubles the quadrants and adds 1 for a click in the right or upper
                // half. E.g. right half at zoom 2 gives xQuad 1, then left half gives xQuad 2 at
                // zoom 4, the third of four columns.
                if (CurZoom<16) { CurZoom *= 2;
                  xQuad  = xQuad*2+((LastX>graphWidth/2)?1:0);                  // SET UP QUAD
                  yQuad  = yQuad*2+((LastY>graphHeight/2)?1:0);}                // VARIABLES.
                else {CurZoom=1;xQuad=0;yQuad=0;LastX=0;LastY=0;}

                // repaint leads to update, which calls paint directly, and paint derives the
                // window from CurZoom and the quadrants, however often it runs.
                repaint();}
	return true;}

/**
 * Reads the input two characters at a time: each pair's offsets from keyValue form one
 * base-lenValue number, which is divided by half the input length, raised by keyValue and lowered
 * by the position modulo floatCycle to give one output character. E.g. for a 4-character input
 * whose first pair has offsets 1 and 2, b = 82, 82/2 = 41, plus 43 gives char 84. Output is half
 * the input length; odd lengths make charAt(i+1) throw.
 */
public String decode(String code) {
	    String decoded = new String("");
	    for (int i=0;i<code.length();i+=2) {
		    int a = (code.charAt(i)-keyValue)*lenValue;
		    int b = a+(code.charAt(i+1)-keyValue);
		    Character decPara = new Character((char)((b/(code.length()/2))+keyValue
		                                         -(i/2)%floatCycle));
		    decoded = decoded + decPara;}
            return decoded;}

public String getAppletInfo() {
  return "JavaGraph! v2.02\r\n"+
         "Copyright (c) 1998, Jane Doe\r\n"+
         "Visit JavaGraph!\'s HomePage:\r\n"+
         "http://www.graphvendor.example/jg_index.html";}

/**
 * Reads every PARAM in turn; each missing required one writes a line into buffer 12 px below the
 * last and clears canDraw, while optional ones keep the field defaults. buffer and thisDoc must
 * already be set, as init does; a non-numeric number PARAM throws.
 */
public boolean checkParams() {
  boolean canDraw = true;
          int buffY = 12 ;
  // regCode is optional; without it regd stays false. When present, its decoded text must form a
  // URL, and a malformed one returns at once, skipping every later check.
  if (getParameter("regCode")!=null) {                 // Check the encrypted parameter.
    try { regdURL = new URL(decode(getParameter("regCode")));
    } catch (MalformedURLException e) {
        buffer.drawString("PARAM: RegCode is MISSING/INCORRECT.",5,buffY);
        return false;}
        // Only the hosts are compared, so any page on the matching host counts as registered.
        if (thisDoc.getHost().equals(regdURL.getHost())) regd=true; 
        else {
          // The decoded text is compared with a fixed value only to pick which message to show;
          // either way drawing is turned off.
          if (decode(getParameter("regCode")).equals("bad-code")) {
              buffer.drawString("PARAM: regCode is CORRUPTED.",5,buffY);
              } else buffer.drawString("PARAM: regCode is INCORRECT.",5,buffY);
          buffY += 12; canDraw = false;}}
  if (getParameter("numGraphs")!=null) {               // Check number of graphs.
    numGraphs = Integer.parseInt(getParameter("numGraphs"));
    // Arrays are sized by numGraphs; if numGraphs is missing it stays 0, the arrays stay null and
    // the per-graph loops below run zero times.
    graph = new float[numGraphs][1000];
    numParams = new int[numGraphs];
    graphColor = new Color[numGraphs];
    label = new String[numGraphs];
  } else { buffer.drawString("PARAM: numGraphs is missing...",5,buffY);
           buffY += 12; canDraw = false;}
   // PARAM names number graphs from 1, so graph i is read from graph(i+1).
   for (int i=0;i<numGraphs;i++) {                    // Check graphs.
        if (getParameter("graph"+(i+1))!=null) 
        graph[i]=parseData(getParameter("graph"+(i+1)),graph[i]);
        else {buffer.drawString("PARAM: graph"+(i+1)+" is missing...",5,buffY);
          buffY += 12; canDraw = false;}}
   for (int i=0;i<numGraphs;i++) {                      // Get number of parameters per graph.
        if (getParameter("numParams"+(i+1))!=null) numParams[i] = Integer.parseInt(
        getParameter("numParams"+(i+1)));
        else {buffer.drawString("PARAM: numParams"+(i+1)+" is missing...",5,buffY);
        buffY += 12;canDraw = false;}}
   for (int i=0;i<numGraphs;i++) {                      // Get color of graph "i".
        if (getParameter("graphColor"+(i+1))!=null) {
        // rgb holds red, green and blue, overwritten in place by parseData.
        int rgb[]={0,0,0};
        rgb=parseData(getParameter("graphColor"+(i+1)),rgb);
        graphColor[i] = new Color(rgb[0],rgb[1],rgb[2]);}
        else {buffer.drawString("PARAM: graphColor"+(i+1)+" is missing...",5,buffY);
        buffY += 12; canDraw = false;}}
   if (getParameter("grid")!=null) gridOn = true;      // Turn on grid.      
   if (getParameter("tool")!=null) toolOn = true;      // Turn on toolbox.
   if (getParameter("key")!=null)  keyOn  = true;      // Turn on legend.
   // Labels are required only when the key is on.
   if (keyOn) {for (int j=0;j<numGraphs;j++)           // Label the key "i".
   if (getParameter("label"+(j+1))!=null) label[j] = getParameter("label"+(j+1));
        else {buffer.drawString("PARAM: label"+(j+1)+" is missing...",5,buffY);
        buffY += 12; canDraw = false;}}
   // nValue is the one list of x-axis labels shared by every graph, one per data index, up to
   // 1000.
   if (getParameter("nValue")!=null) nValue = parseData(getParameter("nValue"),nValue); // Get
   else {buffer.drawString("PARAM: nValue is missing...",5,buffY);                      // nValues
   buffY += 12; canDraw = false;}                                                       // list.
   // graphNotation is the number of digits kept after the decimal point in y labels; 0 keeps the
   // integer part only.
   if (getParameter("graphNotation")!=null)                                             // Get the
      graphNotation = Integer.parseInt(getParameter("graphNotation"));                  // notation.
   if (getParameter("fontColor")!=null) {                                               // Get the
      int rgb[]={0,0,0}; rgb=parseData(getParameter("fontColor"),rgb);                  // font color.
         fontColor = new Color(rgb[0],rgb[1],rgb[2]);}
   if (getParameter("backColor")!=null) {                                               // And so
      int rgb[] = {0,0,0}; rgb=parseData(getParameter("backColor"),rgb);                // on...
         backColor = new Color(rgb[0],rgb[1],rgb[2]);}

   if (getParameter("gridColor")!=null) {
      int rgb[] = {0,0,0}; rgb=parseData(getParameter("gridColor"),rgb);
         gridColor = new Color(rgb[0],rgb[1],rgb[2]);}
   if (getParameter("toolColor")!=null) {
      int rgb[] = {0,0,0}; rgb=parseData(getParameter("toolColor"),rgb);
         toolColor = new Color(rgb[0],rgb[1],rgb[2]);}
   if (getParameter("fontSize")!=null)  fontSize = Integer.parseInt(getParameter("fontSize"));
   if (getParameter("vertSpace")!=null) vertSpace = Integer.parseInt(getParameter("vertSpace"));
   if (getParameter("horiSpace")!=null) horiSpace = Integer.parseInt(getParameter("horiSpace"));
   if (getParameter("bgImage")!=null) {bgOn  = true; gifName = getParameter("bgImage");}
   // A value matching none of the names leaves the default justification.
   if (getParameter("bgJustify")!=null) {                            // Justify the background
      if (getParameter("bgJustify").equalsIgnoreCase("center")) bgJustify = 1;
      if (getParameter("bgJustify").equalsIgnoreCase("graph"))  bgJustify = 2;}
   if (getParameter("vertJustify")!=null) {                          // Justify the labels
      if (getParameter("vertJustify").equalsIgnoreCase("center")) vertJustify = 2;
      if (getParameter("vertJustify").equalsIgnoreCase("right"))  vertJustify = 1;}
   if (getParameter("horiJustify")!=null) {                          // Justify the h labels
      if (getParameter("horiJustify").equalsIgnoreCase("left"))   horiJustify = 0;
      if (getParameter("horiJustify").equalsIgnoreCase("right"))  horiJustify = 1;
      if (getParameter("horiJustify").equalsIgnoreCase("vertical")) horiJustify = 3;}
   if (getParameter("keyJustify")!=null) {                           // Justify the labels
        if (getParameter("keyJustify").equalsIgnoreCase("left"))  keyJustify = 0;
        if (getParameter("keyJustify").equalsIgnoreCase("right")) keyJustify = 1;}
    if (getParameter("doubleBuffer")!=null) {                        // Turn off Double Buffer
        if (getParameter("doubleBuffer").equalsIgnoreCase("off")) doubleBuf = false;}
    // Info mode writes host and contact lines and forces canDraw false, so only this text is
    // shown.
    if (getParameter("info")!=null) {                                // Turn on Info mode
        buffer.drawString("HOST: "+thisDoc.toString(),5,buffY); buffY += 12;
        buffer.drawString("Encr: DoeFC"+floatCycle,5,buffY);  buffY += 12;
        buffer.drawString("Contact: (For Registration, Contracted Work, Etc.)",5,buffY); buffY += 12;
        buffer.drawString("(c) 1998, Jane Doe/Graphvendor",5,buffY); buffY += 12;
        buffer.drawString("http://www.graphvendor.example/jg_index.html",5,buffY); buffY += 12;
        canDraw = false;}
    return canDraw;}

/**
 * Grabs the image's pixels and redraws each as a 1x1 rectangle, mapping column i and row j to
 * (x+j, y+off_h-i), so the top row lands at the left and the image is turned a quarter turn,
 * making text read upward. The default RGB model splits each pixel into red, green and blue.
 */
public void rotateAndDraw(Graphics gr, Image image, int x, int y) {
        int off_w = image.getWidth(this), off_h = image.getHeight(this);
        ColorModel cm = ColorModel.getRGBdefault();
        int color[] = new int[off_w*off_h];
        try {PixelGrabber pg = new PixelGrabber(image,0,0,off_w,off_h,color,0,off_w);
              pg.grabPixels();
              if ( (pg.status() & ImageObserver.ABORT) != 0) {
                  System.err.println("Error while fetching image");
                  System.exit(1);} }
        catch ( Exception e ) {e.printStackTrace();System.exit(1);}
        for ( int i = 0; i < off_w; i++ ) {
              for ( int j = 0; j < off_h; j++ ) {
                    int pixel = color[j * off_w + i];
                    gr.setColor(new Color(cm.getRed(pixel),cm.getGreen(pixel),cm.getBlue(pixel)));
                    gr.drawRect(x+j,y+off_h-i,1,1);}}}

/**
 * The buffer must exist before checkParams, which draws its messages into it.
 */
public void init() {
  bufImage = createImage(size().width,size().height);
  buffer   = bufImage.getGraphics();
  thisDoc  = getDocumentBase();
  try { JGhome = new URL("http://www.graphvendor.example/jg_index.html");
        } catch (MalformedURLException e) { e.printStackTrace(); }

  // Only on success are the font, range and layout derived; otherwise error makes paint show just
  // the messages.
  if (checkParams()) {                                   // If the params are OK, then
        drawFont = new Font("Arial",Font.PLAIN, fontSize);
        fm = getFontMetrics(drawFont);
          for (int i=0;i<numGraphs;i++) {                // For every graph;
                for (int j=0;j<numParams[i];j++) {       // For every parameter in this graph;
                                 //INITIAL GRAPHING, MAX AND MIN FINDING
                        if (maxGraph<graph[i][j]) maxGraph=graph[i][j];  // Find the max and min values*
                        if (minGraph>graph[i][j]) minGraph=graph[i][j];} //*for automatic graphing.
                        // maxParams is the longest graph's length and sets how many indices span
                        // the x axis.
                        if (maxParams<numParams[i]) maxParams=numParams[i];//Find # of parameters in all graphs.
                        if ((keyOn)&&(fromRight<fm.stringWidth(label[i])))// Looks for the longest phrase in the
                        fromRight = fm.stringWidth(label[i]);}//key label... we don't want it overwriting.

          // The left margin fits the max value formatted like the y labels, e.g. 125.0 with
          // graphNotation 1 gives "125.0" and with 0 gives "125", plus 5 px.
          String maxGraph_s = Float.toString(maxGraph);                // The above, as a string.
          // The following section makes sure that there are always enough decimal places for the next two sections:
          if (maxGraph_s.indexOf('.',0)==-1) maxGraph_s = maxGraph_s+".0";
                     while (maxGraph_s.length()-maxGraph_s.indexOf('.',0)<=graphNotation) maxGraph_s = maxGraph_s+"0";
          int clippedEnd = maxGraph_s.indexOf('.',0);               // In other words, make sure there are...
          fromLeft = fm.stringWidth(maxGraph_s.substring(0,clippedEnd+graphNotation+((graphNotation>0)?1:0))) + 5;
                // ...the specified # of digits from the decimal point to allot fm space for every graph.
          if (horiJustify==3) {
                for (int n=0;n<maxParams;n++) if (fm.stringWidth(nValue[n])>fromBottom) fromBottom=fm.stringWidth(nValue[n]);
                fromBottom += 9;}
          else fromBottom = fm.getAscent() + fm.getDescent()+5;
          fromRight += 5;graphWidth = size().width - fromLeft - fromRight;
          graphHeight = size().height - fromTop - fromBottom;
          // E.g. a 200 px plot over values 0 to 50 gives 4 px per unit, and a 300 px plot with 11
          // indices gives 30 px between neighbours.
          yInterpol = graphHeight/(maxGraph-minGraph);
          xInterpol = graphWidth/(maxParams-1);}
        else error = true;}

/**
 * Draws everything into buffer and copies it to the screen once at the end; on error only that
 * final copy runs.
 */
public void paint(Graphics g) {
if (!error) {
  buffer.setFont(drawFont);
  buffer.setColor (backColor);
  buffer.fillRect(0,0,size().width,size().height);                      // START THE BUFFER SCREEN.
  if (bgOn) {                                                           // IF BACKGROUND IMAGE:
        // The image is fetched on every paint; the empty loop polls its width and height up to 999
        // times before placing it.
        gifImage = getImage(getDocumentBase(), gifName);                // PUT ON SCREEN, CENTER, ON PLOT.
             for (int i=0;(((gifImage.getWidth(null)==-1)||(gifImage.getHeight(null)==-1))&&(i<999));i++);
        // 1 centers the image on the applet, 2 centers it on the plot area, anything else puts it
        // at the top-left corner.
        switch(bgJustify) {
                case 1: buffer.drawImage(gifImage,(size().width-gifImage.getWidth(null))/2,
                                                  (size().height-gifImage.getHeight(null))/2,this);
                        break;
                case 2: buffer.drawImage(gifImage,(graphWidth-gifImage.getWidth(null))/2+fromLeft,
                                                  (graphHeight-gifImage.getHeight(null))/2+fromTop,this);
        	        break;
                default:buffer.drawImage(gifImage,0,0,this);
                        break;}}

  CurMin = minGraph;                                                    // SET UP CUR* VARIABLES.
  CurX   = xInterpol*CurZoom; CurY = yInterpol*CurZoom;
  // firstIndex and quadStart are where the window starts in index units, e.g. maxParams 11, xQuad
  // 1, zoom 2 gives 0.5*10 = 5.0, so firstIndex 5.
  firstIndex = (int)Math.floor(((float)xQuad/CurZoom)*(maxParams-1));
  quadStart = ((float)xQuad/CurZoom)*(maxParams-1);
  // pC is the row of the last y label; a new label is drawn only below it, and pC then moves down
  // vertSpace plus the ascent minus 3.
  int pC = fromTop+((fm.getAscent()-3)/2)-1;
  String lastStr      = ""; String valueString;

  // Walks every pixel row of the plot, turning the rows above the plot bottom into a value with
  // CurY, CurMin and the yQuad offset, then formats it like fromLeft; a label equal to the last
  // one drawn is skipped, so at high zoom labels appear only where the rounded value changes.
  for (int i=fromTop+((fm.getAscent()-3)/2);                           // Put down the y-values and their lines.
          i<size().height-fromBottom-fm.getAscent()+3;i++) {                    
          System.out.println("i: "+i+" pC: "+pC);
        if (i>pC) {buffer.setColor (fontColor);
        valueString = Float.toString((((size().height-i-fromBottom)*(1/CurY))+CurMin+graphHeight*yQuad*(1/CurY)));
        if (valueString.indexOf('.',0)==-1) valueString = valueString+".0";    // If there isn't a point... make one!
                              while (valueString.length()-valueString.indexOf('.',0)<=graphNotation) valueString = valueString+"0";
        int clippedEnd = valueString.indexOf('.',0);           // In other words, make sure there are...
        valueString = valueString.substring(0,clippedEnd+graphNotation+((graphNotation>0)?1:0));
                   // ...the specified # of digits from the decimal point.
                   
        if (!valueString.equals(lastStr)) {                                  // Skip repeated labels.
        // 1 right-aligns against the plot edge, 2 centers in the left margin, anything else starts
        // 3 px from the left.
        switch(vertJustify) {
                case 1: buffer.drawString(valueString,fromLeft-3-fm.stringWidth(valueString),i+fm.getAscent()-3);
                        break;
		case 2: buffer.drawString(valueString,(fromLeft-fm.stringWidth(valueString))/2,i+fm.getAscent()-3);
			break;
		default: buffer.drawString(valueString,3,i+fm.getAscent()-3);}
	 if (gridOn) {buffer.setColor (gridColor);
	               buffer.drawLine(fromLeft,i+fm.getAscent()/2,size().width - fromRight,i+fm.getAscent()/2);}
        lastStr = valueString;pC = pC + vertSpace + fm.getAscent() - 3;}}}
  // lastDrawnPos is the right edge of the last x label; a label is drawn only if it starts
  // horiSpace px past it, and labelDrawn lets a grid line follow only drawn labels.
  int lastDrawnPos = 0;
  // Visits the maxParams/CurZoom indices of the current window; off is index n's pixel x, measured
  // from quadStart.
  for (int n=firstIndex;n<maxParams/CurZoom+firstIndex;n++) {            // Put down the x-values and their lines.
      boolean labelDrawn = false;
      int off = fromLeft+Math.round((n-quadStart)*CurX);
      buffer.setColor (fontColor);
      // 1 starts the text at the tick, 0 ends it there, 3 draws it turned and centered, and the
      // default centers it.
      switch(horiJustify) {
   case 1: if (off>=lastDrawnPos+horiSpace) {
             buffer.drawString(nValue[n],off,size().height - fm.getDescent() - 3);
             lastDrawnPos = off+fm.stringWidth(nValue[n]);labelDrawn=true;}
           break;

   case 0: if (off-fm.stringWidth(nValue[n])>=lastDrawnPos+horiSpace) {
           buffer.drawString(nValue[n],off-fm.stringWidth(nValue[n]),size().height - fm.getDescent()-3);
           lastDrawnPos = off;labelDrawn=true;}
           break;

   case 3: if (off-(fm.getAscent()+fm.getDescent())/2>=lastDrawnPos+horiSpace) {
           // The label is drawn on a background-colored image of its own size, then rotateAndDraw
           // places it turned so it reads upward.
           Image labelImage = createImage(fm.stringWidth(nValue[n]),fm.getAscent()+fm.getDescent());
           Graphics labelGraphics = labelImage.getGraphics();
           labelGraphics.setColor(backColor);
           labelGraphics.fillRect(0,0,fm.stringWidth(nValue[n]),fm.getAscent()+fm.getDescent());
           labelGraphics.setColor(fontColor);
           labelGraphics.setFont(drawFont);
           labelGraphics.drawString(nValue[n],0,fm.getAscent());
           labelGraphics.dispose();
           rotateAndDraw(buffer,labelImage,off-(fm.getAscent()+fm.getDescent())/2,
                                      size().height - 8 - fontSize);
            lastDrawnPos = off-(fm.getAscent()+fm.getDescent())/2+fm.getAscent()+fm.getDescent();
                   labelDrawn=true;}
                                      break;

   default: if (off-fm.stringWidth(nValue[n])/2>=lastDrawnPos+horiSpace) {
          buffer.drawString(nValue[n],off-fm.stringWidth(nValue[n])/2,size().height - fm.getDescent() - 3);
          lastDrawnPos = off-fm.stringWidth(nValue[n])/2+fm.stringWidth(nValue[n]);labelDrawn=true;}}
      if ((gridOn)&&(labelDrawn)) {buffer.setColor (gridColor);
                       buffer.drawLine(off,size().height - fromBottom,off,fromTop);}}
      // Each key entry is smallBuf px tall and the entries are centered vertically in the right
      // margin; each gets a line in its graph's color with a 4 px dot and its label below.
      if (keyOn) {                                                                      // Draw the key.
         for (int i=0;i<numGraphs;i++) {
          int smallBuf = fm.getAscent() + fm.getDescent() + 12;
          buffer.setColor (graphColor[i]);
          buffer.drawLine(size().width-fromRight+3,
                          ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+3+7,
                          size().width-3,
                          ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+3+7);
          buffer.fillOval(size().width-fromRight+2,
                          ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+3+5,4,4);
          buffer.setColor (fontColor);
          switch(keyJustify) {
                   case 0 : buffer.drawString(label[i],size().width-fromRight+3,
                               ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+fm.getAscent()+3+12);
                            break;
                   case 1 : buffer.drawString(label[i],size().width-3-fm.stringWidth(label[i]),
                                ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+fm.getAscent()+3+12);
                            break;
                   default: buffer.drawString(label[i],
                                size().width-fromRight+(fromRight-fm.stringWidth(label[i]))/2,
                                ((size().height-smallBuf*(numGraphs+1)))/2+smallBuf*i+fm.getAscent()+3+12);}}}

  // Lines are drawn into a plot-sized image so they are cut at the plot edges; copying bufImage
  // in, offset by the margins, first brings in the background and grid under the plot.
  Image    plotImage    = createImage(graphWidth,graphHeight);        // Draw the FrontScreen.
  Graphics plotGraphics = plotImage.getGraphics();
  plotGraphics.drawImage(bufImage,-fromLeft,-fromTop,size().width,size().height,this);
  for (int i=0;i<numGraphs;i++) {                                       // Buffer it and draw the lines.
          plotGraphics.setColor(graphColor[i]);
          // Joins index n to n+1; y is flipped and shifted by yQuad, e.g. CurMin 0, CurY 4,
          // graphHeight 200 and yQuad 0 puts value 10 at y 160.
          for (int n=firstIndex;n<numParams[i]-1;n++) 
        plotGraphics.drawLine(Math.round((n*CurX)-Math.round(quadStart*CurX)),
             Math.round(graphHeight-(graph[i][n]-CurMin)*CurY+yQuad*graphHeight),
                  Math.round(((n+1)*CurX)-Math.round(quadStart*CurX)),
             Math.round(graphHeight-(graph[i][n+1]-CurMin)*CurY+yQuad*graphHeight));}
  plotGraphics.dispose();
  buffer.drawImage(plotImage,fromLeft,fromTop,graphWidth,graphHeight,this);   // Draw FrontScreen
  buffer.setColor (gridColor);                                          // To BackScreen.
  buffer.drawRect(fromLeft,fromTop,graphWidth,graphHeight);
// The zoom box shows the factor and "+", or "-" at 16, where the next plot click resets the zoom.
if (toolOn) {
  int pX = size().width - 1 - 42, pY=0;
  buffer.setColor (toolColor);
  buffer.fillRect(pX,pY,43,17);
  buffer.setColor (toolColor.darker());
  buffer.drawRect(pX,pY,43,17);
  buffer.drawLine(pX+21,pY,pX+21,pY+17);

  buffer.setFont(new Font("Arial",Font.PLAIN,10));
  buffer.setColor (toolColor.darker().darker());
  buffer.drawString("x"+CurZoom,pX+5-((CurZoom==16)?2:0),pY+13);
  buffer.setFont(new Font("Arial",Font.PLAIN,18));
  buffer.drawString((CurZoom==16)?"-":"+",pX+26+((CurZoom==16)?4:0),pY+15-((CurZoom==16)?1:0));}

  // The 29 star points are offsets from the top-right corner, mirrored from the right edge and
  // moved down 22 px, giving about x from width-57 to width-2 and y 22 to 53, the box mouseMove
  // and mouseDown test.
  if (!regd) {
  int starXPoly[] = {  0, 5, 5,12,15,20,28,31,38,43,49,49,54,50,55,49,49,42,38,32,31,26,20,17, 9, 9, 1, 6, 0};
  int starYPoly[] = { 13,13, 5, 8, 2, 7, 1, 8, 0, 8, 1, 9, 9,15,20,21,29,24,30,25,31,23,31,24,29,23,23,17,13};
    int objNum;
    for (objNum=0;objNum<starXPoly.length;objNum++) {
     starXPoly[objNum] = size().width-2-starXPoly[objNum];
     starYPoly[objNum] = starYPoly[objNum]+20+2;
  }
  buffer.setFont(new Font("Arial",Font.BOLD, 12));                        // Draw the star.
  buffer.setColor (Color.yellow);
  buffer.fillPolygon(starXPoly,starYPoly,starXPoly.length);
  buffer.setColor (Color.orange);
  buffer.drawPolygon(starXPoly,starYPoly,starXPoly.length);
  buffer.setColor (Color.black);
  buffer.drawString("Click",size().width - 43,38);
  buffer.drawString("Here!",size().width - 43,47);}}
  g.drawImage(bufImage,0,0,this);                                                       // DRAW SCREEN.
  // Once per applet instance, builds a request carrying the page's protocol, host and file,
  // URL-encoded, and the registration flag, and sends it; a malformed URL, unknown service or IO
  // failure is ignored.
  if (!onceThru) {                                                                      // Report the page once.
        onceThru = true;
        try { iURL = new URL("http://www.graphvendor.example/infcgi/jg_log.cgi?url="
                                                +URLEncoder.encode(thisDoc.getProtocol()+"://"+thisDoc.getHost()+thisDoc.getFile(),"UTF-8")+"&reg="+
                                                ((regd)?"Yes":"No"));
           try { iURL.openStream().close(); }                   // Opening the stream makes the
           catch (UnknownServiceException e) {                  // request; any failure is ignored.
           }
        } catch (MalformedURLException e) {
         } catch (IOException e) { }}}

/**
 * Calls paint without clearing first; paint fills the whole buffer itself, so nothing old shows
 * through.
 */
public void update(Graphics g) {
     paint(g);}}
