/*
 * Runs a falling-rock hazard through a cycle of states. In state 0 it rests as tile 1 in the
 * backdrop. In state 1 it falls and damages the player. In state 2 it plays a two-frame shatter
 * using counter as the frame index. In state 3 it waits, then returns to its origin and becomes a
 * tile again. The update method advances this cycle each tick, and draw shows the falling and
 * shattering frames. The images are static, so every instance shares them. The origin is stored
 * separately from the live position so the rock can reset, and move shifts both together.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Rock
extends Sprite {

  int range = 0;
  int waitTime;
  int column;
  boolean touched = false;
  int counter = 0;
  int row;
  static Image[] rockImages = new Image[2];
  long hitStart = 0;
  long lastTime = 0;
  int originY;
  int originX;

  public Rock(final TreasureCanvas r, final int colX, final int rowY, final byte cat, final int length) {
    game = r;
    this.column = colX;
    this.row = rowY;
    // The rock is centred in a 32 px column and sits 18 px below the top of its 16 px row. For
    // example, column 2 and row 3 give x=80 and y=66.
    this.x = colX * 32 + 16;
    this.y = rowY * 16 + 16 + 2;
    this.setPosition(this.x, this.y);
    this.originX = this.x;
    this.originY = this.y;
    this.type = cat;
    this.waitTime = Math.abs(game.randomRange(27, 0));
    this.range = length;
    // The rock starts in the waiting state, so it first appears only after waitTime ticks.
    this.state = 3;
    this.size[0] = 20;
    this.size[1] = 16;
    this.loadImages();
  }

  private void handleCollision(final Hero player) {
    if (!touched) {
      // A hit while Hero.invulnerable is set is skipped entirely.
      if (collidesWith(player.x, player.y, player.size) && !Hero.invulnerable) {
        touched = true;
        this.hitStart = System.currentTimeMillis();
        this.lastTime = this.hitStart;
        if (player.state == 1 && player.type == 5) {
          player.state = 2;
          Hero.frameIndex = 0;
          if (Hero.attackFrames != null) {
            Hero.attackFrames = null;
            System.gc();
          }
        } else {
          if (player.type < 2 && player.state == 1 || player.state == 0) {
            player.state = 2;
            Hero.frameIndex = 0;
            Hero.moveX = 0;
          }
        }
        Hero.currentImage = Hero.enduredImage;
        // Each hit removes 4 energy. At zero or below, the player respawns while more than one
        // life is left; otherwise the game switches to the closing wipe.
        Hero.energy -= 4;
        if (Hero.energy <= 0) {
          if (Hero.lives > 1) {
            player.retreatAndRespawn();
          } else {
            game.state = TreasureCanvas.STATE_CLOSE_WIPE;
            game.frameCounter = 0;
            game.playSfx(4);
          }
        } else {
          game.playSfx(3);
        }
        return;
      }
      touched = false;
      return;
    }
    // ignore further hits for one second after being struck
    this.lastTime = System.currentTimeMillis();
    if (this.lastTime - this.hitStart > 1000L) {
      touched = false;
    }
  }

  void update() {
    switch (state) {
      case 3:
        // waiting: return to the origin and reappear once the player is clear
        ++this.counter;
        if (this.counter >= this.waitTime) {
          this.setPosition(this.originX, this.originY);
          // The rock is placed at its origin and becomes a tile again only when the player's box
          // is clear. Otherwise counter stays past waitTime, so the check repeats on every tick.
          if (!this.collidesWith(game.player.x, game.player.y, game.player.size)) {
            game.backdrop.tiles[this.column][this.row] = 1;
            this.counter = 0;
            this.state = 0;
          }
          break;
        }
        break;
      case 1:
        // falling
        this.handleCollision(game.player);
        // The range is checked before the 16 px step. With range 48 the rock moves to offsets 16,
        // 32 and 48; on the fourth tick it enters state 2 and still moves once more, to 64.
        if (Math.abs(this.originY - this.y) >= this.range) {
          this.state = 2;
        }
        this.y += 16;
        break;
      case 0:
        // resting in the tile map until it drops
        ++this.counter;
        if (this.counter >= this.waitTime + 10) {
          this.counter = 0;
          this.state = 1;
          // Clearing the tile removes the floor there. A player overlapping the rock at that
          // moment is sent into a fall.
          game.backdrop.tiles[this.column][this.row] = 0;
          if (this.collidesWith(game.player.x, game.player.y, game.player.size)) {
            game.player.state = 1;
            game.player.startFall();
          }
          break;
        }
        break;
      case 2:
        // shattering animation
        ++this.counter;
        // counter enters this state at 0, because state 1 never increments it. The draw method
        // therefore only reads frames 0 and 1 before the state switches to 3.
        if (this.counter == 2) {
          this.state = 3;
          this.counter = 0;
          this.waitTime = 8 + Math.abs(game.randomRange(24, 0));
          break;
        }
        break;
    }
  }

  void loadImages() {
    try {
      // Every constructor reloads the shared array. If loading fails, the trace is printed and any
      // entries not yet loaded keep their previous value.
      for (int i = 0; i < Rock.rockImages.length; ++i) {
        Rock.rockImages[i] = Image.createImage("/images/rock" + (i + 1) + ".png");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void move(final int x, final int y) {
    this.x += x;
    this.y += y;
    // Shifting the origin together with the position keeps the reset point in line when the view
    // scrolls.
    this.originX += x;
    this.originY += y;
  }

  public void draw(final Graphics graphics) {
    if (this.state == 1) {
      // While falling, the rock is drawn with backdrop tile image 1, offset so it lines up with
      // its tile cell.
      graphics.drawImage(game.backdrop.tileImages[1], this.x - 16, this.y - 18, 20);
    } else if (this.state == 2) {
      graphics.drawImage(Rock.rockImages[this.counter], this.x - 24, this.y - 24 - 2, 20);
    }
  }
}
