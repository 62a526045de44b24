/*
 * Drives one pickup or trigger object whose byte type, set in the constructor, fixes its box size,
 * starting state and reward. Each tick calls behave only while the state is 0 or 1, and behave
 * tests overlap with the player to move the object on to a later state that neither tick nor draw
 * acts on. The hit flag and the hitStart time give a 225 ms pause before contact counts. Type 0
 * also waits on an entry in the game's mummies array, and type 5 waits on the static relic count
 * in Hero.
 */
import javax.microedition.lcdui.Graphics;

public class Pickup
extends Sprite {

  boolean hit = false;
  int targetIndex = 0;
  long hitTime;
  int points = 0;
  int step = 0;
  long hitStart = 0;

  /**
   * The spawner argument is used only by types 0 and 1, as an index into game.mummies. Types 2 to
   * 4 keep whatever state Sprite starts with.
   */
  public Pickup(final TreasureCanvas r, final int posX, final int posY, final byte cat, final byte spawner) {
    this.hitTime = 0;
    game = r;
    this.setPosition(posX, posY);
    this.type = cat;
    if (this.type == 0 || this.type == 1) {
      this.targetIndex = spawner;
      this.state = 1;
      this.size[0] = 22;
      this.size[1] = 56;
    } else {
      if (this.type == 2 || this.type == 3 || this.type == 4) {
        this.points = 1000;
        this.size[0] = 16;
        this.size[1] = 16;
      } else if (this.type == 5) {
        this.state = 0;
        this.size[0] = 32;
        this.size[1] = 61;
      } else if (this.type == 6) {
        this.size[0] = 12;
        this.size[1] = 12;
      } else if (this.type == 7) {
        this.size[0] = 16;
        this.size[1] = 16;
      } else if (this.type == 8) {
        this.state = 1;
        this.size[0] = 32;
        this.size[1] = 16;
      }
    }
  }

  private void behave(final Hero player) {
    if (this.state == 0) {
      if (this.type != 5) {
        if (this.type != 2 && this.type != 3 && this.type != 4) {
          return;
        }
        // The first contact in state 0 only shows the item and starts the pause timer. It does not
        // collect it.
        if (this.collidesWith(player.x, player.y, player.size)) {
          this.hit = true;
          this.hitTime = System.currentTimeMillis();
          this.hitStart = this.hitTime;
          this.state = 1;
        }
      } else if (Hero.relics == 3) {
        this.state = 1;
      }
    } else if (this.state == 1) {
      if (this.type == 6) {
        if (this.collidesWith(player.x, player.y, player.size)) {
          if (this.hit) {
            this.hitTime = System.currentTimeMillis();
            // Contact is ignored until 225 ms after hitStart, so the touch that revealed the item
            // cannot also collect it straight away.
            if (this.hitTime > this.hitStart + 225L) {
              this.hit = false;
            }
            return;
          }
          this.state = 3;
          player.regenEnergy();
          game.playSfx(2);
        }
        return;
      }
      if (this.type == 5) {
        if (this.collidesWith(player.x, player.y, player.size)) {
          game.state = TreasureCanvas.STATE_LEVEL_END;
          game.frameCounter = 0;
        }
        return;
      }
      if (this.type == 0) {
        if (!this.hit) {
          // only usable once the linked mummy is dead
          if (game.mummies[this.targetIndex].state == Player2.state_dead) {
            // The object is struck either by the player touching it in player state 4 or by a
            // projectile hitting its box. The && is evaluated before the ||, so the projectile
            // test does not need the state-4 condition.
            if (player.state == 4 && this.collidesWith(player.x, player.y, player.size)
                || player.hitProjectile(this.x, this.y, this.size)) {
              this.hit = true;
              game.playSfx(2);
            }
          }
          return;
        }
        // After the strike, each tick adds 2 to step and slides the object 2 px right. It stops
        // once step reaches 24, after 12 ticks and 24 px.
        if (this.step < 23) {
          this.step += 2;
          // The reward is given once, on the fifth tick. If the weapon is not ready, a randomRange
          // result of 2 or a full relic count activates it, and anything else adds a relic. If the
          // weapon is already ready, a relic is added.
          if (this.step == 10) {
            if (!Hero.weaponReady) {
              if (Math.abs(game.randomRange(3, 0)) == 2 || Hero.relics == 3) {
                player.activateWeapon();
              } else {
                ++Hero.relics;
              }
            } else {
              ++Hero.relics;
            }
          }
          this.x += 2;
        }
        return;
      }
      if (this.type != 2 && this.type != 3 && this.type != 4) {
        return;
      }
      if (this.hit) {
        this.hitTime = System.currentTimeMillis();
        if (this.hitTime > this.hitStart + 225L) {
          this.hit = false;
        }
        return;
      }
      if (this.collidesWith(player.x, player.y, player.size)) {
        this.state = 2;
        player.addScore(this.points);
        game.playSfx(2);
      }
    }
  }

  void tick() {
    switch (state) {
      case 1:
        this.behave(game.player);
        break;
      case 0:
        this.behave(game.player);
        break;
    }
  }

  public void move(final int x, final int y) {
    this.x += x;
    this.y += y;
  }

  public void draw(final Graphics graphics) {
    if (this.state == 1) {
      // The anchor 20 is TOP|LEFT. The image is placed so that its bottom-centre sits at (x, y-2).
      graphics.drawImage(game.propertyImages[this.type], this.x - this.size[0] / 2, this.y - this.size[1] - 2, 20);
    }
  }
}
