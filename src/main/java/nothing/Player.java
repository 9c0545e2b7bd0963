/*
 * Animates a companion sprite that follows its owner Creature around the map. The owner's
 * petItemId selects a SpriteRow, and its frameIndex sets speedLevel, which affects animation rate,
 * idle choice and walking speed. updateAi alternates between an idle countdown and walking from
 * homeX/baseY toward position. nextWaypoint fills position from queued waypoints or from a small
 * random step near the local player. paintSprite and paintWithHealth draw the current frame from
 * either a standalone sprite image (spriteSet 2000 and above) or a region of an image sheet,
 * mirrored when facing left.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class Player extends Walker
{

	/**
	 * Starts 40 pixels either side of the owner horizontally and 20 vertically (owner.x - 40 +
	 * randomInt(80), owner.y - 20 + randomInt(40)). homeX and baseY record that start.
	 */
	public Player(Creature owner)
	{
		waypoints = new Vector();
		flags = 4;
		this.owner = owner;
		position = new Point();
		position.x = this.owner.x - 40 + MathUtil.randomInt(80);
		position.y = this.owner.y - 20 + MathUtil.randomInt(40);
		homeX = x = position.x;
		baseY = y = position.y;
		speedLevel = ((SpriteRow)Effects.findItemDef(this.owner.petItemId)).frameIndex;
	}

	/**
	 * Takes the oldest queued waypoint. With none queued, it steps sideways by randomInt(20) - 10,
	 * drops the step if it would put it 35 or more pixels from the local player, and keeps the
	 * current y.
	 */
	public final void nextWaypoint()
	{
		if(waypoints.size() > 0)
		{
			Point point = (Point)waypoints.elementAt(0);
			position.x = point.x;
			position.y = point.y;
			waypoints.removeElementAt(0);
		} else
		{
			int dx = MathUtil.randomInt(20) - 10;
			if(MathUtil.abs((position.x + dx) - GameMidlet.player.x) >= 35)
				dx = 0;
			position.x += dx;
			position.y = y;
		}
		// These checks form one else-if chain, so a call corrects at most one axis. A y below the
		// last tile row is pulled to 30 pixels above the map bottom.
		if(position.x < 0)
		{
			position.x = 5;
		} else
		if(position.x > Layout.mapWidth * Layout.tileSize)
		{
			position.x = Layout.mapWidth * Layout.tileSize - 5;
		} else
		if(position.y < 0)
		{
			position.y = 5;
		} else
		if(position.y > Layout.mapHeight * Layout.tileSize - Layout.tileSize)
		{
			position.y = (Layout.mapHeight * Layout.tileSize - 30);
		}
	}

	public final void tick()
	{
		nextWaypoint();
	}

	public final void updateAi()
	{
		// Frames advance every 3 - speedLevel ticks: level 0 every third tick, level 2 every tick.
		if(MainGame.frameCount % (3 - speedLevel) == 0)
			frameIndex++;
		// While walking on the base line, a flying companion bobs its drawn y between -4 and 4.
		if(state == 1 && y == baseY && flying)
			if(animDir == 1)
			{
				animOffset++;
				if(animOffset > 3)
					animDir = -1;
			} else
			{
				animOffset--;
				if(animOffset < -3)
					animDir = 1;
			}
		// Each frameSequences row holds 12 steps, so the step index wraps at 12.
		if(frameIndex >= 12)
			frameIndex = 0;
		// When the owner has moved away from the last queued point by more than 40, a new waypoint
		// is queued beside the owner. It is offset by 10 + randomInt(20), negated when the owner's
		// facing is 0, and the offset is kept only where the tile is 80.
		if(targetX != owner.x || targetY != owner.y)
		{
			int dist = MathUtil.distance(targetX, targetY, owner.x, owner.y);
			boolean flag = false;
			if(dist > 40)
			{
				int dx = 10 + MathUtil.randomInt(20);
				if(owner.facing == 0)
					dx = -(10 + MathUtil.randomInt(20));
				if(Layout.tileAt(owner.x + dx, owner.y) != 80)
					dx = 0;
				waypoints.addElement(new Point(owner.x + dx, owner.y));
				targetX = owner.x + dx;
				targetY = owner.y;
			}
		}
		if(state != 1)
		{
			if(idleTimer > 0)
			{
				if(frameIndex == 0)
				{
					// Idle pose roll: only a roll of 2 keeps state 2, with a random facing, and
					// every other roll gives state 0. A higher speedLevel widens the roll, making
					// state 2 rarer, and a flying companion always uses state 2.
					state = (byte)MathUtil.randomInt(3 + (speedLevel << 1));
					if(state != 2)
						state = 0;
					else
					{
						facing = (byte)(MathUtil.randomRange(0, 1) * Actor.FACING_LEFT);
					}
					if(flying)
						state = 2;
				}
				idleTimer--;
				// Drifting more than 35 pixels from the owner ends the idle early and sets
				// moveSpeed 4.
				if(MathUtil.distance(x, y, owner.x, owner.y) > 35)
				{
					super.startIdle();
					idleTimer = 0;
					moveSpeed = 4;
				}
				return;
			}
			// Idle finished: take the next position, face it (0 when it lies to the right), call
			// pickNewTarget and switch to walking.
			nextWaypoint();
			if(position.x > x)
				facing = 0;
			else
				facing = Actor.FACING_LEFT;
			pickNewTarget();
			state = 1;
			return;
		} else
		{
			moveTowardTarget();
			return;
		}
	}

	/**
	 * Idles for 50 + randomInt(100) ticks. If waypoints are queued it instead starts walking at
	 * once, with moveStep back at 1 and speed 2 + speedLevel.
	 */
	public final void startIdle() 
	{
			super.startIdle();
			idleTimer = 50 + MathUtil.randomInt(100);
			if(waypoints.size() > 0)
			{
				nextWaypoint();
				if(position.x > x)
					facing = 0;
				else
					facing = Actor.FACING_LEFT;
				pickNewTarget();
				state = 1;
				idleTimer = 0;
				moveStep = 1;
				moveSpeed = 2 + speedLevel;
			} else
			{
				moveSpeed = 1 + MathUtil.randomInt(speedLevel);
			}
	}

	public final void paintSprite(Graphics g) 
	{
	    // Skips drawing when the sprite is more than 15 pixels outside the camera's horizontal
	    // view, when the owner is selected, or while the icon menu is open in a non-zero layout
	    // mode.
	    if((x + 15) * BaseSprite.screenScale < Camera.getInstance().viewX || (x - 15) * BaseSprite.screenScale > Camera.getInstance().viewX + MainGame.screenWidth || owner.selected || MainGame.layoutMode > 0 && (MainGame.currentScreen == IconMenu.getInstance()))
	    {
	        return;
	    }
        SpriteRow spriterow = (SpriteRow)Effects.findItemDef(owner.petItemId);
        if(spriterow.spriteSet == -1)
            return;
        // Sets of 2000 and above use a whole SpriteImage and draw no shadow. Lower sets use a
        // FrameRegion of a shared sheet plus a shadow.
        if(spriterow.spriteSet >= 2000)
        {
            SpriteImage spriteimage = Effects.getSpriteImage(spriterow.spriteIds[frameSequences[state][frameIndex]]);
            if(spriteimage.state == -1)
                return;
            
            // A frame whose bottom (first y offset plus height) lies more than 10 pixels above y
            // marks the companion as flying, which turns on bobbing and the flying shadow.
            if(!flying && spriterow.yOffsets[0] + spriteimage.height < -10 && spriteimage.height > 0)
            {
                flying = true;
                animDir = 1;
            }
                // When mirrored, the draw x moves back by twice the x offset plus the width,
                // reflecting the frame about x. Example: offset -4 and width 10 cover x-4 to x+6
                // normally and x-6 to x+4 mirrored.
                g.drawRegion(
                        spriteimage.image,
                        0, 0,
                        spriteimage.width, spriteimage.height,
                        facing,
                        x * BaseSprite.screenScale + spriterow.xOffsets[frameSequences[state][frameIndex]]
                        * BaseSprite.screenScale - (facing != Actor.FACING_LEFT ? 0 :
                        spriterow.xOffsets[frameSequences[state][frameIndex]] * Screen.scale * 2
                        + spriteimage.width * Screen.scale), 
                        (y + animOffset) * BaseSprite.screenScale + spriterow.yOffsets[frameSequences[state][frameIndex]]
                        * BaseSprite.screenScale, 0);
        }
        else
        {
            int frameId = spriterow.spriteIds[frameSequences[state][frameIndex]];
            FrameRegion frameregion = Effects.frameRegions[frameId];
                
            if(!flying && spriterow.yOffsets[0] + frameregion.height < -10 && frameregion.height > 0)
            {
                flying = true;
                animDir = 1;
            }
                
                g.drawImage(shadowImages[flying ? 0 : 1],
                        x * BaseSprite.screenScale, (y - 1) * BaseSprite.screenScale, 3);
                g.drawRegion(
                        Effects.getImageSheet(frameregion.imageId).image,
                        frameregion.srcX * BaseSprite.screenScale, frameregion.srcY * BaseSprite.screenScale,
                        frameregion.width * BaseSprite.screenScale, frameregion
                        .height * BaseSprite.screenScale, facing,
                        x * BaseSprite.screenScale + spriterow.xOffsets[frameSequences[state][frameIndex]]
                        * BaseSprite.screenScale - (facing != Actor.FACING_LEFT ? 0 :
                        spriterow.xOffsets[frameSequences[state][frameIndex]] * Screen.scale * 2
                        + frameregion.width * Screen.scale), 
                        (y + animOffset) * BaseSprite.screenScale + spriterow.yOffsets[frameSequences[state][frameIndex]]
                        * BaseSprite.screenScale, 0);
        }

	}

	/**
	 * Draws at a caller-given screen position without scaling it. A 20-pixel health bar sits 10
	 * pixels above the frame top, and health is a percentage, so 50 fills 10 pixels.
	 */
	public final void paintWithHealth(Graphics g, int drawX, int y, int health) 
	{
		SpriteRow spriterow = (SpriteRow)Effects.findItemDef(owner.petItemId);
		if(spriterow.spriteSet == -1)
			return;
		int top = y + spriterow.yOffsets[frameSequences[state][frameIndex]];
		ListScroller.fillBox(drawX - 10, top - 10, 20, 3, 0xadac40, g);
		g.setColor(0xa8f218);
		g.drawRect(drawX - 10, top - 10, 20, 3);
		ListScroller.fillBox(drawX - 9, top - 9, health * 20 / 100, 2, 0xfdfa00, g);
		if(spriterow.spriteSet >= 2000)
		{
			SpriteImage spriteimage = Effects.getSpriteImage(spriterow.spriteIds[frameSequences[state][frameIndex]]);
			if(spriteimage.state == -1)
				return;
			g.drawImage(shadowImages[flying ? 0 : 1], drawX, y - 1, 3);
			g.drawRegion(spriteimage.image, 0, 0,
					spriteimage.width, spriteimage.height, facing, 
					drawX + spriterow.xOffsets[frameSequences[state][frameIndex]] * BaseSprite.screenScale - (facing != Actor.FACING_LEFT ? 0 :
					spriterow.xOffsets[frameSequences[state][frameIndex]] * Screen.scale * 2 + 
					spriteimage.width * Screen.scale), top + animOffset, 0);
		} else
		{
			FrameRegion frameregion = Effects.frameRegions[spriterow.spriteIds[frameSequences[state][frameIndex]]];
			g.drawImage(shadowImages[flying ? 0 : 1], drawX, y - 1, 3);
			g.drawRegion(
					Effects.getImageSheet(frameregion.imageId).image
					, frameregion.srcX * BaseSprite.screenScale, 
					frameregion.srcY * BaseSprite.screenScale, 
					frameregion.width * BaseSprite.screenScale, frameregion.height * BaseSprite.screenScale,
					facing, drawX + spriterow.xOffsets[frameSequences[state][frameIndex]] *
					BaseSprite.screenScale - (facing != Actor.FACING_LEFT ? 0 :
					spriterow.xOffsets[frameSequences[state][frameIndex]] * Screen.scale * 2 + 
					frameregion.width * Screen.scale), top + animOffset, 0);
		}

	}

	public final void moveTowardTarget()
	{
		// Below 70 pet health, speed scales by the health percentage with a minimum of 1, so
		// moveSpeed 4 at 40 health gives 1.
		int speed = moveSpeed * owner.petHealth / 100;
		if(owner.petHealth >= 70)
			speed = moveSpeed;
		if(speed < 1)
			speed = 1;
		// Position is recomputed each tick from the fixed start homeX/baseY, moveStep steps along
		// angle, with the sin/cos products shifted right by 10. y is negated, so a positive sine
		// moves up.
		int dx = speed * (moveStep * MathUtil.cos(MathUtil.angleIndex(angle))) >> 10;
		int dy = -speed
		* (moveStep * MathUtil.sin(MathUtil.angleIndex(angle))) >> 10;
		x = this.homeX + dx;
		y = baseY + dy;
		int travelled = MathUtil.distance(homeX, baseY, x, y);
		moveStep++;
		// Once the distance from the start exceeds arriveRadius, walking ends and startIdle runs.
		if(travelled > arriveRadius)
			startIdle();
	}

    /**
     * Index 0 is the shadow used while flying and index 1 the ground shadow.
     */
    public static Image shadowImages[] = new Image[2];
    public Creature owner;
    private Vector waypoints;
    /**
     * The last waypoint queued for the owner, compared with the owner's position to tell when it
     * has moved.
     */
    private int targetX;
    private int targetY;
    private int speedLevel;
    private int animOffset;
    private int animDir;
    private boolean flying;
    /**
     * Frame numbers for states 0 to 2 across the 12 animation steps, used as indexes into the
     * SpriteRow's spriteIds and offsets.
     */
    private static final byte[][] frameSequences =
    {
        {
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3
        }, {
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1,
            1, 1
        }, {
            2, 2, 2, 3, 3, 3, 2, 2, 2, 3,
            3, 3
        }

    };
}
