/*
 * Runs the patrolling enemies: snakes, bats and mummies. Each walks back and forth around its
 * origin and cycles through appearing, active, dying and dead. Every draw first calls update, so
 * each frame advances the state machine once. While active, onHeroHit resolves projectile hits,
 * melee hits from the hero, and contact damage to the hero, then decides whether to turn around. A
 * killed enemy awards points and waits a fixed time before reappearing at its origin.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Player2 extends Sprite{

	int velocity=0;

	byte dy=0;


	int frame;
	
	int facing=0;

	int originX,originY;
	
	long startTime=0,currentTime=0;
	
	boolean dead=true;
	
	byte life=2;
	byte damage;
	
	int points=0;
	
	int range;
        
	int frameCounter=0;

        boolean hasBumped=false;
        /**
         * Bats are worth 200 points, deal 1 damage and use a 12x10 box. Snakes are worth 100 and
         * use 16x16. Any other type is treated as a mummy with 6 life, 300 points and a 26x35 box.
         */
        public Player2(TreasureCanvas game2, int x, int y, int _facing , byte enemyType , int _range )
        {   
            game=game2;
            setPosition(x,y);
            originX=x;
            originY=y;
            type=   enemyType;
            facing= _facing;
            range=_range;
            life=2;
            damage=2;
  	    if(type==Player2.type_bat){
		points=200;
                damage=1;
                size[0]=12;
                size[1]=10;
	    }
            else if(type==Player2.type_snake){
		points=100;
                size[0]=16;
                size[1]=16;
	    }else{
                life=6;
		points=300;

                size[0]=26;
                size[1]=35;

            }
        }

        private void onHeroHit(Hero b){
            // The offset from origin is taken before this update's movement, and all three
            // turn-around checks below use it.
            int  relativePosition=x-originX;
	  if(hitByShot(b)){
		return;
	  }
          else if(this.collidesWith(b.x, b.y, b.size) ){

			// facing*2-1 maps 0/1 to -1/+1. This branch runs when the hero is in state 4 and its
			// offset from the enemy is not on the side given by Hero.facing. Each such hit removes
			// 2 life, so snakes and bats die at once, while a mummy (6, then 4, 2, 0) dies on the
			// third hit and is struck on the first two.
			if(b.state==4&&(!(((b.x-x)*(Hero.facing*2-1)>0)))){
                                hasBumped=true;
                                frameCounter=0;
				velocity=0;
				frame=0;
                                lastBumpTime=System.currentTimeMillis();
                                now=lastBumpTime;

				life-=2;
				if( life <=0 ){state=state_dying;TreasureCanvas.playSfx(1);}
				else{state=state_struck;TreasureCanvas.playSfx(1);}
			}
			else if(!hasBumped&&(!Hero.invulnerable&&( ((b.x-x)*(facing*2-1) > 0) )) ){


                                // The enemy only hurts the hero when the hero is ahead of it in
                                // its own facing direction and no bump is already pending. A mummy
                                // then stops in bumpPause.
                                hasBumped=true;
                                lastBumpTime=System.currentTimeMillis();
                                now=lastBumpTime;
                                if(type==type_mummy)
                                {    state=state_bumpPause;
                                     velocity=0;
                                }


				if ( (b.state==1)&&(b.type==5) ){
                                    b.state=2;
                                    Hero.frameIndex=0;
                                   if(Hero.attackFrames!=null){
                                       Hero.attackFrames=null;
                                       System.gc();
                                   }
                                }
				else if((b.type<2&&b.state==1)||(b.state==0)){
                                   b.state=2;
                                   Hero.frameIndex=0;
                                   Hero.moveX=0;
				}

				Hero.currentImage=Hero.enduredImage;
				Hero.energy-=damage;
				if (Hero.energy<=0){
					if (Hero.lives<=1){
						TreasureCanvas.state=TreasureCanvas.STATE_CLOSE_WIPE;
						TreasureCanvas.frameCounter=0;
                                                TreasureCanvas.playSfx(4);
                                                return;
					}
					else{
						b.retreatAndRespawn();
					}
				}
                                else{
                                    TreasureCanvas.playSfx(3);
                                }
		}
	  }

	  // Past half the range and still moving outward, the enemy may turn early, depending on
	  // randomRange.
	  if ( (Math.abs(relativePosition)>(range/2))&&((relativePosition)*(velocity)>0) ){
                if(game.randomRange(2,0)<0){
                    reverse();
                    hasBumped=false;
                }
	  }

	  // A mummy turns to face the hero when the hero is more than 16 pixels away horizontally,
	  // within range of the mummy's origin, behind its direction of travel, and within 20 pixels
	  // vertically.
	  if (  (type==type_mummy)
              &&  ( (Math.abs(b.x-x)>16 && Math.abs(b.x-originX)<range) )
	      && ((b.x-x)*velocity<0) && (Math.abs(b.y-y)<20) ){
                reverse();
                hasBumped=false;
	  }
	  // Past the full range and moving outward, the enemy always turns back.
	  if ( (Math.abs(relativePosition)>range)&&((relativePosition)*(velocity)>0) ){
                reverse();
                hasBumped=false;
	  }
	  return;

        }
	public  void reverse(){
		facing++;facing%=2;
		velocity=-velocity;
	}

	void update(){
		switch (state){
			// Appearing lasts one 3-frame cycle. Mummies then move at 4 pixels per update and the
			// others at 2, in the facing direction.
			case  Player2.state_appearing:	
				velocity=0;
				dy=0;
				frame++;frame%=3;

				if (frame==0){
					state=Player2.state_active;
					if(type==Player2.type_mummy)
                                            { velocity=4*(facing*2-1); }
					else
                                            { velocity=2*(facing*2-1); }
					frame=0;
					dead=false;
                                        hasBumped=false;
				}
				break;

			case Player2.state_active:
				onHeroHit(TreasureCanvas.player);
                                // a bump is remembered for 2.3 seconds
                                if(type<type_mummy&&hasBumped){
                                    now=System.currentTimeMillis();
                                    if(now>lastBumpTime+2300){
                                        hasBumped=false;
                                    }
                                }
				// Bats move at a fixed 2 per update and bob: dy is -2 for 8 updates and then +2
				// for 8, so they return to the same height every 16 updates.
				if(type==type_bat){
                                    frameCounter++;
                                    frameCounter%=16;
                                    velocity=2*(facing*2-1);
                                    if(frameCounter<8){
                                        dy=-2;
                                    }
                                    else{dy=2;}
				}


				// A hit in onHeroHit sets velocity to 0, so an enemy that was just struck or
				// killed does not move on that update.
				if (velocity!=0){

					frame++;frame%=3;


					x=x+velocity;
					y=y+dy;


				}
				break;

			// After one 3-frame dying cycle, the enemy awards its points. Every type except bats
			// may also leave a bonus.
			case  Player2.state_dying:
				frame++;frame%=3;

				if (frame==0){
					startTime=System.currentTimeMillis();
					currentTime=startTime;

					state=state_dead;
                                        TreasureCanvas.player.addScore(points);
					if (type!=Player2.type_bat){
						game.maybeSpawnBonus(type, x,  y);
					}
				}
				break;

			case state_bumpPause:
				frame++;frame%=3;

				if (frame==0){
					state=state_active;
					hasBumped=false;
					velocity=4*(facing*2-1);
				}
				break;

			// Only a mummy can reach this state, because the others die on the first hit. It
			// recovers after 4 updates at speed 4 and can still be shot meanwhile.
			case state_struck:
				frameCounter++;
				if(frameCounter>3){frameCounter=0;frame=0;state=state_active;
                                velocity=4*(facing*2-1);}
				if(hitByShot(TreasureCanvas.player))return;
				break;
			case  Player2.state_dead:
				// The timer is checked before currentTime is refreshed below. A mummy reappears
				// after 4300 ms and the others after 3400 ms, each with full life.
				if(type==type_mummy)
                                    {if(currentTime-startTime>=4300){life=6;dead=true;}}
				else 
                                    {if(currentTime-startTime>=3400){life=2;dead=true;}}

				if (!dead){
					currentTime=System.currentTimeMillis();
				}else{
					frameCounter=0;state=state_appearing;
                                        hasBumped=false;
					setPosition(originX,originY);
				}
				frame=0;
				break;



		}
	}


	public void translate(int A, int B){
		x=x+A;
		y=y+B;
		originX=originX+A;
		originY=originY+B;
	}

	public void draw(Graphics g){
		update();

		// dead stays true from respawn until appearing ends, so the appearing animation is drawn
		// from image row 3. In every other visible state the row matches the state. x,y is the
		// bottom centre, and facing 0 draws the image mirrored.
		if (dead && state==state_appearing)
                    {
                        g.drawImage(TreasureCanvas.imageBanks[type][3][frame],x-size[0]/2,y-size[1]-2,20);
                    }
		else if (state!=state_dead){
                            if(facing==1){
                                g.drawImage(TreasureCanvas.imageBanks[type][state][frame],x-size[0]/2,y-size[1]-2,20);
                            }
                            else{
                                DirectUtils.getDirectGraphics(g).drawImage(TreasureCanvas.imageBanks[type][state][frame],x-size[0]/2,y-size[1]-2,20,DirectGraphics.FLIP_HORIZONTAL);
                            }
                }

	}


	/**
	 * Hero.hitProjectile decides whether a shot hit this box. If it did, the enemy goes straight
	 * to dying whatever its life.
	 */
	boolean hitByShot(Hero b){
		if (b.hitProjectile(x, y, size)){
			frameCounter=0;
			velocity=0;
			frame=0;
			state=state_dying;
		return true;
		}
		return false;
	}

	long now;
	long lastBumpTime=0;
	static final int type_mummy=2,type_snake=0,type_bat=1;
	static final byte state_appearing=0,state_active=1,state_dying=2,state_dead=3,state_bumpPause=4,state_struck=5;
}
