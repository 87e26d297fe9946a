import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/*Player Direction:
	0b -> North
	1b -> South
	2b -> West
	3b -> East
*/
public class TileMap {
	public static final String labels[] = {
		"风云剑派",
		"天幕峰",
		"青松岭",
		"青松岭",
		"青松岭",
		"青松岭",
		"安平镇",
		"九仙楼",
		"仙客隆",
		"安平当",
		"西郊",
		"西郊",
		"雪风谷",
		"万蛇谷",
		"饮马寨",
		"雪风谷",
		"山洞",
		"一线天",
		"大雪山",
		"东郊",
		"东郊",
		"归云山庄",
		"议事厅",
		"秘道",
		"秘道",
		"密室",
	};
	public byte mapId;
	//Actual map dimensions
	public byte columns;
	public byte rows;
	//Layer 0
	public byte tiles[][];
	//Layer 1
	public byte collision[][];
	//Viewport scroll position
	public int scrollX;
	public int scrollY;
	//Monsters and NPCs
	public Monster[] sprites;
	public int reserved;
	
	//Create a map from the named entry of the data file
	public TileMap(String file) {
		load(file);
	}
	
	/**
	 * Data layout is map id, columns and rows as signed bytes, then layer 0 and then layer 1,
	 * each stored column by column with rows inner. Signed bytes limit a map to 127 tiles per
	 * side. On a missing or short entry the exception is only printed and the viewport is still
	 * recalculated.
	 */
	public void load(String file) {
        DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(GameScreen.readResource("/data", file)));
			//Read metadata
			mapId = dis.readByte();
			columns = dis.readByte();
			rows = dis.readByte();
			tiles = new byte[columns][rows];
			collision = new byte[columns][rows];
			//Read layer 0
			for (int i=0; i<columns; i++) {
				for (int j=0; j<rows; j++) {
					tiles[i][j] = dis.readByte();
				}
			}
			//Read layer 1
			for (int i=0; i<columns; i++) {
				for (int j=0; j<rows; j++) {
					collision[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateViewport();
	}
	
	//Check screen sizes and offset viewport if necessary
	private void updateViewport() {
		//Screen width > Map width -> Remove scrolling
		if (GameScreen.screenWidth > columns*16) {
			GameScreen.viewWidth = columns*16;
			GameScreen.offsetX = (GameScreen.screenWidth-GameScreen.viewWidth)/2;
		} else {
			GameScreen.viewWidth = GameScreen.screenWidth;
			GameScreen.offsetX = 0;
		}
		//Screen height > Map height -> Remove scrolling
		if (GameScreen.screenHeight > rows*16) {
			GameScreen.viewHeight = rows*16;
			GameScreen.offsetY = (GameScreen.screenHeight-GameScreen.viewHeight)/2;
		} else {
			GameScreen.viewHeight = GameScreen.screenHeight;
			GameScreen.offsetY = 0;
		}
	}
	
	//Draw layer 0
	public void drawTiles(Graphics g) {
		//If tiles are not loaded
		if (GameState.tileImages == null) {
			return;
		}
		//Calculate starting position of tiles
		int startX = scrollX/16;
		// Two extra tiles cover partly visible tiles at both edges. The count is then cut so
		// indices never pass the map edge.
		int totalX = GameScreen.viewWidth/16+2;
		while (startX+totalX > columns) {
			totalX--;
		}
		int startY = scrollY/16;
		int totalY = GameScreen.viewHeight/16+2;
		while (startY+totalY > rows) {
			totalY--;
		}
		//Draw 2D-array of tiles adjusted for scrolling
		for (int i=startX; i < startX+totalX; i++) {
			for (int j=startY; j < startY+totalY; j++) {
				int val = tiles[i][j];
				// Tile value 100 is never drawn.
				if (val != 100) {
				g.drawImage(GameState.tileImages[val], i*16-scrollX, j*16-scrollY, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}
	
	
	//Adjust camera to player without crossing boundaries
	public int[] clampCamera(int posx, int posy) {
		//Hold camera variables in temp variables
		int tempX, tempY;
		//X: Damp to stop crossing left boundary
		if (posx <= (GameScreen.viewWidth>>1)) {
			tempX = 0;
		//X: Damp to stop crossing right boundary
		} else if (posx >= columns*16-(GameScreen.viewWidth>>1)) {
			tempX = columns*16-(GameScreen.viewWidth);
		//X: Adjust coordinates to view sprite in the middle
		}	else tempX = posx-(GameScreen.viewWidth>>1);
		//Y: Damp to stop crossing top boundary
		if (posy <= (GameScreen.viewHeight>>1)) {
			tempY = 0;
		//Y: Damp to stop crossing bottom boundary
		} else if (posy >= rows*16-(GameScreen.viewHeight>>1)) {
			tempY = rows*16-GameScreen.viewHeight;
		//Y: Adjust coordinates to view sprite in the middle
		}	else tempY = (posy-(GameScreen.viewHeight>>1));
		int[] ret = new int[2];
		// Returns the scroll position for posx, posy without changing scrollX or scrollY. With
		// viewWidth 176 and 30 columns (480 pixels), posx 100 gives 0, 200 gives 112 and 400 gives
		// 304, before offsetX is added.
		ret[0] = tempX+GameScreen.offsetX;
		ret[1] = tempY+GameScreen.offsetY;
		return ret;
	}
	
	public void centerOn(Monster sprite) {
		int tempScrollX = scrollX, tempScrollY = scrollY;
		//Hold camera variables in temp variables
		int tempX, tempY;
		//X: Damp to stop crossing left boundary
		if (sprite.posX <= (GameScreen.viewWidth>>1)) {
			tempX = 0;
		//X: Damp to stop crossing right boundary
		} else if (sprite.posX >= columns*16-(GameScreen.viewWidth>>1)) {
			tempX = columns*16-(GameScreen.viewWidth);
		//X: Adjust coordinates to view sprite in the middle
		}	else tempX = sprite.posX-(GameScreen.viewWidth>>1);
		//Y: Damp to stop crossing top boundary
		if (sprite.posY <= (GameScreen.viewHeight>>1)) {
			tempY = 0;
		//Y: Damp to stop crossing bottom boundary
		} else if (sprite.posY >= rows*16-(GameScreen.viewHeight>>1)) {
			tempY = rows*16-GameScreen.viewHeight;
		//Y: Adjust coordinates to view sprite in the middle
		}	else tempY = (sprite.posY-(GameScreen.viewHeight>>1));
		// Same clamping as clampCamera, but stored in scrollX and scrollY.
		scrollX = tempX+GameScreen.offsetX;
		scrollY = tempY+GameScreen.offsetY;
	}
	
	public void addSprite(int index, int newTileX, int newTileY, int spriteID, String name) {
		// sprites must already be allocated with a slot at index. An existing sprite in that slot
		// is replaced.
		sprites[index] = new Monster();
		sprites[index].setTilePosition(this, newTileX, newTileY);
		sprites[index].setSpriteId(spriteID);
		sprites[index].name = name;
	}
	
	public void removeSprite(int index) {
		sprites[index] = null;
		// Later sprites shift down one slot and keep their order. Removing the only sprite leaves
		// an empty array, not null.
		Monster[] newSprites = new Monster[sprites.length-1];
		int counter = 0;
		for (int i=0; i<sprites.length; i++) {
			if (sprites[i] != null) {
				newSprites[counter] = sprites[i];
				counter++;
			}
		}
		sprites = newSprites;
		System.gc();
	}
		
	//Draw layer 1
	public void drawSprites(Graphics g, Monster converser) {
		if (sprites == null) {
			// With no map sprites, converser must not be null.
			converser.draw(g, this);
		} else {
			//Get array size
			int counter = sprites.length+1;
			if (converser == null) {
				counter--;
			}
			//Copy sprites into another array
			Monster[] tempSprites = new Monster[counter];
			if (converser != null) {
				int i;
				for (i=0; i<counter-1; i++) {
					tempSprites[i] = sprites[i];
				}
				tempSprites[i] = converser;
			} else {
				for (int i=0; i<counter; i++) {
					tempSprites[i] = sprites[i];
				}
			}
			//Sort elements
			for (int i = 0; i < counter-1; i++) {
				for (int j = 0; j < counter-1-i; j++) {
					if (tempSprites[j].posY > tempSprites[j+1].posY) {
						Monster temp = tempSprites[j+1];
						tempSprites[j+1] = tempSprites[j];
						tempSprites[j] = temp;
					}
				}
			}
			//Draw sprites
			for (int i=0; i<counter; i++) {
				tempSprites[i].draw(g, this);
			}
			tempSprites = null;
		}
	}
	
	//Find monster
	public Monster findNeighbor(Monster src) {
		if (sprites == null) {
			return null;
		}
		for (int i=0; i<sprites.length; i++) {
			// Returns the first sprite in array order that src faces. For North, the sprite must
			// be within half its width horizontally and 1 to bodyHeight+16 pixels above src; the
			// other directions mirror this. Direction values outside 0 to 3 match nothing.
			switch(src.direction) {
			case 0x00: //North
				if (Math.abs(sprites[i].posX-src.posX) <= (sprites[i].width>>1) &&
					(src.posY-sprites[i].posY)
					<=sprites[i].bodyHeight+16 && (src.posY-sprites[i].posY)>0
				) {
					return sprites[i];
				}
				break;
			case 0x01: //South
				if (Math.abs(sprites[i].posX-src.posX) <= (sprites[i].width>>1) &&
					(sprites[i].posY-src.posY)
					<=sprites[i].bodyHeight+16 && (sprites[i].posY-src.posY)>0
				) {
					return sprites[i];
				}
				break;
			case 0x02: //West
				if (Math.abs(sprites[i].posY-src.posY) <= (sprites[i].bodyHeight>>1) &&
					(src.posX-sprites[i].posX)
					<=sprites[i].width+16 && (src.posX-sprites[i].posX)>0
				) {
					return sprites[i];
				}
				break;
			case 0x03: //East
				if (Math.abs(sprites[i].posY-src.posY) <= (sprites[i].bodyHeight>>1) &&
					(sprites[i].posX-src.posX)
					<=sprites[i].width+16 && (sprites[i].posX-src.posX)>0
				) {
					return sprites[i];
				}
				break;
			}
		}
		// Reached only when no sprite is in range.
		return null;
	}
}
