/*
 * Drives the JavaGraph2 applet the way a browser host would and checks what it draws and reports.
 * start merges GRAPHS with per-test overrides and answers every AppletStub and AppletContext call
 * from one proxy, recording status texts and opened documents in the instance lists. paint renders
 * into an off-screen 500x300 image, and find locates exact-colour pixels so positions can be
 * compared with the applet's own layout fields. The loopback HttpServer must be running, and set
 * as the JVM's HTTP proxy, before any applet paints, so each page report lands in reports.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.*;
import org.junit.*;

/**
 * Does the browser plug-in's part in a few lines: a stub and context from one proxy, the applet in
 * a displayable Frame at 500x300, then init, paint and the mouse calls as the plug-in made them.
 * The page report of each first paint goes to an HttpServer on 127.0.0.1 through the JVM's proxy.
 */
@SuppressWarnings("removal")
public class JavaGraph2Test {
    /**
     * Returned as the document base; the report expected in firstPaintReportsThePageOnce carries
     * it percent-encoded.
     */
    static final String PAGE = "file:///pages/graph.html";
    /**
     * Same RGB as graphColor1 and graphColor2, so find can compare pixels exactly.
     */
    static final Color RED = new Color(255, 0, 0), BLUE = new Color(0, 0, 255);
    /**
     * Name/value pairs read two at a time by start, so the length must stay even; each graph has
     * six values to match numParams and the six nValue labels.
     */
    static final String[] GRAPHS = {"numGraphs", "2",
        "graph1", "10,20,15,30,25,40", "numParams1", "6", "graphColor1", "255,0,0",
        "graph2", "5,15,25,20,35,50", "numParams2", "6", "graphColor2", "0,0,255",
        "nValue", "Jan,Feb,Mar,Apr,May,Jun", "grid", "on", "tool", "on", "key", "on",
        "label1", "Sales", "label2", "Costs"};
    /**
     * Synchronized because the server's handler threads add to it while the test thread clears and
     * reads it.
     */
    static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    static HttpServer logServer;
    /**
     * JUnit makes a new instance for each test, so these start empty every time; the proxy lambda
     * in start fills them.
     */
    final List<String> status = new ArrayList<>(), shown = new ArrayList<>();

    @BeforeClass public static void startLogServer() throws Exception {
        // Port 0 lets the system pick a free port, read back when setting http.proxyPort.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/", ex -> {
            reports.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // A length of -1 sends the 200 with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();});
        logServer.start();
        // With the proxy set, the applet's HTTP request goes here whatever its host, and the
        // request URI is the full absolute URL, as the expected report string shows.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(logServer.getAddress().getPort()));
    }

    @AfterClass public static void stopLogServer() { logServer.stop(0); }

    /** The example graphs' PARAMs, changed by name/value pairs; a null value leaves the PARAM out. */
    JavaGraph2 start(String... changes) throws Exception {
        // Defaults first, then overrides; a null override is stored as a null value, so
        // getParameter answers null just as for a missing PARAM.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < GRAPHS.length; i += 2) params.put(GRAPHS[i], GRAPHS[i + 1]);
        for (int i = 0; i < changes.length; i += 2) params.put(changes[i], changes[i + 1]);
        URL page = new URL(PAGE);
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                // Only these five methods are answered; any other call throws, so a test fails if
                // the applet asks the host for anything more.
                switch (method.getName()) {
                    case "getParameter": return params.get(args[0]);
                    case "getDocumentBase": return page;
                    // The proxy implements both interfaces, so it serves as its own context.
                    case "getAppletContext": return proxy;
                    case "showStatus": status.add((String) args[0]); return null;
                    case "showDocument": shown.add(args[0] + " " + args[1]); return null;
                    default: throw new UnsupportedOperationException(method.getName());}});
        JavaGraph2 applet = new JavaGraph2();
        applet.setStub((AppletStub) host);
        Frame frame = new Frame();
        frame.setLayout(null);
        frame.add(applet);
        applet.setBounds(0, 0, 500, 300);
        // Gives the frame and applet a native peer without showing them, since
        // Component.createImage returns null without one.
        frame.addNotify();
        applet.init();
        return applet;
    }

    static BufferedImage paint(JavaGraph2 applet) {
        BufferedImage screen = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        // Calls paint directly, bypassing repaint; TYPE_INT_RGB pixels come back with full alpha,
        // matching Color.getRGB.
        applet.paint(screen.getGraphics());
        return screen;
    }

    /** Bounds {left, top, right, bottom} of the pixels of colour c in the rectangle, or null. */
    static int[] find(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
        // The end bounds are exclusive and clamped to the image; for example x0=8, x1=13 checks
        // columns 8 to 12.
        int[] box = null;
        for (int x = Math.max(x0, 0); x < Math.min(x1, img.getWidth()); x++)
            for (int y = Math.max(y0, 0); y < Math.min(y1, img.getHeight()); y++)
                if (img.getRGB(x, y) == c.getRGB()) {
                    if (box == null) box = new int[] {x, y, x, y};
                    box[0] = Math.min(box[0], x); box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x); box[3] = Math.max(box[3], y);}
        return box;
    }

    @Test public void drawsEachGraphWhereItsDataPutsItAndInTheKey() throws Exception {
        JavaGraph2 a = start();
        assertFalse(a.error);
        BufferedImage img = paint(a);
        int[][] data = {{10, 20, 15, 30, 25, 40}, {5, 15, 25, 20, 35, 50}};
        Color[] colors = {RED, BLUE};
        for (int g = 0; g < 2; g++) {
            // The last point lies under the zoom box, so the first five are checked.
            for (int n = 0; n < 5; n++) {
                // Expected pixel of point n: x steps xInterpol per index; y is measured up from
                // the plot's bottom by the value above minGraph. The 5x5 window below absorbs
                // rounding and line width.
                int x = a.fromLeft + Math.round(n * a.xInterpol);
                int y = a.fromTop + Math.round(a.graphHeight - (data[g][n] - a.minGraph) * a.yInterpol);
                assertNotNull("graph " + (g + 1) + " point " + n, find(img, colors[g], x - 2, y - 2, x + 3, y + 3));}
            // The key is looked for only in the strip right of the plot, fromRight pixels wide.
            assertNotNull("key " + (g + 1), find(img, colors[g], 500 - a.fromRight, 0, 500, 300));}
    }

    @Test public void verticalLabelsAreDrawnTurned() throws Exception {
        JavaGraph2 a = start("horiJustify", "vertical");
        BufferedImage img = paint(a);
        int h = a.fm.getAscent() + a.fm.getDescent();
        // Searches below the plot, from 3 pixels under its bottom edge, one text height either
        // side of its left edge, where the first label sits.
        int[] box = find(img, Color.BLACK, a.fromLeft - h, 300 - a.fromBottom + 3, a.fromLeft + h, 300);
        assertNotNull(box);
        assertTrue("taller than wide", box[3] - box[1] > box[2] - box[0]);
    }

    /**
     * graph2 goes while numGraphs stays 2, and nValue goes too; init flags error, and paint then
     * draws neither colour anywhere.
     */
    @Test public void missingParamsDrawNoGraph() throws Exception {
        JavaGraph2 a = start("graph2", null, "numParams2", null, "nValue", null);
        assertTrue(a.error);
        BufferedImage img = paint(a);
        assertNull(find(img, RED, 0, 0, 500, 300));
        assertNull(find(img, BLUE, 0, 0, 500, 300));
    }

    @Test public void infoModeDrawsNoGraph() throws Exception {
        assertTrue(start("info", "on").error);
    }

    @Test public void unregisteredShowsBadgeAndBadRegCodeStops() throws Exception {
        // Without regCode, yellow must appear in the badge area, columns 444 to 497 and rows 22 to
        // 52.
        assertNotNull(find(paint(start()), Color.YELLOW, 444, 22, 498, 53));
        JavaGraph2 a = start("regCode", "ABCD");
        assertTrue(a.error);
        assertFalse(a.regd);
    }

    @Test public void clicksZoomIntoTheClickedQuarterAndResetAfterSixteen() throws Exception {
        JavaGraph2 a = start();
        // Just inside the plot's top-right corner, hence quarter 1 on both axes.
        int x = 500 - a.fromRight - 5, y = a.fromTop + 5;
        // On the event thread, beside the paints that the applet's own repaint brings.
        EventQueue.invokeAndWait(() -> {
            paint(a);
            a.mouseDown(null, x, y);
            paint(a);
            paint(a);                          // an expose repaints; the window stays
            assertEquals(2, a.CurZoom);
            assertEquals(1, a.xQuad);
            assertEquals(1, a.yQuad);
            assertEquals(2, a.firstIndex);     // floor(1/2 * (6-1))
            a.mouseDown(null, x, y);
            paint(a);                          // x4: the window starts at index 3.75
            // A quarter of the way along the zoomed window, which starts at 3.75, lands on index
            // 4, labelled May.
            a.mouseMove(null, a.fromLeft + Math.round(0.25f * a.CurX), y);
            assertTrue(status.get(0), status.get(0).startsWith("Point (May,"));
            // Zoom went 2 then 4; these three clicks take it to 8, 16, then back to 1.
            for (int i = 0; i < 3; i++) {a.mouseDown(null, x, y); paint(a);}
            assertEquals(1, a.CurZoom);
            assertEquals(0, a.xQuad);
            assertEquals(0, a.yQuad);});
    }

    @Test public void statusTellsThePointTheBadgeOrTheVersion() throws Exception {
        JavaGraph2 a = start();
        paint(a);
        // At index 2 (Mar) but on the plot's top edge, so the status gives the scale's top, 50
        // here, rather than either data value (15 or 25).
        a.mouseMove(null, a.fromLeft + Math.round(2 * a.xInterpol), a.fromTop);
        a.mouseMove(null, 480, 30);
        a.mouseMove(null, 2, 2);
        assertEquals(3, status.size());
        assertTrue(status.get(0), status.get(0).startsWith("Point (Mar,"));
        // Greedy ".*," drops everything up to the last comma and the ")" is removed, so an ending
        // ",50.0)" leaves "50.0".
        assertEquals(50, Float.parseFloat(status.get(0).replaceAll(".*,|\\)", "")), 0.01);
        assertEquals("Download JavaGraph! for FREE.", status.get(1));
        assertEquals("JavaGraph! v2.02 - (c) 1998, J. Doe", status.get(2));
    }

    @Test public void badgeClickOpensTheHomePage() throws Exception {
        // The badge click opens a document in a new window; the proxy records it as URL and
        // target.
        start().mouseDown(null, 480, 30);
        assertEquals(List.of("http://www.graphvendor.example/jg_index.html _blank"), shown);
    }

    @Test public void firstPaintReportsThePageOnce() throws Exception {
        JavaGraph2 a = start();
        // reports is static, so requests left by earlier tests are dropped first.
        reports.clear();
        paint(a);
        // The second paint must add no further request.
        paint(a);
        // reg=No because no regCode PARAM is given.
        assertEquals(List.of("GET http://www.graphvendor.example/infcgi/jg_log.cgi?url=file%3A%2F%2F%2Fpages%2Fgraph.html&reg=No"), reports);
    }

    @Test public void parseDataSplitsOnCommas() throws Exception {
        // parseData needs no stub, so a bare instance is used without init.
        JavaGraph2 a = new JavaGraph2();
        assertArrayEquals(new int[] {10, 20, 30}, a.parseData("10,20,30", new int[3]));
        assertEquals(2.5f, a.parseData("2.5", new float[1])[0], 0f);
        // The array argument fixes the element type; an empty field stays "" for strings.
        assertArrayEquals(new String[] {"a", "", "b"}, a.parseData("a,,b", new String[3]));
        // A trailing comma gives an empty field, which fails as an int.
        assertThrows(NumberFormatException.class, () -> a.parseData("10,", new int[2]));
    }
}
