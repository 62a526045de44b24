/**
 * Provides the base for game objects: a type, state, position and a width/height box, plus a
 * shared game reference. collidesWith is true when x lies within half of both widths of sx, and y
 * lies between sy-s_size[1] and sy+size[1].
 */
abstract class Sprite{
    byte type;
    int x;
    int y;

    byte state=0;



    byte[] size=new byte[]{10,10};
    static TreasureCanvas game;
    public boolean collidesWith(int sx, int sy , byte[] s_size)
    {
        return ( ((x>=sx) && (x<=sx+s_size[0]/2+size[0]/2) && (y>=sy) && (y<=sy+size[1]))||
                ((x<=sx) && (x+size[0]/2+s_size[0]/2>=sx) && (y>=sy) && (y<=sy+size[1])) ||
                ((x>=sx) && (x<=sx+s_size[0]/2+size[0]/2) && (y<=sy) && (y>=sy-s_size[1]))||
                ((x<=sx) && (x+size[0]/2+s_size[0]/2>=sx) && (y<=sy) && (y>=sy-s_size[1])) );
    }
    public void setPosition(int nx, int ny )
    {
        x = nx;
        y = ny;
    }
}
