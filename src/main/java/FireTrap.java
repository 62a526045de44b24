/*
 * Runs a fire trap that cycles through three states: off, growing and on. While growing, the flame
 * column rises one 8-pixel segment per update. At full height it stays lit for 14 updates, then
 * resets to a single tip and waits a random interval. Every update checks the shared player for
 * contact. A hit costs 4 energy, puts the hero in its hurt state, and starts either the closing
 * wipe or a respawn when energy runs out. A 250 ms cooldown separates hits. The four flame images
 * are static and shared by every trap, and draw stacks them according to the flames array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FireTrap extends Sprite{
    int interval=0;
    boolean cooldownActive=false;

    long now;
    long lastHitTime=0;
    static Image[] fireImages=new Image[4];
    // 2 marks the flame tip; entries below it are drawn as flame segments
    byte flames[]=new byte[]{0,2,0,0,0,0,0};
    int counter=0;
    public FireTrap(TreasureCanvas game2, int x, int y, byte _type, int nRange){
        game=game2;
        setPosition(x,y);
        this.type= _type;
        // The absolute value keeps the random offset non-negative, so the first off phase lasts at
        // least 5 updates. The trap starts in state_on with counter 0, so it first burns for 14
        // updates.
        interval=5+Math.abs(game.randomRange(17,0));
        counter=0;
        state=state_on;
        size[0]=12;
        size[1]=8;
        loadImages();
    }
    /**
     * Finds the tip marker, moves it one slot up and turns its old slot into a body segment. The
     * collision height becomes 8 pixels per slot below the new tip. Example: {0,2,0,...} becomes
     * {0,1,2,0,...} with size[1]=16. Returns false only when the tip already sits in the last
     * slot, which ends the growing phase.
     */
    boolean shiftFlames(){
        int i=0;
        while(i<flames.length){
           if(flames[i]!=2){i++;continue;}
           if(i==(flames.length-1)){return false;}
           else{
               flames[i+1]=2;flames[i]=1;
               size[1]=(byte)(i*8+8);
               break;
           }
        }
        return true;
    }
    /**
     * A hit needs contact while no cooldown runs and the hero is not invulnerable. It records the
     * time, then applies the same hurt, energy, sound and game-over or respawn steps that Player2
     * uses, with a fixed damage of 4.
     */
    private void checkHeroHit(Hero b){
      if(!cooldownActive) {
	if(  this.collidesWith(b.x, b.y, b.size ) && (!Hero.invulnerable)) {
            cooldownActive=true;
            lastHitTime=System.currentTimeMillis();
            now=lastHitTime;
            // Freeing Hero.attackFrames and calling the collector releases those frames once the
            // hero's current state ends.
            if((b.state==1)&&(b.type==5) ){
                b.state=2;Hero.frameIndex=0;
                if(Hero.attackFrames!=null){Hero.attackFrames=null;System.gc();}
            }
            else if((b.type<2&&b.state==1)||(b.state==0)){
                b.state=2;Hero.frameIndex=0;
                Hero.moveX=0;
            }
            Hero.currentImage=Hero.enduredImage;
            Hero.energy-=4;
            if (Hero.energy<=0){
                if (Hero.lives<=1){
                    TreasureCanvas.state=TreasureCanvas.STATE_CLOSE_WIPE;
                    TreasureCanvas.frameCounter=0;
                    TreasureCanvas.playSfx(4);
                }
                else{
                    b.retreatAndRespawn();
                }
            }else{
                TreasureCanvas.playSfx(3);
               }
          }
          else{
             cooldownActive=false;
          }
        }
        else{
            now=System.currentTimeMillis();
            // The cooldown clears 250 ms after the hit, so a hero standing in the flames loses
            // energy at most once per quarter second.
            if(now-lastHitTime>250){
                cooldownActive=false;
            }
         }
	}
    void update(){
        switch(state){
            case state_off:
                checkHeroHit(TreasureCanvas.player);
               counter++;
               if(counter>=interval){
                   counter=0;
                   state=state_growing;
               }
                break;
            case state_growing:
                checkHeroHit(TreasureCanvas.player);
               // shiftFlames runs once per update, so reaching full height takes 5 shifts plus the
               // final call that returns false.
               if(!shiftFlames()){
                   state=state_on;
                   // The value is the height set when the tip reached slot 5 (5*8+8).
                   size[1]=48;
                   counter=0;
               }
                break;
            case state_on:
                counter++;
                checkHeroHit(TreasureCanvas.player);
               if(counter>=14){
                   // Restores the starting pattern: a base segment at slot 0 and the tip at slot
                   // 1. The collision height shrinks to 10.
                   byte heightArray[]=new byte[]{0,2,0,0,0,0,0};
                   for(int i=0; i<flames.length; i++){flames[i]=heightArray[i];}
                   size[1]=10;
                   counter=0;
                   state=state_off;
                   // Each later off phase lasts at least 7 updates.
                   interval=7+Math.abs(game.randomRange(18,0));
                   heightArray=null;
                   System.gc();
               }
                break;

        }
    }

    void loadImages()
    {
     try{
         for(int i=0; i<fireImages.length; i++){
            fireImages[i]= Image.createImage("/images/fire"+i+".png");
         }
     }catch(Exception e){e.printStackTrace();}
    }
    public void translate(int A, int B){
            x=x+A;
            y=y+B;
    }

    public void draw(Graphics g){
        // A trap in state_death draws nothing.
        if(state==state_death) {}
        else{
            int i=0;
            // Draws segments up to the tip, each 8 pixels higher than the last. The value in each
            // slot (0 for the base, 1 for the body) selects the image. Anchor 20 is TOP|LEFT.
            for(i=0; i<flames.length; i++){
                if(flames[i]==2){break;}
                g.drawImage(fireImages[flames[i]], x-5,y+(-8*i),20);
            }

            // type is reused here as a 0/1 toggle, so the tip alternates between images 2 and 3 on
            // every draw and sits 2 pixels above the collision height.
            type++;type%=2;
            g.drawImage(fireImages[2+type], x-5,y+(-2-size[1]),20);
        }
    }

    static final byte state_off=0, state_growing=1, state_on=2, state_death=3;
}
