/*
 * Keeps a fixed number of rectangles from one image and draws any of them by frame index, using
 * its MIDP transform. Frames are numbered in the order they are added, so the sequence of
 * splitFrames, addRegion and addAnimation calls decides the numbers that callers pass to paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Frames cut from one image */
public class Sprite {
    private Image image;
    //Per frame: x, y, width, height and MIDP transform of its region
    private int[][] regions;
    private int regionCount;

    public Sprite(Image image, int capacity) {
        this.image = image;
        // capacity is the most frames this sprite can ever hold. Adding one more fails with an
        // array index error.
        regions = new int[capacity][];
    }

    public void addRegion(int x, int y, int width, int height, int transform) {
        regions[regionCount] = new int[] {x, y, width, height, transform};
        regionCount++;
    }

    //Cut count frames side by side from 0,0
    public void splitFrames(int width, int height, int count) {
        for (int i = 0; i < count; i++) {
            addRegion(i * width, 0, width, height, 0);
        }
    }

    //Add a frame showing an earlier frame's region with a transform
    public void addAnimation(int frame, int transform) {
        // frame must already exist. The new frame reuses that frame's rectangle with a different
        // transform, such as a mirrored copy.
        int[] region = regions[frame];
        addRegion(region[0], region[1], region[2], region[3], transform);
    }

    public void paint(Graphics g, int frame, int x, int y) {
        int[] region = regions[frame];
        // x and y give the top-left corner of the drawn frame.
        g.drawRegion(image, region[0], region[1], region[2], region[3], region[4], x, y, Graphics.LEFT | Graphics.TOP);
    }
}
