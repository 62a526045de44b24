/*
 * Controls the player character in a tile-based platformer. The input methods check the
 * `MapRenderer.tiles` grid around the hero and set the `state`, `type`, `frameIndex` and
 * `moveX`/`moveY` values. `updateFrame` then steps the animation for the current state,
 * `applyMovement` either scrolls the world or moves the sprite, and `resolveTile` applies tile
 * rules after the move. Nearly every field is static, so the input, animation, movement and paint
 * code all share one hero. Action frame images are loaded when an action first needs them and set
 * to null when another action replaces it.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Sprite {
	/**
	 * Only `walkFrames` is filled by the constructor. The jump, climb and attack arrays are loaded
	 * on demand by the action that uses them and set back to null by `releaseImages` or
	 * `resetState`.
	 */
	static Image[] walkFrames, attackFrames, climbFrames, hitFrames, jumpFrames;
	static int frameIndex = 0;
	static final byte FRAME_STEP = 2;
	/**
	 * `energy` is capped at 20 by `regenEnergy`, and `lives` only grows up to 9 in `addScore`.
	 * `variant` holds the state (0 or 1) that an attack began from, and it selects the standing or
	 * crouched attack frames. `inputMode` is 0 after `moveUp` and 1 after `moveDown`, and
	 * `resolveTile` reads it while climbing.
	 */
	static byte relics, energy, lives, variant, weaponState, platformIndex, inputMode;
	static int facing, blinkTimer, scoreRemainder = 0;
	/**
	 * Each projectile row holds x, y, a status (0 free, 1 flying, -1 spent) and the facing it was
	 * fired with. `attackPhase` tells a short jump (1) from a long jump (2) while `type` is 4, and
	 * it counts the firing cycle in `cycleAttack`.
	 */
	static int projectiles[][], spawnX, spawnY, moveX, moveY, attackPhase=0;
	static Image restImage, currentImage, enduredImage, projectileImage, crouchImage, fallImage;
	static MapRenderer level;
	static boolean invulnerable, weaponReady;

	public Hero(TreasureCanvas game) {
		this.game = game;
		level = TreasureCanvas.backdrop;
		loadImages();
	}

	/**
	 * Adds 10 energy and then clamps the result to 20, so energy 15 becomes 20, not 25.
	 */
	void regenEnergy(){
		energy+=10;
		if (energy>20)energy=20;
	}
	/**
	 * Fills only slots whose status is exactly 0, so spent (-1) slots are never reused. The spawn
	 * point sits 4 pixels behind the hero: facing 1 gives x-4 and facing 0 gives x+4. It is raised
	 * to y-18, or y-14 when crouching (variant 1).
	 */
	boolean spawnProjectile(int projectiles[][], int x, int y) {
		for (int i = 0; i < projectiles.length; i++)
			if (projectiles[i][2] == 0) {
				projectiles[i][0] = x - (facing * 2 - 1) * 4;
				projectiles[i][1] = y - 30 + 12 + variant * 4;
				projectiles[i][2] = 1;
				projectiles[i][3] = facing;
				game.playSfx(2);
				return true;
			}
		// No free slot is left, so the weapon is switched off and its array and image are dropped.
		// Callers treat false as "fall back to the melee attack".
		weaponState = 0;
		this.projectiles = null;
		projectileImage = null;
		System.gc();
		return false;
	}
	/**
	 * Gives a fresh batch of 14 shots. The new array replaces any earlier one, so spent slots from
	 * an earlier pickup are discarded.
	 */
	void activateWeapon() {
		weaponState = 1;
		weaponReady = true;
		if (projectileImage == null)
			try {
				projectileImage = Image.createImage("/images/boyweapon.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		projectiles = null;
		projectiles = new int[14][4];
		for (int i = 0; i < projectiles.length; i++)
			projectiles[i][2] = 0;
	}
	/**
	 * `scoreRemainder` collects points toward extra lives. For example, 9500 + 800 = 10300, which
	 * gives one life and leaves 300. The total shown in `game` is clamped to 999999, but the
	 * remainder is not.
	 */
	void addScore(int score) {
		scoreRemainder += score;
		game.totalScore += score;
		if (game.totalScore > 999999)
			game.totalScore = 999999;
		while (scoreRemainder >= 10000) {
			scoreRemainder -= 10000;
			if (lives < 9)
				lives++;
		}
	}
	/**
	 * When crouching, this only stands the hero up. Otherwise it starts a long jump from rest only
	 * when `moveY` is 0. `updateFrame` then drives it horizontally at 24 pixels per frame.
	 */
	void startLongJump() {
		if (state == 1 && type == 5) {
			state = 0;
			return;
		}
		if (state == 0 && moveY == 0) {
			int p[] = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
			// only jump when no wall blocks the tile ahead
			if (MapRenderer.tiles[p[0] + facing * 2 - 1][p[1] - 1] != 1) {
				if (jumpFrames == null)
					try {
						jumpFrames = new Image[3];
						for (int i = 0; i < jumpFrames.length; i++)
							jumpFrames[i] = Image.createImage("/images/boyj" + (i + 1) + ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				// `platformIndex` -1 detaches the hero from any platform. Type 4 with
				// `attackPhase` 2 marks a long jump, as opposed to the short jump (phase 1)
				// started by `moveUp`.
				inputMode = 0;
				platformIndex = -1;
				type = 4;
				state = 1;
				frameIndex = 0;
				attackPhase = 2;
			}
			p = null;
			System.gc();
		}
	}
	/**
	 * A positive `moveX` moves the hero toward smaller x, because `applyMovement` applies `-moveX`
	 * to the sprite or passes `moveX` to `moveWorld`. When facing left while crouched, this only
	 * stands the hero up.
	 */
	void walkLeft() {
		if (state == 4)
			return;
		if (facing == 0 && state == 1 && type == 5) {
			currentImage = restImage;
			state = 0;
			if (crouchImage != null) {
				crouchImage = null;
				System.gc();
			}
			return;
		}
		facing = 0;
		// Jumps, climbs and falls (`type` 2 and above) keep their own motion. Only the facing is
		// updated.
		if (state == 1 && type > 1)
			return;
		releaseImages();
		// On a platform the walk speed combines with the current `moveX`. 0 becomes 8, a rightward
		// -8 becomes 0, and a leftward 8 becomes 12.
		if (platformIndex != -1) {
			// These three steps keep `frameIndex` at 0 or 2, which are the two real walk images. 0
			// and 2 both map to 2, while 1 and 3 map to 0.
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 0;
			if (moveX != 0)
				if (moveX > 0)
					moveX = 4 + moveX;
				else
					moveX = 0;
			else
				moveX = 8;
			return;
		}
		if (state == 0) {
			int p[] = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
			// Blocked by a tile valued 1 to the left, but only once the hero is within 8 pixels of
			// the left edge of its column.
			if (MapRenderer.tiles[p[0] - 1][p[1] - 1] == 1 && p[2] <= 8) {
				p = null;
				System.gc();
				return;
			}
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 0;
			moveX = 8;
		}
	}
	/**
	 * Mirror of `walkLeft`, with negative speeds. The blocking check on the right uses an offset
	 * of at least 24.
	 */
	void walkRight() {
		if (state == 4)
			return;
		if (facing == 1 && state == 1 && type == 5) {
			currentImage = restImage;
			state = 0;
			if (crouchImage != null) {
				crouchImage = null;
				System.gc();
			}
			return;
		}
		facing = 1;
		if (state == 1 && type > 1)
			return;
		releaseImages();
		if (platformIndex != -1) {
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 1;
			if (moveX != 0)
				if (moveX < 0)
					moveX = -4 + moveX;
				else
					moveX = 0;
			else
				moveX = -8;
			return;
		}
		if (state == 0) {
			int p[] = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
			if (MapRenderer.tiles[p[0] + 1][p[1] - 1] == 1 && p[2] >= 24) {
				p = null;
				System.gc();
				return;
			}

			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 1;
			moveX = -8;
		}
	}
	/**
	 * Handles three cases in order. It stands up from a crouch, pushes upward while already
	 * climbing, or starts a climb or short jump from rest.
	 */
	void moveUp() {
		inputMode = 0;
		if (state == 1 && type == 5) {
			state = 0;
			crouchImage = null;
			if (attackFrames != null)
				attackFrames = null;
			System.gc();
			return;
		}
		int p[] = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
		// While climbing, upward speed is only restored while the hero's own tile is value 2.
		if (state == 1 && (type == 3 || type == 2)) {
			if (MapRenderer.tiles[p[0]][p[1]] == 2)
				moveY = 4;
			p = null;
			System.gc();
			return;
		}
		if (state == 0) {
			// Starting a climb needs value 2 in the row above the hero's tile. The hero is then
			// snapped horizontally into 8..24 within the column. For example, offset 5 gives
			// `moveX` -3, which moves x right by 3 to offset 8.
			if (MapRenderer.tiles[p[0]][p[1] - 1] == 2) {
				if (climbFrames == null)
					try {
						climbFrames = new Image[2];
						for (int i = 0; i < climbFrames.length; i++)
							climbFrames[i] = Image.createImage("/images/boyc" + (i + 1) + ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				type = 2;
				if (p[2] < 8) {
					moveX = -8 + p[2];
					applyMovement();
				}
				if (p[2] > 24) {
					moveX = 8 - (32 - p[2]);
					applyMovement();
				}
				moveX = 0;
				moveY = 8;
				applyMovement();
				moveY = 4;
				frameIndex = 0;
				state = 1;
				p = null;
				System.gc();
				return;
			}
			// With no tile value 2 above, moving up becomes a short vertical jump, but only if no
			// vertical motion is active.
			if (moveY == 0) {
				if (jumpFrames == null)
					try {
						jumpFrames = new Image[3];
						for (int i = 0; i < jumpFrames.length; i++)
							jumpFrames[i] = Image.createImage("/images/boyj" + (i + 1) + ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				type = 4;
				attackPhase = 1;
				frameIndex = 0;
				state = 1;
				p = null;
				System.gc();
			}
		}
	}
	/**
	 * From rest or a crouch this begins a melee or weapon attack and records the starting state in
	 * `variant`. While jumping or falling with a weapon, it fires at once instead.
	 */
	void startAttack() {
		if (state == 0 || state == 1 && type == 5) {
			variant = (byte) state;
			frameIndex = 0;
			state = 4;
			return;
		}
		// `hitFrames` is cleared when no shot slot was free, because `spawnProjectile` has already
		// turned the weapon off.
		if (state == 1 && (type == 4 || type == 6) && weaponState == 1) {
			if (!spawnProjectile(projectiles, x, y)) {
				hitFrames = null;
				System.gc();
				return;
			}
			if (hitFrames == null)
				try {
					hitFrames = new Image[2];
					hitFrames[0] = Image.createImage("/images/boyf4.png");
					hitFrames[1] = Image.createImage("/images/boysf4.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			currentImage = hitFrames[0];
		}
	}
	/**
	 * Type 6 is the falling state. `moveY` -16 lowers the hero by 16 pixels per `applyMovement`
	 * call until `resolveTile` finds ground.
	 */
	void startFall() {
		type = 6;
		frameIndex = 0;
		moveX = 0;
		moveY = -16;
	}
	/**
	 * The down input crouches when on a platform or at rest on a tile that is not value 5. It
	 * descends while climbing, or starts a climb down when standing within 4 pixels of the top of
	 * a value-5 tile.
	 */
	void moveDown() {
		inputMode = 1;
		if (platformIndex != -1) {
			type = 5;
			if (attackFrames != null) {
				attackFrames = null;
				System.gc();
			}
			state = 1;
			try {
				crouchImage = Image.createImage("/images/boyj3.png");
			} catch (Exception f) {
				f.printStackTrace();
			}
			return;
		}
		int p[] = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
		if (state == 1 && (type == 3 || type == 2)) {
			if (MapRenderer.tiles[p[0]][p[1]] == 2)
				moveY = -4;
			p = null;
			System.gc();
			return;
		}
		if (state == 0) {
			// Any tile other than 5 under the hero makes it crouch instead of descending.
			if (MapRenderer.tiles[p[0]][p[1]] != 5) {
				type = 5;
				if (attackFrames != null) {
					attackFrames = null;
					System.gc();
				}
				state = 1;
				try {
					crouchImage = Image.createImage("/images/boyj3.png");
				} catch (Exception f) {
					f.printStackTrace();
				}
				p = null;
				System.gc();
				return;
			}
			// A climb down starts only near the top of the tile (vertical offset under 4). The
			// hero is snapped 8 pixels toward the column centre when within 8 pixels of either
			// edge, then dropped 16 pixels before the climb speed of -4 takes over.
			if (p[3] < 4) {
				if (climbFrames == null)
					try {
						climbFrames = new Image[2];
						for (int i = 0; i < climbFrames.length; i++)
							climbFrames[i] = Image.createImage("/images/boyc" + (i + 1) + ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				type = 3;
				if (p[2] <= 8) {
					moveX = -8;
					applyMovement();
				}
				if (p[2] >= 24) {
					moveX = 8;
					applyMovement();
				}
				moveX = 0;
				moveY = -16;
				applyMovement();
				moveY = -4;
				frameIndex = 0;
				state = 1;
				p = null;
				System.gc();
			}
		}
	}
	/**
	 * Puts the hero back at the level start: it scrolls the world back to `startX`/`startY`, moves
	 * the sprite to the spawn point, takes one life, refills energy and resets the countdown
	 * fields.
	 */
	void retreatAndRespawn() {
		game.playSfx(2);
		game.moveWorld(MapRenderer.startX - MapRenderer.offsetX, MapRenderer.startY - MapRenderer.offsetY);
		setPosition(spawnX, spawnY);
		moveX = 0;
		moveY = 0;
		--lives;
		state = 0;
		energy = 20;
		invulnerable = true;
		TreasureCanvas.minutesLeft = 4;
		TreasureCanvas.secondsLeft = 60;
	}
	/**
	 * Applies tile rules after a move, choosing a branch by `type`. Every path returns true.
	 */
	private boolean resolveTile() {
		int p[];
		// Crouching, not moving, or a stationary non-jump needs no tile check.
		if (type == 5 || state != 1 || moveX == 0 && moveY == 0 && type != 4)
			return true;
		p = toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
		if (type == 0 || type == 1) {
			// Walking off a value-0 tile with no platform underneath starts a fall once the offset
			// passes 4 (facing right) or drops below 28 (facing left).
			if (platformIndex == -1 && MapRenderer.tiles[p[0]][p[1]] == 0 && (p[2] >= 4 && facing == 1 || p[2] <= 28 && facing == 0)) {
				startFall();
				p = null;
				System.gc();
				return true;
			}
			if (MapRenderer.tiles[p[0]][p[1]] == 4 && p[2] < 16 || MapRenderer.tiles[p[0]][p[1]] == 3 && p[2] > 16) {
				startFall();
				p = null;
				System.gc();
				return true;
			}
			// `facing*2-1` is +1 for right and -1 for left. For example, facing right at offset 20
			// gives (20-16)*1 = 4 > 0, so the hero stops against a value-1 tile ahead.
			if (MapRenderer.tiles[p[0] + facing * 2 - 1][p[1] - 1] == 1 && (p[2] - 16) * (facing * 2 - 1) > 0) {
				state = 0;
				frameIndex = 0;
				moveX = 0;
			}
			p = null;
			System.gc();
			return true;
		}
		if (type == 2 || type == 3) {
			if (moveY == 0) {
				p = null;
				System.gc();
				return true;
			}
			// Climbing up ends at a value-5 tile, with a final nudge of up to 16 pixels so the
			// hero stands on it. Climbing down ends on a value-1 tile within 4 pixels of the top.
			if (inputMode == 0) {
				if (MapRenderer.tiles[p[0]][p[1] - 1] == 5 && p[3] < 4) {
					moveY = 16;
					applyMovement();
					state = 0;
					frameIndex = 0;
					moveY = 0;
				} else if (MapRenderer.tiles[p[0]][p[1]] == 5) {
					if (p[3] >= 4) {
						moveY = 4;
						applyMovement();
					}
					state = 0;
					frameIndex = 0;
					moveY = 0;
				}
			} else if (inputMode == 1)
				if (MapRenderer.tiles[p[0]][p[1]] == 1 && p[3] < 4) {
					state = 0;
					frameIndex = 0;
					moveY = 0;
				}
			p = null;
			System.gc();
			return true;
		}
		// Falling onto a value-6 tile costs a life, or ends the game on the last life. Landing on
		// 1 or 5, or on the raised half of 3 or 4, sets frame 3. `updateFrame` counts that down to
		// 2 and then ends the fall.
		if (type == 6) {
			if (MapRenderer.tiles[p[0]][p[1]] == 6) {
				if (lives > 1)
					retreatAndRespawn();
				else {
					TreasureCanvas.state = TreasureCanvas.STATE_CLOSE_WIPE;
					TreasureCanvas.frameCounter = 0;
					game.playSfx(2);
				}
			} else if (frameIndex != 2) {
				if (MapRenderer.tiles[p[0]][p[1]] == 1 || MapRenderer.tiles[p[0]][p[1]] == 5) {
					frameIndex = 3;
					moveY = 0;
				} else if (MapRenderer.tiles[p[0]][p[1]] == 4 && p[2] > 16) {
					frameIndex = 3;
					moveY = 0;
				} else if (MapRenderer.tiles[p[0]][p[1]] == 3 && p[2] < 16) {
					frameIndex = 3;
					moveY = 0;
				}
			}
			p = null;
			System.gc();
			return true;
		}
		// `frameIndex` 2 is the raised frame of a jump, because `updateFrame` lifts y by 16 when
		// moving to frame 1 and lowers it on the return to 0.
		if (type == 4) {
			if (attackPhase == 1 && frameIndex == 2) {
				if (MapRenderer.tiles[p[0]][p[1] + 1] == 0) {
					startFall();
					p = null;
					System.gc();
					return true;
				}
			} else if (attackPhase == 2) {
				// At the peak of a long jump, the tile below decides the outcome. An empty tile
				// beside a value-1 tile near the matching edge lets the jump finish, and any other
				// empty or value-6 tile below starts a fall.
				if (frameIndex == 2) {
					if (MapRenderer.tiles[p[0]][p[1] + 1] == 4 && p[2] < 16 || MapRenderer.tiles[p[0]][p[1] + 1] == 3
							&& p[2] > 16) {
						startFall();
						p = null;
						System.gc();
						return true;
					}
					if (MapRenderer.tiles[p[0]][p[1] + 1] == 0) {

						if (MapRenderer.tiles[p[0] - 1][p[1] + 1] == 1 && p[2] < 8 && facing == 0) {
							p = null;
							return true;
						}
						if (MapRenderer.tiles[p[0] + 1][p[1] + 1] == 1 && p[2] >= 25 && facing == 1) {
							p = null;
							return true;
						}
						startFall();
						p = null;
						System.gc();
						return true;
					}
					if (MapRenderer.tiles[p[0]][p[1] + 1] == 6)
						if (MapRenderer.tiles[p[0] + facing * 2 - 1][p[1] + 1] == 1 && (p[2] >= 31 || p[2] <= 0)) {
							p = null;
							return true;
						} else {
							startFall();
							p = null;
							System.gc();
							return true;
						}
					p = null;
					return true;
				}
				// mid-jump collision with a wall ahead
				if (MapRenderer.tiles[p[0] + facing * 2 - 1][p[1] - 1] == 1 && facing == 1 && p[2] >= 8
						|| MapRenderer.tiles[p[0] + facing * 2 - 1][p[1] - 1] == 1 && facing == 0 && p[2] <= 24) {
					startFall();
					p = null;
					System.gc();
					return true;
				}
				p = null;
				return true;
			}
			p = null;
			return true;
		}
		p = null;
		return true;
	}
	/**
	 * Checks flying shots only, and spends the first one that hits. A shot hits when it is within
	 * `hitbox[0]+11` pixels horizontally and has not yet passed the target in its travel
	 * direction. Its y must also lie in `[y-hitbox[1], y]`.
	 */
	public boolean hitProjectile(int x, int y, byte hitbox[]) {
		if (weaponState == 0)
			return false;
		for (int i = 0; i < projectiles.length; i++)
			if (projectiles[i][2] == 1)
				if (Math.abs(projectiles[i][0] - x) <= hitbox[0] + 11) {
					// For a shot moving right (+1), `projectile.x - x <= 0` means the target is
					// still ahead or level with it.
					if ((projectiles[i][0] - x) * (projectiles[i][3] * 2 - 1) <= 0) {
						if (projectiles[i][1] >= y - hitbox[1] && y >= projectiles[i][1]) {
							projectiles[i][2] = -1;
							return true;
						}
					}
				}

		return false;
	}
	/**
	 * Scrolls the world while the camera offset stays within -1008..0 horizontally and -48..0
	 * vertically, and the hero is inside the centre band (x 64..80, y 72..88). Otherwise it moves
	 * the sprite on screen. A vertical move that would leave 0..208 counts as falling off the map.
	 */
	void applyMovement() {
		if (moveX != 0)
			if (MapRenderer.offsetX + moveX >= -1008 && (MapRenderer.offsetX + moveX <= 0)
					&& (x >= 64 || facing == 0) && (x <= 80 || facing == 1))
				game.moveWorld(moveX, 0);
			else if (x + -moveX < 176 && x + -moveX > 0)
				x += -moveX;
		if (moveY != 0)
			if (MapRenderer.offsetY + moveY >= -48 && (MapRenderer.offsetY + moveY <= 0)
					&& (moveY > 0 && y <= 88 || moveY < 0 && y >= 72))
				game.moveWorld(0, moveY);
			else if (y + -moveY < 208 && y + -moveY > 0)
				y += -moveY;
			else {
				// fell off the map: respawn and lose energy
				game.moveWorld(MapRenderer.startX - MapRenderer.offsetX, MapRenderer.startY - MapRenderer.offsetY);
				setPosition(spawnX, spawnY);
				moveX = 0;
				moveY = 0;
				state = 0;
				invulnerable = true;
				game.playSfx(2);
				// Falling off the map costs 4 energy. If energy drops to 0 or below, the hero
				// loses a life and gets full energy, or the game closes on the last life.
				energy -= 4;
				if (energy <= 0)
					if (lives > 1) {
						--lives;
						energy = 20;
					} else {
						TreasureCanvas.state = TreasureCanvas.STATE_CLOSE_WIPE;
						TreasureCanvas.frameCounter = 0;
					}
			}
		// Tile rules apply only while moving (`state` 1), so a respawn above, which sets `state`
		// 0, skips them.
		if (state == 1) {
			if (!resolveTile()) {
				moveX = 0;
				moveY = 0;
			}
			System.gc();
		}
	}
	// returns tile column, tile row and the offsets inside that tile
	public int[] toTileCoords(int cameraX, int cameraY) {
		// Tiles are 32 pixels wide and 16 high. For example, a world x of 70 gives column 2 at
		// offset 6. Callers index neighbours such as `[p[0]-1]` and `[p[1]+1]` without bounds
		// checks.
		int p[] = {
				0, 0, 0, 0
		};
		p[0] = (x - cameraX) / 32;
		p[1] = (y - cameraY) / 16;
		p[2] = (x - cameraX) % 32;
		p[3] = (y - cameraY) % 16;
		return p;
	}
	/**
	 * Walk frames 1 and 3 reuse the rest image, so the four-step walk cycle alternates the two
	 * step images with the standing pose.
	 */
	private void loadImages() {
		try {
			restImage = Image.createImage("/images/boyrest.png");
			walkFrames = new Image[4];
			walkFrames[0] = Image.createImage("/images/boyw1.png");
			walkFrames[2] = Image.createImage("/images/boyw3.png");
			walkFrames[1] = restImage;
			walkFrames[3] = restImage;
			enduredImage = Image.createImage("/images/boyendure.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drops every action image except the walk, rest, endure, fall and hit images.
	 */
	void releaseImages() {
		if (crouchImage != null)
			crouchImage = null;
		if (jumpFrames != null)
			jumpFrames = null;
		if (climbFrames != null)
			climbFrames = null;
		if (attackFrames != null)
			attackFrames = null;
		System.gc();
	}
	/**
	 * Sets a new spawn point and restores every per-level value. `lives` and `scoreRemainder` are
	 * kept as they are.
	 */
	void resetState(int x, int y, int facing) {
		setPosition(x, y);
		spawnX = x;
		spawnY = y;
		Hero.facing = facing;
		size[0] = 20;
		size[1] = 30;
		invulnerable = true;
		energy = 20;
		state = 0;
		attackPhase = 0;
		frameIndex = 0;
		moveX = 0;
		moveY = 0;
		variant = 0;
		weaponState = 0;
		relics = 0;
		weaponReady = false;
		platformIndex = -1;
		blinkTimer = 0;
		inputMode = 0;
		projectiles = null;
		projectileImage = null;
		jumpFrames = null;
		crouchImage = null;
		fallImage = null;
		attackFrames = null;
		climbFrames = null;
		hitFrames = null;
		System.gc();
	}
	/**
	 * Advances the firing cycle 0→1→2→0 each frame. Phase 2 fires a shot and shows the standing or
	 * crouched firing frame chosen by `variant`. Phase 0 returns to the state held in `variant`
	 * with `type` 5.
	 */
	void cycleAttack() {
		attackPhase++;
		attackPhase %= 3;
		// If no shot slot is free, the weapon is now off, so restarting `state` 4 at frame 0 sends
		// the next frames through `advanceAttack`.
		if (attackPhase == 2) {
			if (!spawnProjectile(projectiles, x, y)) {
				state = 4;
				attackPhase = 0;
				frameIndex = 0;
				hitFrames = null;
				System.gc();
				return;
			}
			if (hitFrames == null)
				try {
					hitFrames = new Image[2];
					hitFrames[0] = Image.createImage("/images/boyf4.png");
					hitFrames[1] = Image.createImage("/images/boysf4.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			currentImage = hitFrames[variant];
		} else if (attackPhase == 0) {
			state = variant;
			type = 5;
		}
	}
	/**
	 * Called once per tick to pick `currentImage` for the current state. Jump and fall steps also
	 * move y here or finish the action.
	 */
	void updateFrame() {
		switch (state) {
		case 0:
			currentImage = restImage;
			attackPhase = 0;
			break;
		case 1:
			switch (type) {
			case 0:
			case 1:
				// `frameIndex` is reduced before use, because `walkLeft`/`walkRight` may leave it
				// at 2 and the cycle runs 0..3.
				frameIndex %= 4;
				currentImage = walkFrames[frameIndex];
				frameIndex++;
				break;

			case 2:
			case 3:
				if (moveY != 0) {
					frameIndex++;
					frameIndex %= 2;
				}
				currentImage = climbFrames[frameIndex];
				break;

			case 4:
				// Frames run 0→1→2→0. Moving to 1 raises y by 16, and the return to 0 lowers it
				// and ends the jump at rest.
				currentImage = jumpFrames[frameIndex];
				if (attackPhase == 1) {
					platformIndex = -1;
					frameIndex++;
					frameIndex %= 3;
					if (frameIndex == 1)
						y -= 16;
					else if (frameIndex == 0)
						y += 16;
					if (frameIndex == 0) {
						state = 0;
						moveY = 0;
						attackPhase = 0;
					}
				} else if (attackPhase == 2) {
					platformIndex = -1;
					frameIndex++;
					frameIndex %= 3;
					// The long jump moves 24 pixels per frame toward the facing side: -24 for
					// right, because positive `moveX` means left.
					moveX = -(facing * 2 - 1) * 24;
					if (frameIndex == 1) {
						y -= 16;
					} else if (frameIndex == 0) {
						y += 16;
					}
					if (frameIndex == 0) {
						state = 0;
						moveX = 0;
						moveY = 0;
						attackPhase = 0;
					}
				}
				break;
			case 5:
				currentImage = crouchImage;
				break;

			case 6:
				// Frame 2 ends the fall. `resolveTile` sets frame 3 on landing, which is stepped
				// down to 2 here, so the fall image shows once more before the rest pose.
				if (frameIndex == 2) {
					state = 0;
					type = 5;
					frameIndex = 0;
					moveX = 0;
					currentImage = restImage;
					if (fallImage != null) {
						fallImage = null;
						System.gc();
					}
					break;
				}
				if (frameIndex == 3)
					frameIndex--;
				if (fallImage == null)
					try {
						fallImage = Image.createImage("/images/boyj1.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				currentImage = fallImage;
				break;
			}
			break;

		// State 2 shows the endure image for two ticks, vibrating when sound is enabled, and then
		// returns to rest. Vibration errors are ignored.
		case 2:
			if (game.soundEnabled)
				try {
					DeviceControl.startVibra(100, 300L);
				} catch (Exception e) {
				}
			frameIndex++;
			frameIndex %= 2;
			currentImage = enduredImage;
			moveX = 0;
			if (frameIndex == 0) {
				state = 0;
			}
			break;

		// Without a weapon the attack is a melee sequence. With one, it is the firing cycle.
		case 4:
			if (weaponState == 0) {
				advanceAttack();
			} else {
				cycleAttack();
			}
			break;
		}
	}
	/**
	 * Plays three melee frames and then restores the state saved in `variant`. The standing attack
	 * moves the hero forward 4 on frame 0 and 8 on frame 2, which the finish undoes with 12. The
	 * crouched attack moves 4 and undoes 4.
	 */
	void advanceAttack() {
		if (frameIndex == 3) {
			state = variant;
			frameIndex = 0;
			if (variant == 0) {
				if (facing == 1)
					x -= 12;
				else
					x += 12;
				currentImage = restImage;
			} else {
				if (facing == 1)
					x -= 4;
				else
					x += 4;
				currentImage = crouchImage;
			}
			return;
		}
		if (attackFrames == null)
			try {
				attackFrames = new Image[3];
				if (variant == 0) {
					for (int i = 0; i < attackFrames.length; i++)
						attackFrames[i] = Image.createImage("/images/boyf" + (i + 1) + ".png");

				} else {
					for (int i = 0; i < attackFrames.length; i++)
						attackFrames[i] = Image.createImage("/images/boysf" + (i + 1) + ".png");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		currentImage = attackFrames[frameIndex];
		if (variant == 0) {
			switch (frameIndex) {
			case 0:
				if (facing == 1)
					x += 4;
				else
					x -= 4;
				break;

			case 2:
				if (facing == 1)
					x += 8;
				else
					x -= 8;
				break;
			}
		} else if (frameIndex == 2)
			if (facing == 1)
				x += 4;
			else
				x -= 4;
		frameIndex++;
	}
	/**
	 * Draws the hero with its top-left 14 pixels left of and 32 pixels above (x, y), mirrored when
	 * facing left. Anchor 20 is TOP|LEFT.
	 */
	public void paint(Graphics g) {
		DirectGraphics dg;
		if (invulnerable) {
			blinkTimer++;
			if (blinkTimer == 20) {
				blinkTimer = 0;
				invulnerable = false;
			}
			// While invulnerable, each paint advances the blink counter. One paint in three is
			// skipped, and invulnerability ends after 20 paints.
			if (blinkTimer % 3 != 1)
				if (facing == 1) {
					g.drawImage(currentImage, x - 14, y - 32, 20);

				} else {
					dg = DirectUtils.getDirectGraphics(g);
					dg.drawImage(currentImage, x - 14, y - 32, 20, DirectGraphics.FLIP_HORIZONTAL);
				}
		} else if (facing == 1) {
			g.drawImage(currentImage, x - 14, y - 32, 20);

		} else {
			dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(currentImage, x - 14, y - 32, 20, DirectGraphics.FLIP_HORIZONTAL);
		}
		// Flying shots move 10 pixels per paint in their own direction. They are marked spent once
		// x reaches 188 or more, or -12 or less.
		if (weaponState == 1) {
			for (int i = 0; i < projectiles.length; i++)
				if (projectiles[i][2] == 1) {
					if (projectiles[i][3] == 1)
						g.drawImage(projectileImage, projectiles[i][0], projectiles[i][1] - 4, 20);

					else {
						dg = DirectUtils.getDirectGraphics(g);
						dg.drawImage(projectileImage, projectiles[i][0] - 11, projectiles[i][1] - 4, 20,
								DirectGraphics.FLIP_HORIZONTAL);
					}
					if (projectiles[i][0] >= 188 || projectiles[i][0] <= -12)
						projectiles[i][2] = -1;
					else
						projectiles[i][0] += 10 * (projectiles[i][3] * 2 - 1);
				}

		}
	}
}
