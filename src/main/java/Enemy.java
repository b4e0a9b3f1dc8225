import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Handles the logic and rendering of a thug enemy.
public final class Enemy extends Actor {

	// Sprite assets
	private static boolean animationsLoaded = false;
	/**
	 * These are static, so one copy is shared by every Enemy. The first constructor loads them and
	 * unloadAssets clears them for all.
	 */
	private static SpriteSheet thugSheet;
	private static SpriteSheet sharedSheet;
	private static AnimationData thugAnimations;
	private static AnimationData bodyAnimations;

	// State
	private boolean awake;
	/**
	 * Counts down between AI decisions while walking.
	 */
	private int thinkTimer;
	private boolean searching;
	private boolean fleeing;
	/**
	 * Think ticks spent without searching; the search resumes on the third.
	 */
	private int retreatSteps;
	private int delay;
	private int speed;

	/**
	 * game.player must already exist, because the shared body sheet comes from it.
	 */
	public Enemy(Game game) throws Exception {
		// Enemy sprites
		// Load animation library data/images for all sprites if they haven't been loaded yet

		if (!animationsLoaded) {
			thugSheet = new SpriteSheet() {
				{
					// Appended to the error message to tell which loading step failed.
					String position = "~before anything";

					try {
						// Create resource reader
						ResourceReader resources = new ResourceReader("/" + "cThugT" + ".spt");

						// Skip name string as we already know it
						position = "~before skipping";
						// The skip size is the first byte's value plus one.
						resources.readBytes(new byte[resources.readByte() + 1]);

						// Read source blocks (frame source rectangles)
						position = "~before blocks";
						int sourceBlockCount = resources.readByte();

						frameX = new int[sourceBlockCount];
						frameY = new int[sourceBlockCount];
						frameWidth = new int[sourceBlockCount];
						frameHeight = new int[sourceBlockCount];

						for (int i = 0; i < sourceBlockCount; i++) {
							frameX[i] = resources.readByte();
							frameY[i] = resources.readByte();
							frameWidth[i] = resources.readByte();
							frameHeight[i] = resources.readByte();
						}

						// Load the image
						position = "~before create image";
						image = Image.createImage("/" + "cThugT" + ".spi");
						width = image.getWidth();
						height = image.getHeight();

						// Close resource reader
						position = "~before close";
						resources.close();
					} catch (Exception ex) {
						// Throw an exception with what causes it and the path of the loading image
						throw new Exception(ex.toString()
										+ "                               ~Error at GLib:~"
										+ "cThugT" + ".spt" + position);
					}
				}
			};

			// Get the shared sprite sheet from the player class
			sharedSheet = game.player.getBodySheet();

			// Load all the animations for all the sprites
			// Extract the actual animation data from the raw data segment
			thugAnimations = new AnimationData() {
				{
					// Reopens the same .spt file and reads from its third byte. Every animation
					// has the same frame count, but each frame has its own sprite count.
					try {
						// Create resource reader
						ResourceReader resources = new ResourceReader("/" + "cThugT" + ".spt");

						// Skip two bytes
						resources.skipBytes(2);

						// Get the animation count and the frame count
						int animationCount = resources.readByte();
						int frameCount = resources.readByte();

						frameIds = new int[animationCount][][];
						offsetX = new int[animationCount][][];
						offsetY = new int[animationCount][][];

						for (int i = 0; i < animationCount; i++) {
							frameIds[i] = new int[frameCount][];
							offsetX[i] = new int[frameCount][];
							offsetY[i] = new int[frameCount][];

							for (int i1 = 0; i1 < frameCount; i1++) {
								int frameSpriteCount = resources.readByte();
								frameIds[i][i1] = new int[frameSpriteCount];
								offsetX[i][i1] = new int[frameSpriteCount];
								offsetY[i][i1] = new int[frameSpriteCount];

								for (int i2 = 0; i2 < frameSpriteCount; i2++) {
									frameIds[i][i1][i2] = resources.readByte();
									int tempOffsetX = resources.readByte();
									int tempOffsetY = resources.readByte();
									// Offsets are stored as bytes, with 128 to 255 meaning
									// negatives: 200 becomes -56.
									offsetX[i][i1][i2] = tempOffsetX < 128 ? tempOffsetX : tempOffsetX - 256;
									offsetY[i][i1][i2] = tempOffsetY < 128 ? tempOffsetY : tempOffsetY - 256;
								}
							}
						}

						// Close resource reader
						resources.close();
					} catch (Exception ex) {
						// The cause is dropped; only this message reaches the caller.
						throw new Exception("~Error loading~animation library");
					}
				}
			};

			// These body animations index into sharedSheet.
			bodyAnimations = new AnimationData() {
				{
					try {
						// Create resource reader
						ResourceReader resources = new ResourceReader("/" + "cThugB" + ".spt");

						// Skip two bytes
						resources.skipBytes(2);

						// Get the animation count and the frame count
						int animationCount = resources.readByte();
						int frameCount = resources.readByte();

						frameIds = new int[animationCount][][];
						offsetX = new int[animationCount][][];
						offsetY = new int[animationCount][][];

						for (int i = 0; i < animationCount; i++) {
							frameIds[i] = new int[frameCount][];
							offsetX[i] = new int[frameCount][];
							offsetY[i] = new int[frameCount][];

							for (int i1 = 0; i1 < frameCount; i1++) {
								int frameSpriteCount = resources.readByte();
								frameIds[i][i1] = new int[frameSpriteCount];
								offsetX[i][i1] = new int[frameSpriteCount];
								offsetY[i][i1] = new int[frameSpriteCount];

								for (int i2 = 0; i2 < frameSpriteCount; i2++) {
									frameIds[i][i1][i2] = resources.readByte();
									int tempOffsetX = resources.readByte();
									int tempOffsetY = resources.readByte();
									offsetX[i][i1][i2] = tempOffsetX < 128 ? tempOffsetX : tempOffsetX - 256;
									offsetY[i][i1][i2] = tempOffsetY < 128 ? tempOffsetY : tempOffsetY - 256;
								}
							}
						}

						// Close resource reader
						resources.close();
					} catch (Exception ex) {
						throw new Exception("~Error loading~animation library");
					}
				}
			};

			// Enemy loaded
			animationsLoaded = true;
		}

		// Initial parameters
		world = game;
		phase = 0;
		state = 0;
		facing = 0;
		animRow = 0;
		frameIndex = 0;
		x = 0;
		y = 0;
		// radius is the height of the first body sprite of animation 0, frame 0. It scales every
		// distance check and the spawn offset.
		radius = sharedSheet.frameHeight[bodyAnimations.frameIds[0][0][0]];
		searching = true;
		fleeing = false;
	}

	// Removes references for all assets used by this class
	public final void unloadAssets() {
		// Clears the assets for every enemy; the next constructor reloads them. The shared sheet
		// comes from the player, so only the reference is dropped here.
		if (animationsLoaded) {
			// Free all the Enemy's resources
			thugSheet = null;
			sharedSheet = null;
			thugAnimations = null;
			bodyAnimations = null;

			// Enemy unloaded
			animationsLoaded = false;
		}
	}

	// Set idle state
	public final void setIdle() {
		state = 0; // idle

		// With delay 2, an awake enemy leaves idle on its second update.
		delay = 2;
		animRow = 0; // idle
		frameIndex = 0;
		animPlaying = false;
	}

	// Set walking state
	public final void startWalking(int dir) {
		state = 1; // walk

		// Pixels per update.
		speed = 5;
		facing = dir;
		animRow = 1; // walk
		frameIndex = 0;
		animPlaying = false;
	}

	// Set chasing state
	public final void chase() {
		// When the player is in state 13 the enemy turns around. The state set below overrides the
		// walking state, so only the new direction and speed remain.
		if (world.player.state == 13) {
			startWalking(facing == 1 ? 0 : 1);
		}

		// Attack range is radius plus a third: with radius 30, closer than 40 pixels horizontally.
		if (Math.abs(world.player.x - x) < radius + radius / 3) {
			state = 2; // attack
			animRow = 2; // attack
		} else {
			state = 3; // impulse
			animRow = 3; // impulse
		}

		frameIndex = 0;
		animPlaying = false;
	}

	// Makes the enemy take a hit to its health
	// The parameter specifies if it should recoil
	public final void takeDamage(boolean noRecoil, int damage) {
		health -= damage;

		if (health <= 0) {
			die();
		} else {
			state = 4; // damage

			if (!noRecoil) {
				// The push follows the player's facing. Each damage update that can move halves
				// it, so the enemy moves 8, 4 and 2 pixels, 14 in all, and is idle on the fourth
				// update.
				speed = (world.player.facing == 1 ? -8 : 8);
			} else {
				speed = 0;
			}

			delay = 4;
			animRow = 4; // damage
		}

		frameIndex = 0;
		animPlaying = false;
	}

	public final void die() {
		state = 5; // death

		animRow = 5; // death
		frameIndex = 0;
		animPlaying = false;
	}

	public final void spawn(int x, int y, int dir, boolean startActive) {
		// Activate the enemy
		active = true;

		// Set enemy spawn coordinates
		this.x = x;
		// The given y is the foot position; the enemy is placed radius pixels above it.
		this.y = y - radius;

		// Set enemy facing direction
		facing = dir;
		awake = startActive;

		thinkTimer = 0;
		searching = true;
		fleeing = false;
		retreatSteps = 0;

		// Set enemy health
		health = 100;

		// Set enemy idle
		setIdle();
	}

	public final void update() {
		// Return if the enemy is not active
		if (!active) {
			return;
		}

		// Store current animation length and check if we have finished playing it
		int animLength = thugAnimations.frameIds[0][animRow].length;
		// finished is true on the last frame, and lastFrame on the one before it.
		boolean finished = (frameIndex + 1 == animLength);

		// Flag whether the next frame is the last one
		lastFrame = (frameIndex + 2 == animLength);

		// Perform state-specific logic
		boolean advanceFrame = false;

		switch (state) {
		// Handles IDLE
		case 0:
			// Inactive enemies stay idle.
			if (awake && --delay <= 0) {
				// Start walking towards the player
				startWalking(world.player.x < x ? 1 : 0);
			}

			advanceFrame = true;

			break;

		// Handles WALK
		case 1:
			// Check if the enemy still has sight of the player
			if (awake && thinkTimer-- <= 0) {
				// thinkTimer is tested before decrementing, so it fires at 0 and then on every
				// fifth walking update.
				thinkTimer = 4;

				if (searching) {
					// Stop searching if we can't find him
					if (Math.abs(world.player.y - y) > radius * 2) {
						// A player more than two radii away vertically is out of reach, and the
						// enemy switches to fleeing.
						searching = false;
						fleeing = true;
						retreatSteps = 0;
					} else {
						if (world.player.x < x) {
							facing = 1;
						} else {
							facing = 0;
						}
					}

					// Check range on the X and Y axis
					if (Math.abs(world.player.x - x) < radius * 2
							&& Math.abs(world.player.y - y) < radius * 2) {
						// Chase the player only if he is in a state from which we can attack him
						switch (world.player.state) {
						// Player states not listed here, such as 9 to 11 and 13, do not trigger a
						// chase.
						case 0: // idle
						case 1: // walk
						case 2: // attack
						case 3: // impulse
						case 4: // damage
						case 5: // death
						case 6: // dead
						case 7: // elevator
						case 8: // ladder
						case 12: // cursor
							chase();

							break;
						}
					}
				} else if (fleeing
							   && Math.abs(world.player.y - y) < radius * 2) {
					// Search again if the player is near
					searching = true;
					fleeing = false;
				} else {
					// Give up the search if we didn't find him after two walks
					if (retreatSteps++ > 1) {
						// Search again
						searching = true;
						// This branch also serves fleeing enemies whose player stays out of
						// vertical range, so fleeing also ends on the third think tick.
						fleeing = false;
					}
				}
			}

			// Walk forwards and perform walking animation
			int nextPosX = x + (facing == 1 ? -speed : speed);

			if (canMoveTo(nextPosX, y) && insideStage(nextPosX, y)) {
				x = nextPosX;
			} else {
				// Give up the search on the current direction if we found a wall or a collision
				if (facing == (world.player.x < x ? 1 : 0)) {
					// Blocked while facing the player: searching stops so the next think tick does
					// not turn the enemy straight back into the wall.
					searching = false;
					retreatSteps = 0;
				}

				// Turn around if I hit a wall
				startWalking(facing == 1 ? 0 : 1);
			}

			advanceFrame = true;

			break;

		// Handle ATTACK and IMPULSE
		case 2:
		// The last frame is held until an update sees finished; then the enemy walks off in the
		// opposite direction.
		case 3:
			// Stop walking and keep checking for animations to finish
			if (finished) {
				// Start walking again
				startWalking(facing == 1 ? 0 : 1);
			}

			break;

		// Handles DAMAGE
		case 4:
			if (--delay <= 0) {
				setIdle();
			} else {
				// When blocked, speed is not halved and the enemy stays put until the delay ends.
				if (canMoveTo(x + speed, y)) {
					x += speed;

					speed /= 2;
				}
			}

			break;

		// Handles DEATH
		case 5:
			// Finish when the animation is finished
			if (finished) {
				// The last death frame stays shown during the dead state.
				state = 6; // dead

				// Spend a few frames in the dead state
				delay = 10;
			}

			break;

		// Handles DEAD
		case 6:
			// With delay 10, render skips even delays, so the body blinks for 10 updates before
			// being disabled.
			if (--delay <= 0) {
				active = false;
			}

			break;

		default:
			break;
		}

		// Handle animation advancement
		if (finished) {
			// Only idle and walk loop; other states hold their last frame.
			if (advanceFrame) {
				frameIndex = 0;
			}
		} else {
			// Advance the animation
			if (animPlaying) {
				frameIndex++;
			}
		}
	}

	// Check collisions with bottom and walls
	public final boolean canMoveTo(int x, int y) {
		// Stage bounds and the base check must allow the position, and isBlocked must report no
		// block.
		return super.canMoveTo(x, y) && insideStage(x, y) && !isBlocked(x, y);
	}

	public final void render(Graphics graphics) {
		// Return if the enemy is not active
		if (!active) {
			return;
		}

		// Return every two frames if we have been killed
		if (state == 6 // dead
				&& delay % 2 == 0) {
			return;
		}

		// Draw the sprite
		super.drawBody(graphics, thugSheet, sharedSheet, thugAnimations, bodyAnimations);
	}
}
