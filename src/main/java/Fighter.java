/*
 * Runs a fighter as a state machine that is stepped once per tick. Input methods such as
 * startWalk, jump, climb, attack and takeHit check the current state and, when the move is
 * allowed, switch state, set speeds and pick an animation row. update then moves the fighter,
 * counts down timers and advances the animation frame. Movement is tested through the inherited
 * canMoveTo, isSupported and isBlocked helpers against world.level, and every fall ends in a roll
 * that lands by snapping y to the floor. The sprite sheets are static and shared; render draws the
 * body for the current phase and then overlays the weapon tile chosen by weapon, pose and frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Fighter extends Actor
{
	/**
	 * State codes kept in state. attack also compares zombies' states against Crouched and
	 * Blocking.
	 */
	private final static int Idle = 0;
	private final static int Walking = 1;
	private final static int Jumping = 2;
	private final static int Rolling = 3;
	private final static int Crouched = 4;
	private final static int Dashing = 5;
	private final static int Attacking = 6;
	private final static int Shooting = 7;
	private final static int Blocking = 8;
	private final static int Climbing = 9;
	private final static int Teleporting = 10;
	private final static int Turning = 11;
	private final static int Punching = 12;
	private final static int Hit = 13;
	private final static int Dying = 14;
	private final static int Dead = 15;
	
	/**
	 * Rows of the part animation table, chosen through animRow. update reads the length of the
	 * chosen row to find its last frame.
	 */
	private final static int A_Drop = 0;
	private final static int A_Walk = 1;
	private final static int A_Jump = 2;
	private final static int A_Roll = 3;
	private final static int A_Crouch = 4;
	private final static int A_Dash = 5;
	private final static int A_Attack = 6;
	private final static int A_Shoot = 7;
	private final static int A_Block = 8;
	private final static int A_Climb = 9;
	private final static int A_Teleport = 11;
	private final static int A_Turn = 12;
	private final static int A_Punch = 13;
	private final static int A_Hit = 14;
	private final static int A_Stand = 15;
	private final static int A_Die = 16;
	
	/**
	 * Cumulative share of the jump height in 16.16 fixed point. update multiplies speedY by the
	 * difference of two neighbouring entries, so with speedY 15 the rises are 4, 4, 3, 2 and 0
	 * over steps 1 to 5.
	 */
	private final static int[]easeIn = new int[]{0x0000, 0x4f1b, 0x9679, 0xcf1b, 0xf378, 0x10000};
	/**
	 * The same values in reverse, so each step's delta is negative. A roll therefore moves y
	 * down by a growing amount.
	 */
	private final static int[]easeOut= new int[]{0x10000, 0xf378, 0xcf1b, 0x9679, 0x4f1b, 0x0000};
	
	/**
	 * These sheets are shared by every Fighter and loaded once by the first constructor.
	 * partSheets are indexed by phase (0..2) and weaponSheets by weapon (0..6).
	 */
	private static boolean initialized = false;
	private static SpriteSheet bodySheet;
	private static SpriteSheet[] partSheets;
	private static SpriteSheet[] weaponSheets;
	private static AnimationData[] partFrames;
	private static AnimationData bodyFrames;
	private static AnimationData[] weaponFrames;
	/**
	 * Cleared once the death animation reaches its last frame. The Dead branch then counts step
	 * down before it deactivates the fighter.
	 */
	public boolean visible;
	/**
	 * Index into weaponSheets (0..6). The value 8 means no weapon, and render then skips the
	 * weapon layer.
	 */
	public int weapon;
	/**
	 * Set from spawn's shield argument. attack turns contact with a blocking zombie or a state-17
	 * vampire into a Block only when this is true.
	 */
	public boolean blocking;
	/**
	 * Row of the weapon animation: 1 during Attacking, Shooting and Blocking, 0 otherwise.
	 */
	private int pose;
	/**
	 * Column of the weapon animation. It is advanced only by the Attacking and Blocking branches
	 * of update.
	 */
	private int frame;
	/**
	 * Only gates the weapon layer in render. climb, teleport, startTurn and die clear it, so the
	 * weapon is hidden in those states.
	 */
	private boolean needsRedraw;
	/**
	 * Ticks left before the next shot; update lowers it by one each tick.
	 */
	private int cooldown;
	/**
	 * While the value is odd, render skips the fighter, so a counting timer makes it blink.
	 * changeBody and die set it.
	 */
	public int timer;
	public boolean pendingChange;
	/**
	 * Phase requested by changeBody. It is applied when timer reaches 0 and pendingChange is set.
	 */
	private int pendingPart;
	
	public Fighter(Game stage, int type, int weapon) throws Exception
	{
		if (!initialized)
		{
			bodySheet = new SpriteSheet("cHumanB");
			partSheets = new SpriteSheet[3];
			partFrames = new AnimationData[3];
			bodyFrames = new AnimationData("cHumanB");
			weaponSheets = new SpriteSheet[7];
			weaponFrames = new AnimationData[7];
			
			partSheets[0] = new SpriteSheet("cHumanT0");
			partFrames[0] = new AnimationData("cHumanT0");
			partSheets[1] = new SpriteSheet("cHumanT1");
			partFrames[1] = new AnimationData("cHumanT1");
			partSheets[2] = new SpriteSheet("cHumanT2");
			partFrames[2] = new AnimationData("cHumanT2");
			
			weaponSheets[0] = new SpriteSheet("wStick");
			weaponFrames[0] = new AnimationData("wStick");
			weaponSheets[1] = new SpriteSheet("wHammer");
			weaponFrames[1] = new AnimationData("wHammer");
			weaponSheets[2] = new SpriteSheet("wStake");
			weaponFrames[2] = new AnimationData("wStake");
			weaponSheets[3] = new SpriteSheet("wPistol");
			weaponFrames[3] = new AnimationData("wPistol");
			weaponSheets[4] = new SpriteSheet("wShotgun");
			weaponFrames[4] = new AnimationData("wShotgun");
			weaponSheets[5] = new SpriteSheet("wM16");
			weaponFrames[5] = new AnimationData("wM16");
			weaponSheets[6] = new SpriteSheet("wThrower");
			weaponFrames[6] = new AnimationData("wThrower");
			
			initialized = true;
		}
		
		// The fighter starts inactive. update and render do nothing until spawn sets active.
		world = stage;
		active = false;
		phase = 0;
		state = 0;
		facing = 0;
		animRow = 0;
		pose = 0;
		frame = 0;
		frameIndex = 0;
		x = 0;
		y = 0;
		health = 40;
		visible = true;
		this.weapon = 8;
		// y is kept radius above the feet: spawn subtracts it, and landings snap with
		// floorY(y + radius) - radius.
		radius = bodySheet.frameHeight[bodyFrames.frameIds[0][0][0]];
	}
	
	public final SpriteSheet getBodySheet()
	{
		return bodySheet;
	}
	
	/**
	 * Brings the fighter back to rest. update calls it when an action's animation ends, a move
	 * fails or a fall lands, and spawn calls it to choose the starting pose.
	 */
	public final void reset()
	{
		if (state == Dead) return;
		// Climbing with nothing below only zeroes speedY, and update then freezes the animation
		// through stop.
		if (state == Climbing && !isSupported(x, y))
		{
			speedY = 0;
			return;
		}
		// Under a low ceiling the fighter goes to Crouched instead of Idle, from any state.
		if (isBlocked(x, y))
		{
			state = Idle;
			crouch();
			return;
		}
		state = Idle;
		animRow = A_Drop;
		frameIndex = 0;
		animPlaying = false;
		pose = 0;
		frame = 0;
		needsRedraw = true;		
	}
	
	public final void startWalk(int side)
	{
		// Accepted from Idle, Crouched or Climbing, or while walking the opposite way. Pressing
		// the current direction again while walking changes nothing. side 1 moves toward negative
		// x.
		if (state != Idle &&
			(state != Walking || facing != (side == 1? 0: 1)) &&
			state != Crouched &&
			state != Climbing) return;
		
		if (state == Crouched && isBlocked(x, y))
		{
			dash(side);
			return;
		}
		if (state == Climbing)
		{
			startRoll(side);
			return;
		}

		state = Walking;
		facing = side;
		speedX = (side == 1? -5: 5);
		animRow = A_Walk;
		frameIndex = 0;
		animPlaying = false;
		frame = 0;
		pose = 0;
		needsRedraw = true;
	}

	public final void climb()
	{
		// On a ladder, this keeps climbing up at 4 per tick. On a ladder tile, the fighter grabs
		// it with x passed through world.level.safeX. Otherwise it tries a jump, which only Idle,
		// Walking or Crouched accept.
		switch (state)
		{
		case Idle:
		case Walking:
		case Jumping:
		case Rolling:
		case Crouched:
		case Dashing:
		case Attacking:
		case Shooting:
		case Climbing:
		case Punching:
			if (state == Climbing)
			{
				speedY = -4;
				return;
			}
			if (isBlocked(x, y)) return;
			if (isLadder(x, y))
			{
				state = Climbing;
				x = world.level.safeX(x);
				speedY = -4;
				animRow = A_Climb;
				frameIndex = 0;
				animPlaying = false;
				needsRedraw = false;
				return;
			}
			// dir 2 means no sideways push, but jump replaces it with the facing side when the
			// fighter is walking.
			jump(2);
			break;
		}
	}

	public final void dropFaster()
	{
		// speedY 4 descends the ladder; the Climbing branch of update moves by speedY each tick.
		if (state == Climbing)
		{
			speedY = 4;
		}
		else crouch();
	}
	
	public final void jump(int dir)
	{
		// dir 0 or 1 picks a side and dir 2 jumps straight up. step walks the easeIn table, and
		// speedY 15 scales the total rise.
		if (state != Idle &&
			state != Walking &&
			state != Crouched) return;
		
		if (dir == 2 && state == Walking) dir = facing;
		
		state = Jumping;
		speedX = (dir == 2? 0:(dir == 1? -5: 5));
		speedY = 15;
		step = 0;
		animRow = A_Jump;
		frameIndex = 0;
		animPlaying = false;
		frame = 0;
		pose = 0;
		needsRedraw = true;
		if (dir != 2) facing = dir;
	}
	
	public final void startRoll(int dir)
	{
		// Accepts any state, and every fall goes through it. dir 3 keeps speedX at 0 and leaves
		// facing unchanged. Restarting step at 0 makes the fall distance and the landing damage
		// count from this call.
		state = Rolling;
		speedX = (dir == 3? 0:(dir == 1? -5: 5));
		speedY = 15;
		step = 0;
		animRow = A_Roll;
		frameIndex = 0;
		animPlaying = false;
		frame = 0;
		pose = 0;
		needsRedraw = true;
		if (dir != 3) facing = dir;
	}
	
	public final void crouch()
	{
		if (state != Idle &&
			state != Walking &&
			state != Dashing) return;
		
		state = Crouched;
		animRow = A_Crouch;
		frameIndex = 0;
		animPlaying = false;
		frame = 0;
		pose = 0;
		needsRedraw = true;
	}
	
	public final void dash(int side)
	{
		if (state != Idle &&
			state != Crouched) return;
		
		state = Dashing;
		facing = side;
		speedX = (side == 1? -5: 5);
		// Dashing moves for 10 ticks; update tests step before decrementing it and resets on the
		// 11th tick.
		step = 10;
		animRow = A_Dash;
		frameIndex = 0;
		animPlaying = false;
		frame = 0;
		pose = 0;
		needsRedraw = true;
	}

	/**
	 * Weapons 4, 5 and 6 fire effects 1, 2 and 3, and other weapons fire effect 0. The cooldown
	 * set here is the number of ticks before the next shot.
	 */
	public final void attack()
	{
		if (state == Jumping ||
			state == Rolling)
		{
			// While airborne, a gun fires at once without any state change. Weapons 4 and 5 push
			// the fighter 7 or 3 away from its facing side when there is room. The ground check
			// below then returns, because Jumping and Rolling are not listed there.
			if (weapon != 8 &&
				weapon > 1 &&
				cooldown == 0)
			{
				int weaponId;
				
				switch(weapon)
				{
				case 4: weaponId = 1; cooldown = 5; break;
				case 5: weaponId = 2; cooldown = 2; break;
				case 6: weaponId = 3; cooldown = 5; break;
				default: weaponId = 0; cooldown = 3;
				}
				
				world.spawnEffect(weaponId,
						x + (facing == 1? -radius: radius),
						y - 5);
				
				if (weapon == 4 || weapon == 5)
				{
					int dx = (weapon == 4? 7: 3);
					int newx = x + (facing == 1? dx: -dx);

					if (canMoveTo(newx, y))
					{
						x = newx;
					}
				}
			}
		}
		
		// Melee and shooting start only from these ground states.
		if (state != Idle &&
			state != Walking &&
			state != Crouched &&
			state != Dashing &&
			state != Dying) return;
		
		if (isBlocked(x, y)) return;

		boolean hit = false;
		boolean blocked = false;
		
		// This loop does not break, so any zombie in range that is Blocking sets blocked, even
		// after an earlier zombie was found.
		for (int i = 0; i < world.zombieCount; i++)
		{
			if (world.zombies[i].active)
			{
				if (world.zombies[i].state != Crouched)
				{
					int dx = world.zombies[i].x - x;
					int dy = world.zombies[i].y - y;
					// Anything within radius cancels the attack and turns it into a punch or a
					// block.
					if (dx * dx + dy * dy < radius * radius)
					{
						if (world.zombies[i].state == Blocking && blocking)
						{
							blocked = true;
						}
						hit = true;
					}
				}
			}
		}
		// Enemies in state 6 are skipped; the first enemy in range counts as a hit.
		for (int i = 0; i < world.enemyCount; i++)
		{
			if (world.enemies[i].active && world.enemies[i].state != 6)
			{
				int dx = world.enemies[i].x - x;
				int dy = world.enemies[i].y - y;
				if (dx * dx + dy * dy < radius * radius)
				{
					hit = true;
					break;
				}
			}
		}
		for (int i = 0; i < world.vampireCount; i++)
		{
			if (world.vampires[i].active && world.vampires[i].state != 16)
			{
				int px = world.vampires[i].x;
				// For state 17 the test point is moved radius toward that vampire's facing
				// side.
				if (world.vampires[i].state == 17)
				{
					if (world.vampires[i].facing == 1) px += radius;
					else px -= radius;
				}
				int dx = px - x;
				int dy = world.vampires[i].y - y;
				if (dx * dx + dy * dy < radius * radius)
				{
					if (world.vampires[i].state == 17 && blocking)
					{
						blocked = true;
					}
					hit = true;
					break;
				}
			}
		}
		
		// A Block takes priority over a Punch, and a Punch over a weapon attack.
		frame = 0;
		needsRedraw = true;
		
		if (blocked)
		{
			state = Blocking;
			animRow = A_Block;
			pose = 1;
		}
		else if (hit)
		{
			state = Punching;
			animRow = A_Punch;
			pose = 0;
		}
		else switch(weapon)
		{
		case 0:
		case 1:
			state = Attacking;
			animRow = A_Attack;
			pose = 1;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			// A gun waits for cooldown. Entering Shooting at cooldown 0 lets update fire on its
			// very first tick.
			if (cooldown != 0) return;
			state = Shooting;
			animRow = A_Shoot;
			pose = 1;
			break;
		// Weapon 8 draws no weapon in render, so attacking with it only punches.
		case 8:
			state = Punching;
			animRow = A_Punch;
			pose = 0;
			break;
		}
		frameIndex = 0;
		animPlaying = false;
	}
	
	public final void teleport(int px, int py)
	{
		// The destination is held in speedX and speedY, using the same radius offset as spawn.
		// step 4 is tested before each decrement, so the move happens on the fifth update.
		state = Teleporting;
		speedX = px;
		speedY = py - radius;
		step = 4;
		animRow = A_Teleport;
		frameIndex = 0;
		animPlaying = false;
		needsRedraw = false;
	}
	
	public final void startTurn()
	{
		// Waits five updates, like teleport, then rests and flips facing.
		state = Turning;
		step = 4;
		animRow = A_Turn;
		frameIndex = 0;
		animPlaying = false;
		needsRedraw = false;
	}
	
	public final void takeHit(int dir)
	{
		// Hit, Blocking, Teleporting, Turning, Dying and Dead ignore the hit. Each accepted hit
		// costs 1 health, and death comes below 0, so a fighter at the default 40 dies on the 41st
		// hit. dir 1 knocks the fighter toward negative x at 4 per tick.
		switch(state)
		{
		case Idle:
		case Walking:
		case Jumping:
		case Rolling:
		case Crouched:
		case Dashing:
		case Attacking:
		case Shooting:
		case Climbing:
		case Punching:
			if (--health < 0)
			{
				die();
				break;
			}
			state = Hit;
			speedX = (dir == 1? -4: 4);
			animRow = A_Hit;
			frameIndex = 0;
			animPlaying = false;
			needsRedraw = true;
			break;

		}
	}
	
	public final void startDying()
	{	
		// Dying uses health as a countdown. update compares it before each decrement, so health 3
		// calls die on the fifth tick.
		state = Dying;
		animRow = A_Stand;
		frameIndex = 0;
		animPlaying = false;
		pose = 0;
		frame = 0;
		needsRedraw = true;
	}

	public final void die()
	{
		// The body slides opposite its facing at 5 per tick until the last death frame. It then
		// stays hidden for that tick plus 15 more before active is cleared, and timer 30 blinks it
		// meanwhile.
		state = Dead;
		step = 15;
		timer = 30;

		speedX = (facing == 1? 5: -5);
		animRow = A_Die;
		frameIndex = 0;
		animPlaying = false;		
		needsRedraw = false;
		SoundPlayer.play("death.ws", false);
	}
	
	public final void spawn(int part, int px, int py, int dir, int weapon, boolean shield, int health)
	{
		// -1 matches neither Dead nor Climbing, so reset does not exit early on a stale state.
		state = -1;
		// part picks the phase sheets, and py is the foot position.
		phase = part;
		x = px;
		y = py - radius;
		facing = dir;
		this.weapon = weapon;
		blocking = shield;
		visible = true;
		active = true;
		this.health = health;
		pose = 0;
		frame = 0;
		reset();
	}
	
	public final void changeBody(int part, int health)
	{
		// Health changes at once, but the new phase appears only after 10 ticks of blinking.
		pendingPart = part;
		this.health = health;
		timer = 10;
		pendingChange = true;
	}

	public final void update()
	{
		if (!active) return;
		
		// The timer is lowered before the pending check, so the phase swaps on the tick the timer
		// reaches 0.
		if (timer > 0) timer--;
		if (cooldown > 0) cooldown--;
		
		if (pendingChange && timer == 0)
		{
			phase = pendingPart;
			pendingChange = false;
		}
		
		int frames = partFrames[phase].frameIds[0][animRow].length;
		// flag means the current frame is the row's last. It is computed before the switch, and
		// the tail below relies on every state change having cleared animPlaying so the new row is
		// not advanced.
		boolean flag = frameIndex + 1 == frames;
		lastFrame = frameIndex + 2 == frames;
		boolean pause = false;
		boolean stop = false;
		
		switch(state)
		{
		case Jumping:
			if (step < 6)
			{
				int dy = 0;
				if (step > 0)
				{
					// dy is this tick's rise; y decreases going up.
					dy = (speedY * (easeIn[step] - easeIn[step-1])) >> 16;
				}
				if (canMoveTo(x + speedX, y - dy))
				{
					x += speedX;
					y -= dy;
				}
				else startRoll(3);
				// After a blocked move, startRoll has reset step to 0, so this leaves the roll at
				// step 1.
				step++;
				break;
			}
			// The roll keeps the jump's sideways speed, and a straight-up jump falls straight.
			startRoll(speedX == 0? 3: facing);
			// the roll already takes its first step in this tick
		case Rolling:
			{
				int dy = 0;
				if (step < 6)
				{
					if (step > 0)
					{
						dy = (speedY * (easeOut[step] - easeOut[step-1])) >> 16;
					}
					step++;
				}
				else
				{
					// Past the table the fall speed is fixed: 15 * (-0x4f1b) * 2 >> 16 gives -10,
					// so y grows by 10 each tick.
					dy = (speedY * (easeOut[5] - easeOut[4]) * 2) >> 16;
					step++;
				}
				if (canMoveTo(x + speedX, y - dy)) x += speedX;
				else speedX = 0;
				y -= dy;
				// A landing within 10 steps is soft. At steps 10 to 12 it costs takeHit's 1. Steps
				// 13 to 15 cost 11 and steps 16 or 17 cost 21. Beyond 17, health becomes -10 and
				// takeHit's decrement kills.
				if (isSupported(x, y))
				{
					y = world.level.floorY(y + radius) - radius;
					if (step < 10) reset();
					else
					{
						if (step > 12) health -= 10;
						if (step > 15) health -= 10;
						if (step > 17) health = -10;
						takeHit(facing);
					}
				}
			}
			break;
		case Idle:
			// pause loops the idle row back to frame 0 instead of holding the last frame.
			pause = true;
			break;
		case Attacking:
			if (flag) reset();
			else if (animPlaying) frame++;
			break;
		case Shooting:
			// Fires each time cooldown runs out, so a shot repeats for as long as the animation
			// lasts.
			if (cooldown == 0)
			{
				int weaponId;
				
				switch(weapon)
				{
				case 4: weaponId = 1; cooldown = 5; break;
				case 5: weaponId = 2; cooldown = 2; break;
				case 6: weaponId = 3; cooldown = 5; break;
				default: weaponId = 0; cooldown = 3;
				}
				
				world.spawnEffect(weaponId,
						x + (facing == 1? -radius: radius),
						y - 5);
			}
			if (flag) reset();
			else if (weapon == 4 || weapon == 5)
			{
				int dx = (weapon == 4? 4: 1);
				int newx = x + (facing == 1? dx: -dx);

				if (canMoveTo(newx, y))
				{
					x = newx;
					if (!isSupported(x, y)) startRoll(3);
				}
			}
			break;
		case Blocking:
			if (flag) reset();
			else if (animPlaying) frame++;
			break;
		case Punching:
			if (flag) reset();
			break;
		case Walking:
			// A failed step rests the fighter, but the support check still runs, so walking off an
			// edge rolls in the facing direction.
			if (canMoveTo(x + speedX, y)) x += speedX;
			else reset();
			if (!isSupported(x, y))
			{
				startRoll(facing);
				break;
			}
			pause = true;
			break;
		case Dashing:
			if (step-- > 0)
			{
				// under a low ceiling the dash slides on without the movement check
				if (!isBlocked(x + speedX, y))
				{
					if (canMoveTo(x + speedX, y)) x += speedX;
					else reset();
				}
				else x += speedX;
			}
			else reset();
			if (!isSupported(x, y)) startRoll(facing);
			break;
		case Hit:
			if (flag)
			{
				// At the end of the knockback, an unsupported fighter falls toward the side speedX
				// pointed.
				if (isSupported(x, y)) reset();
				else startRoll(speedX < 0? 1: 0);
			}
			else if (canMoveTo(x + speedX, y)) x += speedX;
			break;
		case Dead:
			if (flag)
			{
				visible = false;
			}
			else if (canMoveTo(x + speedX, y)) x += speedX;
			if (!visible)
			{
				step--;
				if (step < 0) active = false;
			}
			break;
		case Dying:
			// Dying plays no movement; pause keeps looping its row until die takes over.
			if (health-- < 0) die();
			pause = true;
			break;
		case Climbing:
			// speedY 0 is set by reset when nothing is below; stop freezes the frame.
			if (speedY == 0)
			{
				stop = true;
				break;
			}
			// The fighter moves only while the target tile is a ladder. Reaching support snaps it
			// to the floor and ends the climb.
			if (isLadder(x, y + speedY))
			{
				y += speedY;
				if (isSupported(x, y))
				{
					y = world.level.floorY(y + radius) - radius;
					reset();
					break;
				}
				else pause = true;
			}
			break;
		case Teleporting:
			// The test runs before the decrement, so speedX and speedY are applied on the fifth
			// tick.
			if (step-- == 0)
			{
				x = speedX;
				y = speedY;
				startTurn();
			}
			break;
		case Turning:
			if (step-- == 0)
			{
				reset();
				// facing is flipped after reset; reset leaves facing alone.
				facing = (facing == 1? 0: 1);
			}
			break;
		}
		
		// On the last frame, looping states restart at 0 and the rest hold that frame until their
		// branch changes state.
		if (flag)
		{
			if (pause)
			{
				frameIndex = 0;
			}
		}
		else if (animPlaying && !stop) frameIndex++;
	}
	
	private boolean isLadder(int x, int y)
	{
		// Tile code 3 is what this class treats as a ladder.
		return world.level.tileAt(x, y) == 3;
	}

	public final void render(Graphics g)
	{
		try
		{
		// An inactive fighter draws nothing, and on odd timer values it draws nothing so it
		// blinks.
		if (!active) return;
		if (timer % 2 == 1) return;
		super.drawBody(g,
					   partSheets[phase],
					   bodySheet,
					   partFrames[phase],
					   bodyFrames);
		// No weapon layer is drawn for weapon 8 or while needsRedraw is false.
		if (weapon == 8 || !needsRedraw) return;
		
		// A Block always draws sheet 2, whatever weapon is held.
		int weaponId = (state == Blocking? 2: weapon);
		int weaponTileNo = weaponFrames[weaponId].frameIds[0][pose][frame];
		int offX = weaponFrames[weaponId].offsetX[0][pose][frame];
		int offY = weaponFrames[weaponId].offsetY[0][pose][frame];
		int weaponSrcX = weaponSheets[weaponId].frameX[weaponTileNo];
		int weaponSrcY = weaponSheets[weaponId].frameY[weaponTileNo];
		int weaponWidth = weaponSheets[weaponId].frameWidth[weaponTileNo];  
		int weaponHeight = weaponSheets[weaponId].frameHeight[weaponTileNo];
		
		// The weapon is placed relative to the current part frame's offsets and width, so it
		// follows the body animation.
		int partTileNo = partFrames[phase].frameIds[0][animRow][frameIndex];
		int partOffX = partFrames[phase].offsetX[0][animRow][frameIndex];
		int partOffY = partFrames[phase].offsetY[0][animRow][frameIndex];
		int partWidth = partSheets[phase].frameWidth[partTileNo];  
		
		// Facing 1 mirrors the placement by subtracting the offsets from the part's right side,
		// and takes the tile from the lower half of the weapon sheet.
		if (facing == 1) drawClipped(g, weaponSheets[weaponId].image,
							  x - partWidth/2 + (partWidth - weaponWidth) - offX - partOffX,
							  y - weaponHeight + offY + partOffY,
							  weaponSrcX, weaponSrcY + weaponSheets[weaponId].height/2,
							  weaponWidth, weaponHeight);
		else drawClipped(g, weaponSheets[weaponId].image,
						 x - partWidth/2 + offX + partOffX,
						 y + offY + partOffY - weaponHeight,
						 weaponSrcX, weaponSrcY,
						 weaponWidth, weaponHeight);
		}
		catch (Exception e)
		{
		}
	}
}
