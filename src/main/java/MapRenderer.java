/*
 * Holds the level's tile grid and scroll offsets in static fields and draws the visible part of
 * the map. setLevel must run before drawing. It resets the offsets, builds the pillar and spark
 * decoration lists for map type 0 (clearing them for any other type), then parses the level file
 * into tiles. drawMap draws a window of tiles around the offset, then light patches, then, for map
 * type 0 only, the overlay of sparks and pillars. drawOverlay loads its spark images lazily and
 * drops them when the top of the map scrolls out of view.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
    static byte mapType=0;
    static Image lightImage;

    static byte tiles[][];

    static Image[] tileImages=new Image[6];
    static int[] pillarX,sparkX,sparkFrame;
    static Image    pillarImage, sparkImages[];
    static int  startX,    startY,     offsetX, offsetY;
    /**
     * The constructor fills the static light and six tile images, so it must run before drawMap or
     * MovingPlatform.draw uses them.
     */
    public MapRenderer(){
        try{
            lightImage = Image.createImage("/images/maplight.png");

            for(int i=0; i<tileImages.length; i++){
                tileImages[i]= Image.createImage("/images/mapt"+i+".png");
            }
        }catch(Exception e){e.printStackTrace();}
    }
    void drawOverlay(Graphics g){
        // Sparks are drawn only while the map top is no more than 63 pixels above the screen.
        // Otherwise their images are released to save memory and reloaded on the next visible
        // frame.
        if(offsetY+63>0){
            if(sparkImages==null){
                sparkImages=new Image[2];
                try{
                    for(int i=0; i<sparkImages.length; i++){
                        sparkImages[i]=Image.createImage("/images/bihua"+i+".png");
                    }
                }catch(Exception e){e.printStackTrace();}
            }
            for(int i=0; i<sparkX.length; i++){
                // The break relies on sparkX being in ascending order, as setLevel builds it.
                // Entries at or left of -84 are skipped as off screen.
                if(sparkX[i]+offsetX>188){break;}
                if(sparkX[i]+offsetX<=-84){continue;}

                // frames 2 and 3 reuse images 0 and 1 mirrored
                if(sparkFrame[i]< 2){
                    g.drawImage(sparkImages[sparkFrame[i]],sparkX[i]+offsetX,8+offsetY,20);
                }else{
                    DirectUtils.getDirectGraphics(g).drawImage(sparkImages[sparkFrame[i]%2],sparkX[i]+offsetX,8+offsetY,20,DirectGraphics.FLIP_HORIZONTAL);
                }
            }
        }
        else{sparkImages=null;System.gc();}
        for(int i=0; i<pillarX.length; i++){
            if(pillarX[i]+offsetX>188){break;}
            if(pillarX[i]+offsetX<=-30){continue;}

            g.drawImage(pillarImage,pillarX[i]+offsetX,offsetY,20);
            g.drawImage(lightImage,pillarX[i]+offsetX+6,16+offsetY,0);
        }
    }
    /**
     * Both the current offset and the start position come from the arguments, so each level begins
     * at its given scroll position. Old decoration arrays and images are dropped before new ones
     * are built.
     */
    void setLevel(byte level,int _startX,int _startY){

        offsetX=_startX;
        offsetY=_startY;
        startX= _startX;
        startY=_startY;

        mapType=level;
        pillarX=null;
        sparkX=null;
        sparkFrame=null;

        pillarImage=null;
        // only map type 0 has pillar and overlay decorations
        if(mapType==0){
            // The pillar and spark x positions are in map pixels, in ascending order as the early
            // break in drawOverlay needs.
            pillarX=new int[9];
            pillarX[0]=101;pillarX[1]=189;pillarX[2]=268;pillarX[3]=356;
            pillarX[4]=444;pillarX[5]=806;pillarX[6]=894;pillarX[7]=982;
            pillarX[8]=1060;
            sparkX=new int[7];
            sparkX[0]=32;
            sparkX[1]=120;
            sparkX[2]=287;
            sparkX[3]=375;

            sparkX[4]=825;
            sparkX[5]=913;
            sparkX[6]=1001;
            sparkFrame=new int[(sparkX.length)];
            sparkFrame[0]=0;
            sparkFrame[1]=1;
            sparkFrame[2]=3;
            sparkFrame[3]=2;
            sparkFrame[4]=3;
            sparkFrame[5]=2;
            sparkFrame[6]=1;
            if(pillarImage==null)
                try{
                    pillarImage=Image.createImage("/images/mapzhuzi.png");
                }catch(Exception e){e.printStackTrace();}
        }
        else{
            pillarX=null;
            sparkX=null;
            sparkFrame=null;
            if(sparkImages!=null){sparkImages=null;}
            if(pillarImage!=null){pillarImage=null;}
            System.gc();
        }


        // Loading the map last means tiles always matches the level just set.
        loadMap(level);
        System.gc();
    }
    /**
     * Reads level<n>.map and builds tiles indexed [column][row], each cell holding its digit's
     * value. Any read error is printed and leaves whatever tiles held before.
     */
    public void loadMap(int mapNumber) {
        byte[] header = new byte[4];
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/maps/level"+mapNumber+".map"));
            // header: two-digit row and column counts as ASCII digits
            in.read(header);

            // Example: a header of "1520" gives 15 rows and 20 columns.
            int tileRows = (header[0]-'0')*10+(header[1]-'0');
            int tileCols = (header[2]-'0')*10+(header[3]-'0');

            byte column[] = new byte[tileRows];
            System.gc();
            // The old grid is released before the new one is allocated, so both are not held at
            // once.
            tiles = null;
            tiles = new byte[tileCols][tileRows];

            // each column is a line of the file, preceded by two separator bytes
            for (int colIndex=0; colIndex<tileCols; colIndex++) {in.read();in.read();
                in.read(column);
                for (int i = 0; i < tileRows; i++) {
                    // Each cell is an ASCII digit, so '3' becomes 3.
                    tiles[colIndex][i] = (byte) (column[i]-'0');
                }
            }
            in.close();
        }catch (Exception ignore) {ignore.printStackTrace();}
        System.gc();
    }

    public void drawMap( Graphics g) {
        // Tiles are 32 by 16 pixels and the offsets are usually zero or negative. With
        // offsetX=-100, firstCol is 100/32=3, and 10 columns by 16 rows are drawn from there.
        // Indices past the grid's end are skipped.
        int firstCol = (0 - offsetX)/32;
        int firstRow = (0 - offsetY)/16;

        for (int col=firstCol; col < firstCol + 10; col++) {
            if (col<tiles.length) {
                for (int row=firstRow; row < firstRow + 16; row++) {
                    if (row<tiles[0].length) {
                        // The modulo keeps the index within the six tile images.
                        g.drawImage(tileImages[tiles[col][row]%6], offsetX + col * 32, offsetY + row * 16, 20);
                    }
                }
            }
        }
        // Checks every second column, 64 pixels apart. Where row 6 or row 11 holds tile 0, a light
        // patch is drawn at that row's top edge: 6*16=96 or 11*16=176.
        for(int i=0; i<18; i++){
            if(offsetX+i*64>194){break;}
            if(offsetX+i*64<=-18){continue;}

            if(tiles[2*i][6]==0){
                g.drawImage(lightImage,i*64+offsetX,96+offsetY,20);
            }
            if(tiles[2*i][11]==0){
                g.drawImage(lightImage,i*64+offsetX,176+offsetY,20);

            }
        }

        if(mapType==0){drawOverlay(g);}
        System.gc();
    }
}
