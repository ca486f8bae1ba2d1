/*
 * Loads a sprite atlas from "<path>.png" and its "<path>.sprites" text. load first counts the
 * "<spr" entries to size the array, then walks them in order with plain string searches, reading
 * each entry's attributes and cutting a region from the one shared image, so every returned
 * SpriteSheet holds that region plus its fx, fy, fw, fh trim values.
 */
package com.taltavik.engine;

import com.taltavik.gameobject.GameContext;

public class SpriteSheet {
	public Sprite sprite;
	public int trimX, trimY, trimWidth, trimHeight;
	
	public static SpriteSheet[] load(String filePath, GameContext context){
		int posStartSearch;
	    int index;
	    int posLbracket;

	    SpriteSheet[] spriteSheet;

	    // A trailing slash is dropped, so "chars/" reads "chars.png" and "chars.sprites".
	    if( filePath.endsWith( "/" ) )
        {
            filePath = filePath.substring( 0, filePath.length() - 1 );
        }
	    
	    final String sprites = TextFileLoader.readText(filePath + ".sprites");
	    // INITIALISING
	    posStartSearch = 0;
	    index = 0;
	    int nsprites;
	    // Counting hops from one "<spr" match to the next; the loop body is empty and only
	    // nsprites matters.
	    for (nsprites = 0; (index = sprites.indexOf("<spr", index + 1)) != -1; nsprites++) {};
	    spriteSheet = new SpriteSheet[nsprites];

	    Sprite spriteTexture = new Sprite(filePath + ".png", context.loader);
	    int x, y, sw, sh;
	    // LOADING SPRITES
	    for (int i = 0; i < nsprites; i++) {
	    	spriteSheet[i] = new SpriteSheet();
	    	index = sprites.indexOf("<spr", posStartSearch);
	        // Each search starts where the last one ended, so an entry must list name, x, y, w, h,
	        // fx, fy, fw, fh in that order; the added number skips the matched text, e.g. 6 for
	        // name=".
	        index = sprites.indexOf("name=\"", index) + 6;
	        String sprName = sprites.substring(index, sprites.indexOf("\"", index));

	        index = sprites.indexOf("x=\"", index) + 3;
	        x = Integer.parseInt(sprites.substring(index, sprites.indexOf("\"", index)));
	        
	        index = sprites.indexOf("y=\"", index) + 3;
	        y = Integer.parseInt(sprites.substring(index, sprites.indexOf("\"", index)));
	        
	        index = sprites.indexOf("w=\"", index) + 3;
	        sw = Integer.parseInt(sprites.substring(index, sprites.indexOf("\"", index)));
	        
	        index = sprites.indexOf("h=\"", index) + 3;
	        sh = Integer.parseInt(sprites.substring(index, sprites.indexOf("\"", index)));
	        
	        index = sprites.indexOf("fx=\"", index) + 4;
	        posLbracket = sprites.indexOf("\"", index);
	        spriteSheet[i].trimX = Integer.parseInt(sprites.substring(index, posLbracket));
	        
	        index = sprites.indexOf("fy=\"", index) + 4;
	        posLbracket = sprites.indexOf("\"", index);
	        spriteSheet[i].trimY = Integer.parseInt(sprites.substring(index, posLbracket));
	        
	        index = sprites.indexOf("fw=\"", index) + 4;
	        posLbracket = sprites.indexOf("\"", index);
	        spriteSheet[i].trimWidth = Integer.parseInt(sprites.substring(index, posLbracket));
	        
	        index = sprites.indexOf("fh=\"", index) + 4;
	        posLbracket = sprites.indexOf("\"", index);
	        spriteSheet[i].trimHeight = Integer.parseInt(sprites.substring(index, posLbracket));
	        
	        spriteSheet[i].sprite = Sprite.region(spriteTexture, x, y, sw, sh);
	        // The region's id gets "/" and the entry name appended, e.g. "/idle".
	        spriteSheet[i].sprite.id = spriteSheet[i].sprite.id + "/" + sprName;
	        
	        // The next entry is searched for after the closing quote of fh.
	        posStartSearch = sprites.indexOf("<spr", posLbracket);
	    }
	    return spriteSheet;
	}
}
