/*
 * The example host, standing in for the browser's Java plug-in that hosted JavaGraph2: it reads the
 * page's applet width and height and its <param> tags, hands the applet its AppletStub and
 * AppletContext, and shows it in a Frame at the page's size. showStatus and showDocument print to
 * standard output in place of a status bar and a browser window.
 * Start: java -cp target/classes examples/AppletHost.java examples/JavaGraph2.html
 */
import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    URL page;

    public static void main(String[] args) throws Exception {
        Path html = Path.of(args[0]).toAbsolutePath();
        String text = Files.readString(html);
        AppletHost host = new AppletHost();
        host.page = html.toUri().toURL();
        Matcher m = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(text);
        while (m.find()) host.params.put(m.group(1), m.group(2));

        Applet applet = new JavaGraph2();
        applet.setStub(host);
        Frame frame = new Frame("JavaGraph2");
        frame.setLayout(null);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        frame.addNotify();                        // init's createImage needs a peer
        Insets in = frame.getInsets();
        int width = attribute(text, "width"), height = attribute(text, "height");
        applet.setBounds(in.left, in.top, width, height);
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    static int attribute(String text, String name) {
        Matcher m = Pattern.compile("<applet[^>]*\\s" + name + "=\"(\\d+)\"", Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    public String getParameter(String name) { return params.get(name); }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    public AppletContext getAppletContext() { return this; }
    public boolean isActive() { return true; }
    public void appletResize(int width, int height) { }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void setStream(String key, java.io.InputStream stream) { }
    public java.io.InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
