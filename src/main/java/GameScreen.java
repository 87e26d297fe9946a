/*
 * Base class for a full-screen game canvas that runs a fixed-rate loop and offers shared static
 * helpers for input, resource loading and drawing. A subclass supplies init() and update(). run()
 * calls init() once and then, every frame, turns key events into pressed and released masks, calls
 * update(), paints, advances frameCount and sleeps. keyPressed and keyReleased arrive on the event
 * thread and set bits in the static keyState. Screen and viewport sizes are static and shared, and
 * TileMap.updateViewport narrows and centres the viewport for maps smaller than the screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Game Screen */
public abstract class GameScreen extends FullCanvas implements Runnable {
    //Screen width and height
    public static int screenWidth;
    public static int screenHeight;
    
    //Offset of viewport
    public static int offsetX;
    /**
     * Non-zero only when a map is narrower or shorter than the screen, so its view is centred.
     */
    public static int offsetY;
    
    //Width and height of viewport
    public static int viewWidth;
    public static int viewHeight;
        
    //Default font
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Measured once when the class loads and used by drawFooter to place text on the bottom row.
     */
    public static int fontHeight = font.getHeight();
    
    //Key bits that isHeld and isPressed test
    public static final int KEY_UP = 0x0004;
    public static final int KEY_LEFT = 0x0010;
    public static final int KEY_FIRE = 0x0020;
    public static final int KEY_RIGHT = 0x0040;
    public static final int KEY_DOWN = 0x0100;
    public static final int KEY_SOFT_LEFT = 0x0400;
    public static final int KEY_SOFT_RIGHT = 0x0800;
    
    //Key states
    private static int keyState;
    private static int prevKeyState;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int pendingReleased;
    /**
     * The frameCount value when the last recognised key went down; keyReleased compares against
     * it.
     */
    private static int lastKeyFrame;
    
    //Game frame
    public static int frameCount;
    
    //Background color for outlined strings
    public static int outlineColor = 0xFFFFFF;
    
    //Game screen constructor
    public GameScreen() {
    	// The fields are static, so the most recently constructed screen sets the sizes for all
    	// code. The viewport starts as the whole screen.
    	screenWidth = getWidth();
    	screenHeight = getHeight();
    	offsetX = 0;
    	offsetY = 0;
    	viewWidth = screenWidth;
    	viewHeight = screenHeight;
    }
    
    //Initialize function
    public abstract void init();
    
    //Per-frame logic
    public abstract void update();

    //Main game loop
    public void run() {
    	long startTime = 0;
    	init();
        while(true){
        	startTime = System.currentTimeMillis();
        	
        	//Apply key presses
        	synchronized (this) {
        		// Runs under the same lock as the key handlers, so the masks, prevKeyState and
        		// pendingReleased change together. A key that went down and up within one frame is
        		// in pendingReleased, so it shows as both pressed and released for this frame.
        		pressedKeys = (keyState & ~prevKeyState);
        		pressedKeys |= pendingReleased;
        		releasedKeys = (prevKeyState & ~keyState);
        		releasedKeys |= pendingReleased;
        		prevKeyState = keyState;
        		pendingReleased = 0;
        	}
        	
            update();
            
            //Repaint
            repaint();
            // Blocks until the paint finishes, so update() never runs during a paint and the frame
            // time below includes drawing.
            serviceRepaints();
            frameCount++;
            
            //Delay
            startTime = 50 - (System.currentTimeMillis() - startTime);
            if (startTime<1) {
            	startTime = 1;
            }
            try {
				Thread.sleep(startTime);
			} catch (InterruptedException e) {
			}
        }
    }
    
    //Detect key presses
    public synchronized void keyPressed(int key) {
    	boolean validKey = true;
    	switch(key) {
    	case -1:	//UP
    		keyState |= KEY_UP;
    		break;
    	case -3:	//LEFT
    		keyState |= KEY_LEFT;
    		break;
    	case -4:	//RIGHT
    		keyState |= KEY_RIGHT;
    		break;
    	case -2:	//DOWN
    		keyState |= KEY_DOWN;
    		break;
    	case -6:	//LEFT SOFTKEY
    		keyState |= KEY_SOFT_LEFT;
    		break;
    	case -7:	//RIGHT SOFTKEY
    		keyState |= KEY_SOFT_RIGHT;
    		break;
    	case KEY_NUM0:
    	case KEY_NUM1:
    	case KEY_NUM2:
    	case KEY_NUM3:
    	case KEY_NUM4:
    	case KEY_NUM5:
    	case KEY_NUM6:
    	case KEY_NUM7:
    	case KEY_NUM8:
    	case KEY_NUM9:
    		// Digits use bits 0 to 9, so some share bits with the direction constants. For
    		// example, KEY_NUM5 sets 0x0020 (KEY_FIRE), KEY_NUM2 sets KEY_UP and KEY_NUM8 sets
    		// KEY_DOWN.
    		keyState |= (1 << (key-KEY_NUM0));
    		break;
    	case KEY_POUND:
    		keyState |= 0x2000; 
    		break;
    	case KEY_STAR:
    		keyState |= 0x1000;
    		break;
    	default: 
    		validKey = false;
    	}
    	if (validKey) {
    		// Unrecognised keys leave lastKeyFrame alone, so they never trigger the same-frame
    		// release handling.
    		lastKeyFrame = frameCount;
    	}
    }

    //Detect key releases
    public synchronized void keyReleased(int key) {
    	boolean validKey = true;
    	// Kept so the bit this release actually cleared can be isolated. It is zero if the key was
    	// not down.
    	int old = keyState;
    	switch(key) {
    	case -1:	//UP
    		keyState &= ~KEY_UP;
    		break;
    	case -3:	//LEFT
    		keyState &= ~KEY_LEFT;
    		break;
    	case -4:	//RIGHT
    		keyState &= ~KEY_RIGHT;
    		break;
    	case -2:	//DOWN
    		keyState &= ~KEY_DOWN;
    		break;
    	case -6:	//LEFT SOFTKEY
    		keyState &= ~KEY_SOFT_LEFT;
    		break;
    	case -7:	//RIGHT SOFTKEY
    		keyState &= ~KEY_SOFT_RIGHT;
    		break;
    	case KEY_NUM0:
    	case KEY_NUM1:
    	case KEY_NUM2:
    	case KEY_NUM3:
    	case KEY_NUM4:
    	case KEY_NUM5:
    	case KEY_NUM6:
    	case KEY_NUM7:
    	case KEY_NUM8:
    	case KEY_NUM9:
    		keyState &= ~(1 << (key-KEY_NUM0));
    		break;
    	case KEY_POUND:
    		keyState &= ~0x2000; 
    		break;
    	case KEY_STAR:
    		keyState &= ~0x1000;
    		break;
    	default: 
    		validKey = false;
    	}
    	// A release in the same frame as its press would be cleared before run() samples it. The
    	// released key is queued for the next frame instead.
    	if (validKey && lastKeyFrame==frameCount) {
    		pendingReleased |= old & ~keyState;
    	}
    }
    
    //Check key is held
    public static boolean isHeld(int code) {
    	// Reads the live state, which the event thread can change during update().
    	return (keyState & code) != 0;
    }
    
    public static boolean isPressed(int code){
    	// True only in the one frame after run() sampled the press.
    	return (pressedKeys & code) != 0;
    }
    
    //Find and read from index in resource file
	public static byte[] readResource(String resFile, String fileName) {
		byte readBytes[] = null;
		int count = 0;
		String name[] = null;
		int offset[] = null;
		int size[] = null;
		try {		
			InputStream fis = resFile.getClass().getResourceAsStream(resFile);
			DataInputStream dis = new DataInputStream(fis);
			// Index layout: one signed byte for the entry count, then for each entry a
			// length-prefixed name and two unsigned shorts for offset and size. Offsets count from
			// the start of the resource, and offset and size are each at most 65535.
			count = dis.readByte();
			name = new String[count];
			offset = new int[count];
			size = new int[count];
			int nameLength = 0;
			byte nameBytes[] = null;
			for (int i = 0; i < count; i ++) {
				nameLength = dis.readByte();
				nameBytes = new byte[nameLength];
				dis.readFully(nameBytes);
				name[i] = new String(nameBytes);
				offset[i] = dis.readUnsignedShort();
				size[i] = dis.readUnsignedShort();
			}		
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < count; i ++) {
			if (fileName.equals(name[i])) 		{
				try {
					// A fresh stream is opened so skipBytes measures from the start of the
					// resource.
					DataInputStream dis = new DataInputStream(resFile.getClass().getResourceAsStream(resFile));
					readBytes = new byte[size[i]];
					dis.skipBytes(offset[i]);
					dis.readFully(readBytes);
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// Null when no entry matches fileName.
		return readBytes;
	}
	
	//Load image from file
	public static Image loadImage(String file) {
		try {
			return Image.createImage(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//Split image into sprite sheet
	public void splitImage(String file, Image[] dest, int col, int row, int width, int height){
		Graphics tempG = null;
		Image sheet = null;
		sheet = loadImage(file);
		for(int j=0; j<row; j++){
			for(int i=0; i<col; i++){
				// dest needs col*row slots, filled row by row. For example, col 4 puts tile (i=1,
				// j=2) at index 9.
				dest[j*col+i] = Image.createImage(width, height);
				tempG = dest[j*col+i].getGraphics();
				// The sheet is shifted negatively so only the wanted cell lands in the new image.
				tempG.drawImage(sheet, -i*width, -j*height, Graphics.LEFT|Graphics.TOP);
			}
		}
		tempG = null;
		sheet = null;
	}
	
	//Draw a clipped image from a sheet
	public static void drawImageClipped(Graphics g, int x, int y, Image img, int clipX, int clipY, int clipWidth, int clipHeight) {
		g.setClip(x, y, clipWidth, clipHeight);
		g.drawImage(img, x-clipX, y-clipY, Graphics.LEFT|Graphics.TOP);
		// Resets to the full screen, not to any clip set before the call.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	//Draw a frame from a horizontal clipped image, frames MUST begin with 0
	public static void drawImageFrame(Graphics g, Image img, int frameNum, int x, int y, int clipWidth, int clipHeight) {
		g.setClip(x, y, clipWidth, clipHeight);
		// Frames sit side by side from x=0. For example, frame 2 with clipWidth 16 draws the strip
		// at x-32.
		g.drawImage(img, x-clipWidth*frameNum, y, Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	//Fill rectangle with custom color
	public static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
		// Opaque colours use the plain setColor. Partly transparent ones go through the Nokia ARGB
		// call. Alpha 0 changes no colour, so the fill uses whatever colour was set last.
		if ((color & 0xFF000000) == 0xFF000000) {
			g.setColor(color);
		} else if ((color & 0xFF000000) != 0) {
			DirectUtils.getDirectGraphics(g).setARGBColor(color);
		}
		g.fillRect(x, y, width, height);
	}
    
	//Draw rectangle outline with custom color
	public static void drawRectOutline(Graphics g, int x, int y, int width, int height, int color) {
		// The four strips do not overlap at the corners, so a translucent colour is blended only
		// once per pixel.
		fillRectColor(g, x, y, width-1, 1, color);
		fillRectColor(g, x+width-1, y, 1, height-1, color);
		fillRectColor(g, x+1, y+height-1, width-1, 1, color);
		fillRectColor(g, x+0, y+1, 1, height-1, color);
	}
	
	//Draw triangle with custom color
	public static void fillTriangle(Graphics g, int x, int y, int width, int height, int color, int direction) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (direction == 0) { //Up
			// Direction 0 puts the apex at the top centre, and 1 puts it at the bottom. Other
			// values draw nothing.
			dg.fillTriangle(x, y+height, x+width/2, y, x+width, y+height, color);
		} else if (direction == 1) { //Down
			dg.fillTriangle(x, y, x+width, y, x+width/2, y+height, color);
		}
	}
	
	//Draw a filled rectangle surrounded by nested outlines, one per extra color
	public static void drawNestedRects(Graphics g, int x, int y, int width, int height, int[] color) {
		int offset = color.length-1;
		// color[0] fills the middle and each later colour is one ring further out. Example: three
		// colours and width 20 give a fill 16 wide at x+2, color[1] 18 wide at x+1, and color[2]
		// 20 wide at x.
		fillRectColor(g, x+offset, y+offset, width-offset*2, height-offset*2, color[0]);
		for (int i=1; i<color.length; i++) {
			drawRectOutline(g, x+offset-i, y+offset-i, width-offset*2+i*2, height-offset*2+i*2, color[i]);
		}
	}
	
	//String length
	public static final int stringWidth(String str)
    {
        if(str == null)
            return 0;
        
        // Returns one less than the font's width, and 0 for null.
        return font.stringWidth(str) - 1;
    }
    
    //Draw a string with 1px BG
	public static void drawOutlinedString(Graphics g, String str, int x, int y, 
    										int color, int bgType, int anchor)
    {
        if(str == null) {
            return;
		}
		// Restored at the end, so callers keep their current colour.
		int keep = g.getColor();
        
        switch(bgType)
        {
        // Type 1 draws a single copy offset by (+1,+1). Type 2 draws nine copies covering offsets
        // -1 to +1 in both directions. Any other value draws no background.
        case 1:
            g.setColor(outlineColor);
            g.drawString(str, x + 1, y + 1, anchor);
            break;
        case 2:
            g.setColor(outlineColor);
            for(int i = 2; i >= 0; i--)
                for(int j = 2; j >= 0; j--)
                    g.drawString(str, x - 1 + j, y - 1 + i, anchor);
            break; 
        default: break;    
        }
        
        g.setColor(color);
        g.drawString(str, x, y, anchor);
        g.setColor(keep);
    }
    
    //Font footer
    public static void drawFooter(Graphics g, String left, String right,
                                                        int color, int bg) {
        drawOutlinedString(g, left, 0, screenHeight - fontHeight, 
            				color, bg, Graphics.LEFT|Graphics.TOP);
        // Right-aligned by subtracting stringWidth from the screen width.
        drawOutlinedString(g, right, screenWidth - 
			stringWidth(right), 
			screenHeight - fontHeight, color, 
						bg, Graphics.LEFT|Graphics.TOP);
    }
}
