/*
 * Runs an enemy actor as an integer state machine. The constructor loads the shared sprite sheets
 * and animation tables once for every instance. spawn places and resets the actor, update advances
 * it one tick per call by switching on state, and paint draws it. The start methods set the state,
 * animation row, speed and timer, and update's cases call them to move between states. update and
 * paint do nothing until spawn sets active.
 */
import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// ZombieSprite.java  –  Undead creature sprite / AI state-machine
// ---------------------------------------------------------------------------
public final class ZombieSprite extends Actor
{
    // ---- Constructor / initialisation ----
    public ZombieSprite( Game g ) throws Exception
    {
        // The sheets and tables are static, so only the first construction loads them and later
        // instances reuse them.
        if( !initialized )
        {
            sheetT = new SpriteSheet(  "cZombieT" );
            sheetB = new SpriteSheet(  "cZombieB" );
            animationsT = new AnimationData( "cZombieT" );
            animationsB = new AnimationData( "cZombieB" );

            initialized = true;
        }

        world   = g;
        phase = 0;
        state   = 0;
        facing  = 0;
        animRow = 0;
        frameIndex = 0;
        x       = 0;
        y       = 0;
        // radius is the height of the first frame of the bottom sheet's first row. It serves as
        // the distance unit: the vertical range is radius*2 and the reaction range is radius*3.
        radius       = sheetB.frameHeight[ animationsB.frameIds[ 0 ][ 0 ][ 0 ] ];
        patrolling = true;
        searching  = false;
    }

    // ---- Instance fields ----
    private boolean         aware;
    /**
     * This is the countdown between decisions. Because of the post-decrement check it reaches 0
     * and triggers a decision on every sixth tick.
     */
    private int             thinkTimer;
    private boolean         patrolling;
    private boolean         searching;
    /**
     * This counts decision rounds spent neither patrolling nor searching successfully, and
     * patrolling resumes on the third round.
     */
    private int             giveUpCount;
    /**
     * One countdown shared by the stagger, fade, lunge and recover states, so each start method
     * that uses it overwrites it.
     */
    private int             timer;

    // ---- Static resources ----
    private static boolean          initialized = false;
    private static SpriteSheet      sheetT;
    private static SpriteSheet      sheetB;
    private static AnimationData    animationsT;
    private static AnimationData    animationsB;

    // ================================================================
    // BEHAVIOUR STATES
    // ================================================================

    public final void startWalk( int dir )
    {
        state   = 0;
        // Walking speed is an unsigned magnitude; update applies the direction from facing. Chase
        // instead stores a signed speed.
        speedX  = 3;
        facing  = dir;
        animRow = 0;
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void startChase()
    {
        state   = 1;
        // facing 1 means the player is to the left, so the chase speed is -15; it is signed
        // because the chase case adds it directly.
        facing  = ( world.player.x < x ) ? 1 : 0;
        speedX  = ( facing == 1 ) ? -15 : 15;
        animRow = 1;
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void takeHit( boolean noRecoil, int damage )
    {
        health -= damage;

        // At zero health, health is refilled to 200 and the knockdown state 6 starts with a softer
        // push of 8 instead of 16.
        if( health <= 0 )
        {
            health = 200;
            state  = 6;
            speedX = ( world.player.facing == 1 ) ? -8 : 8;
            animRow = 6;
        }
        else
        {
            state = 2;
            if( !noRecoil )
                speedX = ( world.player.facing == 1 ) ? -16 : 16;
            else
                speedX = 0;
            // Stagger lasts 4 ticks; with recoil the speed halves each moved tick, so 16 moves
            // 16+8+4, which is 28 pixels in total.
            timer  = 4;
            animRow = 2;
        }
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void startDying()
    {
        state   = 3;
        animRow = 3;
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void startVanish()
    {
        state = 4;
        // Fades for 10 ticks; paint hides the sprite on even timer values, so it blinks.
        timer = 10;
    }

    public final void startAttack()
    {
        state   = 5;
        animRow = 5;
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void startLunge()
    {
        state   = 7;
        timer   = 16;
        animRow = 7;
        frameIndex = 0;
        animPlaying    = false;
    }

    public final void startRecover()
    {
        state = 8;
        // After 25 ticks of recovery, update starts an attack.
        timer = 25;
    }

    // ---- Spawn ----
    public final void spawn( int x, int y, int animStart, boolean aware )
    {
        active    = true;
        this.x    = x;
        // The y passed in is the foot line; this.y is the top, so the sprite stands on y.
        this.y    = y - radius;
        this.aware = aware;
        thinkTimer = 0;
        patrolling = true;
        searching  = false;
        giveUpCount = 0;
        health    = 200;

        // The previous facing is kept, so a reused actor starts walking in its last direction.
        startWalk( facing );
    }

    // ================================================================
    // UPDATE
    // ================================================================
    public final void update()
    {
        if( !active ) return;

        int newX = x + speedX;
        // The length comes from the top animation's current row. One-shot states use this flag to
        // end their animation.
        boolean isLastFrame = ( frameIndex + 1 == animationsT.frameIds[0][ animRow ].length );
        boolean consumed    = false;

        switch( state )
        {
            case 0: // ---- WALK / PATROL / REACT ----
                if( aware )
                {
                    if( thinkTimer-- <= 0 )
                    {
                        thinkTimer = 5;

                        if( patrolling )
                        {
                            // Player far away vertically: start searching
                            if( Math.abs( world.player.y - y ) > radius * 2 )
                            {
                                patrolling = false;
                                searching  = true;
                                giveUpCount = 0;
                            }
                            else
                            {
                                // While on the same level, the actor keeps turning toward the
                                // player.
                                facing = ( world.player.x < x ) ? 1 : 0;
                            }

                            // React to player nearby
                            if( Math.abs( world.player.x - x ) < radius * 3 &&
                                Math.abs( world.player.y - y ) < radius * 2 )
                            {
                                // Only the listed player states start a chase; states 8, 13 and
                                // above and any others are ignored.
                                switch( world.player.state )
                                {
                                    case 0: case 1: case 2: case 3: case 4:
                                    case 5: case 6: case 7: case 9: case 10:
                                    case 11: case 12:
                                        startChase();
                                        // the chase moves in its own state from the next update
                                        return;
                                }
                            }
                        }
                        else if( searching && Math.abs( world.player.y - y ) < radius * 2 )
                        {
                            patrolling = true;
                            searching  = false;
                        }
                        else if( giveUpCount++ > 1 )
                        {
                            patrolling = true;
                            searching  = false;
                        }
                    }
                }

                // The unsigned walk speed is applied against facing; facing 1 moves left.
                int moveX = x + ( ( facing == 1 ) ? -speedX : speedX );
                if( canMoveTo( moveX, y ) )
                {
                    x = moveX;
                }
                else if( facing == ( ( world.player.x < x ) ? 1 : 0 ) )
                {
                    patrolling = false;
                    giveUpCount  = 0;
                    startWalk( ( facing == 1 ? 0 : 1 ) );
                }
                else
                {
                    startWalk( ( facing == 1 ? 0 : 1 ) );
                }

                // When the player finishes state 15, the actor turns away from the player and
                // stops patrolling, so it does not face back at once.
                if( world.player.state == 15 && world.player.lastFrame )
                {
                    patrolling = false;
                    giveUpCount  = 0;
                    startWalk( ( world.player.x < x ) ? 0 : 1 );
                }
                // Walking loops, so the frame is reset to 0 at the last frame below.
                consumed = true;
                break;

            case 1: // ---- CHASE ----
                if( canMoveTo( newX, y ) )
                {
                    x = newX;
                }
                if( isLastFrame )
                {
                    // The chase ends when its animation finishes, and walking resumes toward the
                    // player.
                    startWalk( ( world.player.x < x ) ? 1 : 0 );
                }
                break;

            case 2: // ---- STAGGER ----
                timer--;
                if( timer <= 0 )
                {
                    startWalk( ( world.player.x < x ) ? 1 : 0 );
                    break;
                }
                if( canMoveTo( newX, y ) )
                {
                    x = newX;
                    // Speed halves only after a successful move, so a blocked stagger keeps its
                    // full speed without moving.
                    speedX /= 2;
                }
                break;

            case 3:
                if( isLastFrame )
                {
                    startVanish();
                }
                break;

            case 4: // ---- FADE OUT ----
                timer--;
                if( timer <= 0 )
                {
                    // Once inactive, update and paint return at once until spawn is called again.
                    active = false;
                }
                break;

            case 5: // ---- ATTACK ----
                if( isLastFrame )
                {
                    startWalk( ( world.player.x < x ) ? 1 : 0 );
                }
                break;

            case 6:
                // The knockdown slides with its push speed until its animation ends, then recovers
                // for 25 ticks and attacks.
                if( isLastFrame )
                {
                    startRecover();
                }
                else if( canMoveTo( newX, y ) )
                {
                    x = newX;
                }
                break;

            case 7: // ---- LUNGE ----
                if( world.player.state == 15 && world.player.lastFrame )
                {
                    patrolling = false;
                    giveUpCount  = 0;
                    startWalk( ( world.player.x < x ) ? 0 : 1 );
                }
                // Marking the state consumed makes its animation loop at the last frame instead of
                // stopping there.
                consumed = true;
                break;

            case 8: // ---- RECOVER ----
                timer--;
                if( timer <= 0 )
                {
                    startAttack();
                }
                break;
        }

        // Return to frame 0 after looping animations
        if( isLastFrame )
        {
            // Consumed states wrap to frame 0; other states hold their last frame until their case
            // starts a new state.
            if( consumed ) frameIndex = 0;
        }
        else if( animPlaying )
        {
            frameIndex++;
        }
    }

    // ---- Collision ----
    public final boolean canMoveTo( int x, int y )
    {
        // A move must pass the base actor's check, stay inside the stage and not hit a blocker.
        return super.canMoveTo( x, y ) && insideStage( x, y ) && !isBlocked( x, y );
    }

    // ---- Rendering ----
    public final void paint( Graphics g )
    {
        if( !active ) return;

        // Blink while fading out
        if( state == 4 && timer % 2 == 0 ) return;

        // The body is drawn from both the top and bottom sheet and animation pairs.
        super.drawBody( g, sheetT, sheetB, animationsT, animationsB );
    }
}
