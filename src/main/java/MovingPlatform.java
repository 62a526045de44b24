/*
 * Moves a platform back and forth along one axis, horizontally or vertically depending on type. It
 * runs at 4 pixels per update and pauses at each end of its travel. It carries the hero through
 * the shared Hero.platformIndex and Hero.moveX/moveY fields. Each update, handleHero works out the
 * speed and the hero's movement before update adds that speed to the platform's position. The
 * platform's index identifies which platform the hero is standing on.
 */
import javax.microedition.lcdui.Graphics;

public class MovingPlatform extends Sprite{

	int speed=0;
	int moveRange=0;

	int startX,startY,stepTimer=0;
	byte index;
	byte phase=0;

	public MovingPlatform(TreasureCanvas game, int nx, int ny,byte atype, int nRange , byte nindex) {
		this.game=game;
		setPosition(nx,ny);
		startX=nx;startY=ny;
		type=	atype;
		moveRange= nRange;
		index=nindex;
		phase=0;
		state=state_running;
		size[0]=20;size[1]=16;
		speed=4;
	}

	private void handleHero(Hero b){
	  if(type==type_horizontal){
	       // Stops as soon as the platform is moveRange or more from its start in either
	       // direction. Travel therefore spans from start-moveRange to start+moveRange,
	       // overshooting by up to 3 pixels when moveRange is not a multiple of 4.
	       if ( (Math.abs(startX-x)>=moveRange)&&(speed!=0) ){
			speed=0;
			if(Hero.platformIndex==index){
                            Hero.moveX=0;
                            b.y=y-16+2;
                        }
		}
		if (speed==0){
			stepTimer++;
			if (stepTimer>12){
				stepTimer=0;
				phase++; phase%=2;
				// After a 13-update pause, phase flips. Phase 1 gives speed -(2-1)*4=-4 and phase
				// 0 gives +4, so the direction alternates on each pause.
				speed=  -(2*phase-1)*4;
				if(Hero.platformIndex==index){
                                    Hero.moveX=-speed;
                                    b.y=y-16+2;
                                }
			}
		}
		else{

			// While moving, a rider in state 0 keeps getting the negated speed and is pinned 14
			// pixels above the platform's y.
			if ((Hero.platformIndex==index)&&((b.state==0))){
                             Hero.moveX=-speed;
                         b.y=y-16+2;
                        }
		}
	    }
	  else if(type==type_vertical){
            if ( (Math.abs(startY-y)>=moveRange)&&(speed!=0) ){
			speed=0;
                        if(Hero.platformIndex==index){
                            Hero.moveY=0;
                        b.y=y-16+2;
                        }
		}
		if (speed==0){
			stepTimer++;
			// Vertical platforms pause for 15 updates instead of 13.
			if (stepTimer>14){
				stepTimer=0;
				phase++; phase%=2;
				speed = -(2*phase-1)*4;
                                if(Hero.platformIndex==index){
                                      Hero.moveY=-speed;
                                      b.y=y-16+2;
                                }
			}
		}
	  }

		// the hero stands on this platform
		if (collidesWith(  b.x, b.y, new byte[]{19,2}) ){
                        // Boarding only happens when the hero is not already on this platform and
                        // is not in state 1 with type 4. It sets platformIndex and the matching
                        // movement, and pins the hero's y.
                        if(index!=Hero.platformIndex ){
                                  if(!((b.state==1)&&b.type==4)){
                                      Hero.platformIndex=index;
                                      if(type==type_horizontal){
                                            Hero.moveX=-speed;b.y=  y-16+2;
                                            if((b.state==1)&&b.type==6)
                                            {
                                                b.state=0;
                                                b.size[1]=30;
                                                Hero.moveY=0;
                                            }
                                      }
                                      else  if(type==type_vertical){
                                            Hero.moveY=-speed;b.y=  y-16+2;
                                            if((b.state==1)&&(b.type==4||b.type==6))
                                            { b.state=0;b.size[1]=30;}
                                      }
                                  }
			}
		 }
                 else{
                            // When the hero leaves while recorded on this platform and is not in
                            // state 4, the hero is detached (index -1) and starts falling.
                            if ((Hero.platformIndex==index)&&(b.state!=4) )
			{Hero.platformIndex=-1;b.state=1;
                        b.startFall();
                        }
                 }
	}

	/**
	 * The start point shifts with the platform, so its travel range moves along when the view
	 * scrolls.
	 */
	public void translate(int A, int B){
		x=x+A;
		y=y+B;
		startX=startX+A;
		startY=startY+B;
	}

	void update(){
		switch (state){
			case state_running: 	handleHero(TreasureCanvas.player);
				if(type==type_horizontal){
                                   x=x+speed;
                                }else if(type==type_vertical){
				  y=y+speed;
				}
				break;
		}
        }

	public void draw(Graphics g){

		// Draws the backdrop's tile image 1 with its top-left 16 pixels left of and above the
		// platform's position.
		g.drawImage(game.backdrop.tileImages[1],x-16,y-16,20);

	}

	static final byte type_horizontal=10,type_vertical=11;
	static final byte state_running=1;
}
