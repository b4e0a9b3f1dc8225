/*
 * Enemy actor driven by a per-tick state machine: update reads state and either moves the vampire,
 * counts down step, or calls a transition method, most of which set state and animRow to the same
 * number and restart the animation. The first constructor loads three sprite sheets and three
 * animation maps into static fields shared by every instance, guarded by loaded. active starts
 * false, and update and draw return at once until spawn sets it. Movement is tested through
 * canStandAt, and draw chooses the sheet by state, kind and facing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Vampire extends Actor {
	private static boolean loaded = false;
	private static SpriteSheet spritesT;
	private static SpriteSheet spritesB;
	private static SpriteSheet spritesH;
	private static AnimationData frameMapT;
	private static AnimationData frameMapB;
	private static AnimationData frameMapH;

	private static Random random;

	public int kind;
	/**
	 * aggressive gates all decision making in state 0; cooldown spaces those decisions out,
	 * patrolling and returning track whether the player is within vertical reach, and idleCount
	 * limits how long a vampire waits before patrolling again.
	 */
	private boolean aggressive;
	private int cooldown;
	private boolean patrolling;
	private boolean returning;
	private int idleCount;
	/**
	 * summons counts minions spawned in state 3 and is zeroed while transforming; transforms goes
	 * up on every tick spent in state 13 and is zeroed in states 3 and 12; state 0 only picks the
	 * matching move while each is below 2.
	 */
	private int summons;
	private int transforms;

	public Vampire(Game world) throws Exception {
		// Only the first construction loads; later instances reuse the static sheets and maps
		// until releaseSprites clears loaded.
		if (!loaded) {
			spritesT = new SpriteSheet() {{
				String vampireName = "cVampireT";
				// step records the last stage reached so the rethrown message can name where
				// loading failed.
				String step = "~before anything";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					step = "~before skipping";
					// The first byte gives a length n, and n+1 further bytes are skipped to reach
					// the frame block count.
					in.readBytes(new byte[in.readByte()+1]);

					step = "~before blocks";
					int blocks = in.readByte();
					frameX = new int[blocks];
					frameY = new int[blocks];
					frameWidth = new int[blocks];
					frameHeight = new int[blocks];
					// Each block is four bytes: the source x, y, width and height of one frame
					// inside the .spi image.
					for (int c=0; c<blocks; c++) {
						frameX[c] = in.readByte();
						frameY[c] = in.readByte();
						frameWidth[c] = in.readByte();
						frameHeight[c] = in.readByte();

					}
					step = "~before create image";
					image = Image.createImage("/"+vampireName+".spi");
					width = image.getWidth();
					height = image.getHeight();
					step = "~before close";
					in.close();

				} catch (Exception e) {
					throw new Exception(e.toString()+"                               ~Error at GLib:~"+vampireName+".spt"+step);
				}
			}};

			spritesB = new SpriteSheet() {{
				String vampireName = "cVampireB";
				String step = "~before anything";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					step = "~before skipping";
					in.readBytes(new byte[in.readByte()+1]);

					step = "~before blocks";
					int blocks = in.readByte();
					frameX = new int[blocks];
					frameY = new int[blocks];
					frameWidth = new int[blocks];
					frameHeight = new int[blocks];
					for (int c=0; c<blocks; c++) {
						frameX[c] = in.readByte();
						frameY[c] = in.readByte();
						frameWidth[c] = in.readByte();
						frameHeight[c] = in.readByte();

					}
					step = "~before create image";
					image = Image.createImage("/"+vampireName+".spi");
					width = image.getWidth();
					height = image.getHeight();
					step = "~before close";
					in.close();

				} catch (Exception e) {
					throw new Exception(e.toString()+"                               ~Error at GLib:~"+vampireName+".spt"+step);
				}
			}};

			spritesH = new SpriteSheet() {{
				String vampireName = "cVampireH";
				String step = "~before anything";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					step = "~before skipping";
					in.readBytes(new byte[in.readByte()+1]);

					step = "~before blocks";
					int blocks = in.readByte();
					frameX = new int[blocks];
					frameY = new int[blocks];
					frameWidth = new int[blocks];
					frameHeight = new int[blocks];
					for (int c=0; c<blocks; c++) {
						frameX[c] = in.readByte();
						frameY[c] = in.readByte();
						frameWidth[c] = in.readByte();
						frameHeight[c] = in.readByte();

					}
					step = "~before create image";
					image = Image.createImage("/"+vampireName+".spi");
					width = image.getWidth();
					height = image.getHeight();
					step = "~before close";
					in.close();

				} catch (Exception e) {
					throw new Exception(e.toString()+"                               ~Error at GLib:~"+vampireName+".spt"+step);
				}
			}};

			


			frameMapT = new AnimationData() {{
				String vampireName = "cVampireT";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					// The .spt resource is opened again for the animation map: after two skipped
					// bytes come a group count and a row count, then for each row a frame count
					// followed by a frame id and two offset bytes per frame.
					in.skipBytes(2);

					int groups = in.readByte();
					int directions = in.readByte();

					frameIds = new int[groups][][];
					offsetX = new int[groups][][];
					offsetY = new int[groups][][];
					for (int i=0; i<groups; i++) {
						frameIds[i] = new int[directions][];
						offsetX[i] = new int[directions][];
						offsetY[i] = new int[directions][];
						for (int j=0; j<directions; j++) {
							int frames = in.readByte();
							frameIds[i][j] = new int[frames];
							offsetX[i][j] = new int[frames];
							offsetY[i][j] = new int[frames];
							for (int k=0; k<frames; k++) {
								frameIds[i][j][k] = in.readByte();
								int x = in.readByte();
								int y = in.readByte();
								// Offset bytes are read as two's complement, so 250 becomes -6 and
								// 127 stays 127.
								offsetX[i][j][k] = (x<128) ?x :x-256;
								offsetY[i][j][k] = (y<128) ?y :y-256;
							}
						}
					}
					in.close();

				} catch (Exception e) {
					throw new Exception("~Error loading~animation library");
				}		
			}};

			frameMapB = new AnimationData() {{
				String vampireName = "cVampireB";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					in.skipBytes(2);

					int groups = in.readByte();
					int directions = in.readByte();

					frameIds = new int[groups][][];
					offsetX = new int[groups][][];
					offsetY = new int[groups][][];
					for (int i=0; i<groups; i++) {
						frameIds[i] = new int[directions][];
						offsetX[i] = new int[directions][];
						offsetY[i] = new int[directions][];
						for (int j=0; j<directions; j++) {
							int frames = in.readByte();
							frameIds[i][j] = new int[frames];
							offsetX[i][j] = new int[frames];
							offsetY[i][j] = new int[frames];
							for (int k=0; k<frames; k++) {
								frameIds[i][j][k] = in.readByte();
								int x = in.readByte();
								int y = in.readByte();
								offsetX[i][j][k] = (x<128) ?x :x-256;
								offsetY[i][j][k] = (y<128) ?y :y-256;
							}
						}
					}
					in.close();

				} catch (Exception e) {
					throw new Exception("~Error loading~animation library");
				}
			}};

			frameMapH = new AnimationData() {{
				String vampireName = "cVampireH";
				try {
					ResourceReader in = new ResourceReader("/"+vampireName+".spt");

					in.skipBytes(2);

					int groups = in.readByte();
					int directions = in.readByte();

					frameIds = new int[groups][][];
					offsetX = new int[groups][][];
					offsetY = new int[groups][][];
					for (int i=0; i<groups; i++) {
						frameIds[i] = new int[directions][];
						offsetX[i] = new int[directions][];
						offsetY[i] = new int[directions][];
						for (int j=0; j<directions; j++) {
							int frames = in.readByte();
							frameIds[i][j] = new int[frames];
							offsetX[i][j] = new int[frames];
							offsetY[i][j] = new int[frames];
							for (int k=0; k<frames; k++) {
								frameIds[i][j][k] = in.readByte();
								int x = in.readByte();
								int y = in.readByte();
								offsetX[i][j][k] = (x<128) ?x :x-256;
								offsetY[i][j][k] = (y<128) ?y :y-256;
							}
						}
					}
					in.close();

				} catch (Exception e) {
					throw new Exception("~Error loading~animation library");
				}
			}};

			// One Random instance is shared by all vampires.
			random = new Random();

			loaded = true;


			
		}

		this.world = world;
		phase = 0;
		state = 0;
		facing = 0;
		animRow = 0;
		frameIndex = 0;
		x = 0;
		y = 0;
		// radius comes from the height of the first B frame of row 0; it serves as the vertical
		// offset from feet to stored y and as the unit for every distance test in update.
		radius = spritesB.frameHeight[frameMapB.frameIds[0][0][0]];

		patrolling = true;
		returning = false;
	}

	/**
	 * Drops the shared T and B references and clears loaded, so the next constructor reloads every
	 * sheet and map.
	 */
	public final void releaseSprites() {
			if (loaded) {
			spritesT = null;
			spritesB = null;
			frameMapT = null;
			frameMapB = null;
			loaded = false;
			}
		}


	public final void idle() {
		state = 0;
		step = 2;

		animRow = 0;
		frameIndex = 0;
		// Clearing animPlaying keeps update from advancing past frame 0 on the tick a new row
		// starts; update only advances frames once animPlaying is set again.
		animPlaying = false;
	}

	
	public final void rush() {
		state = 4;
		// Charges toward the player at 10 pixels per tick; update keeps moving until blocked or
		// close, then staggers.
		speedX = (world.player.x<x) ?-10 :10;

		animRow = 4;
		frameIndex = 0;
		animPlaying = false;
	}
	private void jump() {
		state = 1;
		facing = (x<world.player.x) ?0 :1;
		speedY = 4;
		step = 0;

		animRow = 1;
		frameIndex = 0;
		animPlaying = false;
	}
	public final void stagger() {

		state = 5;
		// Facing 1 slides left by 3 per tick and facing 0 slides right.
		speedX = (facing==1) ?-3 :3;

		animRow = 5;
		frameIndex = 0;
		animPlaying = false;

	}
	public final void castSpell() {
		state = 6;
		step=16;
		animRow = 6;
		frameIndex = 0;
		animPlaying = false;

	}
	public final void die() {
		state = 7;
		animRow = 7;
		frameIndex = 0;
		animPlaying = false;
	}
	public final void takeDamage(boolean noRecoil, int damage) {
		// Kind 2 takes half damage with integer division, so a hit of 7 removes 3.
		health -= (kind!=2) ?damage :damage/2;
		if (health<=0) {

			// At zero or below, health is refilled to 500 and the vampire is knocked down,
			// drifting 3 pixels per tick in the direction the player faces.
			health = 500;
			state = 11;
			speedX = (world.player.facing==1) ?-3 :3;
			animRow = 11;

		} else {
			state = 8;
			if (!noRecoil) {
				// The recoil pushes 8 pixels per tick in the direction the player faces and lasts
				// step ticks in state 8.
				speedX = (world.player.facing==1) ?-8 :8;
			} else {
				speedX = 0;
			}
			step = 4;

			animRow = 8;
		}
		frameIndex = 0;
		animPlaying = false;
	}
	public final void rise() {
		state = 9;
		animRow = 9;
		frameIndex = 0;
		animPlaying = false;
	}
	public final void fade() {
		state = 16;
		step = 10;
	}
	public final void transform() {
		state = 13;
		animRow = 13;
		frameIndex = 0;
		animPlaying = false;
	}
	public final void fly(int direction) {
		state = 14;
		facing = direction;
		// Facing 1 flies left at 7 per tick, facing 0 right.
		speedX = (direction==1) ?-7 :7;

		animRow = 14;
		frameIndex = 0;
		animPlaying = false;
		// Non-zero kinds lift off the ground while flying.
		if (kind != 0) {
			y -= 14;
		}
	}
	public final void land() {
		state = 15;
		animRow = 15;
		frameIndex = 0;
		animPlaying = false;
		facing = (world.player.x<x) ?1 :0;
		// Reverses the 14-pixel lift from fly, so for non-zero kinds fly and land must stay paired
		// or the vampire ends up shifted vertically.
		if (kind != 0) {
			y += 14;
		}
	}
	public final void lieDown() {
		state = 17;
		step = 20;
	}
	public final void knockDown() {
		state = 11;
		speedX = 0;
		animRow = 11;
		frameIndex = 0;
		animPlaying = false;
	}
	private void approach() {
		state = 2;
		facing = (x<world.player.x) ?0 :1;
		step = 0;

		animRow = 2;
		frameIndex = 0;
		animPlaying = false;
	}
	private void backOff() {
		state = 3;
		facing = (x<world.player.x) ?0 :1;
		step = 0;

		animRow = 3;
		frameIndex = 0;
		animPlaying = false;
	}
	private void dive() {
		
		state = 12;
		facing = (x<world.player.x) ?0 :1;
        speedX =(facing==1) ?-10 :10;
        speedY = 6;
		step = 0;

		animRow = 12;
		frameIndex = 0;
		animPlaying = false;
	}

	public final void spawn(int x, int y, int facing, boolean aggressive, int kind) {
		this.active = true;
		this.kind = kind;
		this.x = x;
		// The given y is treated as floor level; stored y sits radius above it.
		this.y = y-radius;
		this.facing = facing;
		this.aggressive = aggressive;
		cooldown = 0;
		patrolling = true;
		returning = false;
		idleCount = 0;

		health = 500;

		// Kind 0 starts flying and only turns around when blocked; other kinds start idle.
		if (this.kind == 0) {
			fly(this.facing);
		}
		else {
			idle();
		}

	}
	public final void update() {
		if (!active) {
			return;
		}

		boolean finished = false;
		// finished is judged against the T map's row length before any transition, so it describes
		// the frame shown at the start of this tick.
		if (frameIndex+1 == frameMapT.frameIds[0][animRow].length) {
			finished = true;
		}

		boolean interrupt = false;
		switch (state) {
		case 0:
			if (aggressive) {
				// cooldown starts at 0, so the first check decides at once and resets it to 5; the
				// next five checks fail while it counts 5 to 1, so decisions come every sixth
				// tick.
				if (cooldown-- <= 0) {
					cooldown = 5;
					if (patrolling) {
						int distX = Math.abs(world.player.x-x);
						int distY = Math.abs(world.player.y-y);
						// A player more than two radii above or below stops patrolling and starts
						// the returning wait.
						if (distY>radius*2) {
							patrolling = false;
							returning = true;
							idleCount = 0;
						} else {
							if (world.player.x<x) {
								facing = 1;
							} else {
								facing = 0;
							}

							if (distX<radius*2) {
								// Within two radii horizontally the vampire rushes unless the
								// player is in state 8 or above 12, in which case it does nothing
								// this decision.
								switch (world.player.state) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 9:
								case 10:
								case 11:
								case 12:
									rush();
									break;
								default:
									break;
								}
							} else if (distX<radius*4) {
								if (kind == 1) {
									transform();
								}
								else if (random.nextInt()%2 <= 0 && summons < 2) {
									if (random.nextInt()%2 > 0) {
										approach();
									} else {
										transform();
									}
								} else if (random.nextInt()%2 <= 0 && transforms < 2) {
									transform();
								}
								else {
									jump();
								}
								
							} else {
								if (kind == 1) {
									transform();
								}
								else if (random.nextInt()%2 > 0) {
									if (transforms < 2) {
										transform();
									} else {
										approach();
									}
								}
								else if (summons < 2) {
									approach();
								}
								else {
									transform();
								}
								
							}
						}
					} else if (returning && Math.abs(world.player.y-y) < radius*2) {
						patrolling = true;
						returning = false;
					} else if (idleCount++ > 1) {
						patrolling = true;
						returning = false;
					}
				}
			}
			interrupt = true;
			break;

		case 1:
			// Rises speedY pixels per tick for up to 5 ticks, 20 pixels in all, then dives; a
			// blocked ceiling starts the dive early.
			if (++step<=5) {
				if (canStandAt(x,y - speedY))y -= speedY;
				else {
					dive();
				}
				break;
			}
			dive();
			break;

		case 2:
			if (++step>1) {
				backOff();
			}
			break;

		case 3:
			// step is checked before it is incremented, so exactly one minion spawns, one radius
			// in front, on the first tick; the second tick returns to idle.
			if (step==0) {
				world.spawnMinion((facing==1) ?x-radius :x+radius, y);
				summons++;
			}
			if (++step>1) {
				idle();
			}
			transforms = 0;
			break;

		case 4:
			if ( canStandAt(x+speedX,y)) {
				x += speedX;
			} else {
				stagger();
			}
			// The rush also ends once the vampire is within half a radius of the player
			// horizontally.
			if (Math.abs(world.player.x-x)<radius/2) {
				stagger();
			}
			break;

		case 5:
			if (finished) {
				idle();
			} else {
				if (canStandAt(x+speedX,y)) x+=speedX;
				else  {
					idle();
				}
			}
			break;

		case 6:
			if (world.player.state == 15
				&& world.player.lastFrame) {
				patrolling = false;
				idleCount = 0;
				idle();
			}
			interrupt = true;
			break;

		case 7:
			if (finished) {
				
				idle();
			}
			break;

		case 8:
			// step starts at 4 and speedX halves after each move: a recoil of 8 moves 8, 4 and 2
			// pixels, 14 in all, and the fourth tick returns to idle.
			if (--step<=0) {
				idle();
			} else if(canStandAt(x+speedX,y)){

				x += speedX;
				speedX /= 2;
			}
			break;

		case 9:
			if (finished) {
				fade();
			}
			// falls through into the fade countdown
		case 16:
			// fade sets step to 10 and the same tick already decrements it, so the vampire turns
			// inactive on the tenth tick counting this one; until rise finishes, step is
			// decremented here too.
			if (--step<=0) {
				active = false;
			}
			break;

		case 11:
			if (finished) {
				lieDown();
			} else {
				if (canStandAt(x+speedX,y)) {
					x += speedX;
				}
			}
			break;

		case 12:
			if (canStandAt(x+speedX,y)) {
				x += speedX;
			}
			y += speedY;
			// On touching support, y is snapped so the feet rest on the floor found below, then
			// the landing staggers.
			if (isSupported(x,y)) {
				y = world.level.floorY(y+radius)-radius;
				stagger();
			}
			transforms = 0;
			break;

		case 13:
			summons = 0;
			// This runs every tick of state 13, so transforms counts ticks rather than
			// transformations.
			transforms++;
			if (finished) {
				fly((world.player.x<x) ?1 :0);
			}
			break;

		case 14:
			if (kind != 0) {
				if (canStandAt(x+speedX,y)) {
					x += speedX;
				} else {
					land();
				}
				int offsetX = world.player.x-x;
				// Lands after overshooting the player: with radius 20 and facing 1, a player 31
				// pixels to the right exceeds radius+10 and triggers land.
				if (facing==1 && offsetX>radius+10 || facing==0 && offsetX < -radius-10) {
					land();
				}
			} else if (canStandAt(x+speedX,y)) {
				x += speedX;
			} else {
				// Kind 0 never lands here; it reverses facing and speed when blocked, patrolling
				// back and forth.
				facing = (facing==1) ?0 :1;
				speedX = -speedX;
			}
			interrupt = true;
			break;

		case 15:
			if (finished) {
				idle();
			}
			break;

		case 17:
			if (--step<=0) {
				die();
			}
			break;

		default:
			break;
		}

		// On the last frame, states 0, 6 and 14 loop back to frame 0 while all others hold it;
		// before that, the frame advances only when animPlaying is set.
		if (finished) {
			if (interrupt) {
				frameIndex = 0;
			}
		} else if (animPlaying) {
			frameIndex++;
		}
	}

	public final boolean canStandAt(int x, int y) {
		// The support check is waived in states 1, 12 and 14, so jumping, diving and flying
		// vampires may move through the air.
		return (super.canMoveTo(x,y)
		&& (state==1 || state==14 || state==12 || isSupported(x,y))
		&& !isBlocked(x,y));
	}

	public final void draw(Graphics g) {
		if (!active) {
			return;
		}

        if(state != 14) {
    		// While fading, frames with even step are skipped, which makes the vampire blink.
    		if (state==16 && (step%2)==0) {
    			return;
    		}

    		super.drawBody(g, spritesT, spritesB, frameMapT, frameMapB);

    		// The third kind carries an extra head layer.
    		if (kind == 2) {
            	// The head layer is placed from the T body frame and both offsets; facing 1
            	// measures from the body's right edge and subtracts the offsets. With x 100, body
            	// width 20, head width 8 and offsets summing to 5, facing 0 gives 95 and facing 1
            	// gives 97.
            	int head = frameMapH.frameIds[0][animRow][frameIndex];
            	int headOffX = frameMapH.offsetX[0][animRow][frameIndex];
            	int headOffY = frameMapH.offsetY[0][animRow][frameIndex];
            	int headSrcX = spritesH.frameX[head];
            	int headSrcY = spritesH.frameY[head];
            	int headW = spritesH.frameWidth[head];
            	int headH = spritesH.frameHeight[head];
            	int body = frameMapT.frameIds[0][animRow][frameIndex];
            	int bodyOffX = frameMapT.offsetX[0][animRow][frameIndex];
            	int bodyOffY = frameMapT.offsetY[0][animRow][frameIndex];
            	int bodyW = spritesT.frameWidth[body];
            	int bodyH = spritesT.frameHeight[body];
            	drawClipped(g, spritesH.image,
            		(facing==1) ?x - bodyW/2 + bodyW-headW - headOffX - bodyOffX
            			:x - bodyW/2 + headOffX + bodyOffX,
            		y - bodyH + bodyOffY + headOffY,
            		headSrcX,
            		headSrcY + ((facing==1) ?spritesH.height/2 :0),
            		headW, headH);
    		}
        } else {
            // In flight only the B sheet is drawn, with that frame's offset added to the position.
            int i = frameMapB.frameIds[0][animRow][frameIndex];
            int x2 = frameMapB.offsetX[0][animRow][frameIndex];
            int y2 = frameMapB.offsetY[0][animRow][frameIndex];
            drawClipped(g, spritesB.image, x+x2,y+y2,
                spritesB.frameX[i],
                spritesB.frameY[i] + ((facing==1) ?spritesB.height/2 :0),
                spritesB.frameWidth[i], spritesB.frameHeight[i]);
            // Drawing the flight frame sets animPlaying, which lets the next update advance the
            // frame.
            animPlaying =true;
        }
	}
}
