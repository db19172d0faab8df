/*
 * An enemy tank sprite on a 300-pixel square map of 30-pixel tiles, which moves on a timer, steers
 * at random, fires a shared Bullet and may leave a PowerUp when killed. setType must run first to
 * fix speed, move interval, power and sprite-strip offsets, and setBullet must run before fire.
 * update moves one step and calls updateTiles, which calls checkTile to set the inherited hit
 * flag. The owner then calls resolveCollision against other monsters, which can undo the step.
 * animate swaps frames and, once the monster is dead, calls dropPowerUp.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Sprite {

	public boolean altFrame = false;
	
	/** Indicates if the monster drops a power-up when destroyed */
	public boolean armed;
	
	/** Monster power based on type */
	public byte power;
	
	/**
	 * Horizontal pixel offsets into the image strip of the 30-pixel frames: index 0 is the normal
	 * frame and index 1 the alternate frame, which only kinds 2, 4 and 6 set.
	 */
	private short[] frameOffsets = new short[2];
	
	private long lastFrameTime;
	private long frameElapsed;
	
	private long lastMoveTime;
	private long moveElapsed;
	/**
	 * Minimum milliseconds between steps; setType sets it for kinds 1 to 6 but not for kind 0.
	 */
	private long moveInterval;
	
	/**
	 * The tile or tiles just ahead of the leading edge in the current direction; the second pair
	 * is only checked when straddles is true.
	 */
	private byte tileX;
	private byte tileY;
	private byte tileX2;
	private byte tileY2;
	private boolean collided, straddles = false, blocked = false, flip;
	
	private Bullet bullet;
	private PowerUp powerUp;
	
	Monster() {
		armed = false;		
	}
	
	// direction: 0 = up, 1 = down, 2 = left, 3 = right
	public final void render(Graphics g) {				
		if (alive && state == 0) {
			// The clip limits drawing to the sprite's own box, so the up case can draw the whole
			// strip shifted left by the frame offset and only that frame shows. The other
			// directions cut one 30x30 frame with drawRegion and rotate it using the MIDP Sprite
			// transform codes 3 (rotate 180), 6 (rotate 270) and 5 (rotate 90).
			g.setClip(x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), width, height);
			if (!altFrame) {
				if (direction == 0)
					g.drawImage(image, x - frameOffsets[0] + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
				else if (direction == 1)
					g.drawRegion(image, frameOffsets[0], 0, 30, 30, 3, x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
				else if (direction == 2)
					g.drawRegion(image, frameOffsets[0], 0, 30, 30, 6, x + TankCanvas.getMapOffsetX(), y +TankCanvas.getMapOffsetY(), 0);
				else if (direction == 3)
					g.drawRegion(image, frameOffsets[0], 0, 30, 30, 5, x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
			} else {
				if (direction == 0)
					g.drawImage(image, x - frameOffsets[1] + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
				else if (direction == 1)
					g.drawRegion(image, frameOffsets[1], 0, 30, 30, 3, x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
				else if (direction == 2)
					g.drawRegion(image, frameOffsets[1], 0, 30, 30, 6, x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
				else if (direction == 3)
					g.drawRegion(image, frameOffsets[1], 0, 30, 30, 5, x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0);
			}
		}
	}

	public final void update() {
		
		// Steps are throttled: nothing moves until more than moveInterval ms have passed since the
		// last step.
		moveElapsed = System.currentTimeMillis() - lastMoveTime;
		
		if (moveElapsed > moveInterval && alive) {
			
			lastMoveTime = System.currentTimeMillis();
			
			// The previous position is saved so a blocked or colliding step here or in
			// resolveCollision can be undone.
			lastX = x;
			lastY = y;
			
			if (ended && state == 0) {
				if (direction == 0) {
					y = (short) (lastY - speed);
					if (y < 0) {
						blocked = true;
					}
				} else if (direction == 1) {
					y = (short) (lastY + speed);
					// The field is 300 pixels wide and high, so a 30-pixel tank may go no further
					// than 270.
					if (y + 30 > 300) {
						blocked = true;
					}
				} else if (direction == 2) {
					x = (short) (lastX - speed);
					if (x < 0) {
						blocked = true;
					}
				} else if (direction == 3) {
					x = (short) (lastX + speed);
					if (x + 30 > 300) {
						blocked = true;
					}
				}
			
				updateTiles();
				
				// When the step was blocked, the position is restored. The loop then keeps drawing
				// values until one differs from the current direction, so the tank always turns
				// away.
				if (hit || blocked) {
					x = lastX;
					y = lastY;
					blocked = false;
					hit = false;
										
					while(true) {
						byte pd = TankCanvas.instance.randomRange((byte) 4);
						if (pd != direction) {
							direction = pd;
							break;
						}
					}
				}
				
				// Kinds 3 and 4 compare against a lower threshold (115) than the other kinds (120)
				// before firing.
				if (kind > 2 && kind < 5) {
					if (TankCanvas.instance.randomRange((byte)2) > 115)
						fire((byte) 2);
				} else {
					if (TankCanvas.instance.randomRange((byte)2) > 120)
						fire((byte) 2);
				}
				
				if (TankCanvas.instance.randomRange((byte)5) > 95) {
					flip = !flip;
					
					// Steering toggles between two rules. With flip set, the tank goes down unless
					// it is in the bottom row (y of 270 or more), and there it heads right or left
					// by x. Otherwise it heads right left of 180, left right of 240, and down in
					// between.
					if (flip) {
						if (y < 270) {
							direction = 1;
						} else {
							if (x < 180)
								direction = 3;
							else
								direction = 2;
						}
					} else {
						if (x < 180)
							direction = 3;
						else if (x > 240)
							direction = 2;
						else
							direction = 1;
					}					
				}
			}
		}
	}

	public final void updateTiles() {
		// Nothing is checked after an edge block; the step is undone in update anyway. Example,
		// moving up at x=45: tileX=1 and 45%30=15, so the tank also covers tile 2 and both tiles
		// are checked.
		if (!blocked) {
			straddles = false;
			if (direction == 0) {
				tileX = (byte) (x / 30);
				if (x % 30 != 0) {
					tileX2 = (byte) (tileX + 1);
					straddles = true;
				}
				tileY = tileY2 = (byte) (y / 30);
			} else if (direction == 1) {
				tileX = (byte) (x / 30);
				if (x % 30 != 0) {
					tileX2 = (byte) (tileX + 1);
					straddles = true;
				}
				tileY = tileY2 = (byte) ((y + 30) / 30);
			} else if (direction == 2) {
				tileX = tileX2 = (byte) (x / 30);
				tileY = (byte) (y / 30);
				if (y % 30 != 0) {
					tileY2 = (byte) (tileY + 1);
					straddles = true;
				}
			} else if (direction == 3) {
				tileX = tileX2 = (byte) ((x + 30) / 30);
				tileY = (byte) (y / 30);
				if (y % 30 != 0) {
					tileY2 = (byte) (tileY + 1);
					straddles = true;
				}
			}
						
			checkTile(tileX, tileY);
			
			// The second check runs only when the first found no hit, because checkTile would
			// overwrite a true hit with false.
			if (straddles && !hit) {
				checkTile(tileX2, tileY2);
			}
		}
	}
	
	private void checkTile(byte col, byte row) {
		// Tiles off the grid are skipped and leave hit as it was, as do tile values not listed
		// below.
		if (col < 0 || col >= TankCanvas.mapGrid[0].length ||
			row < 0 || row >= TankCanvas.mapGrid.length)
			return;
		
		// The tank's box is inset 2 pixels on each side (26x26). Each group of tile values uses
		// its own box: an inset 26x26 box, a 30x22 band starting 3 pixels down, or the full tile.
		// Tile 17 blocks only kind 0.
		if (TankCanvas.mapGrid[row][col] == 0 || 
			TankCanvas.mapGrid[row][col] == 19) {
			hit = CollisionHelper.overlaps(
				(short) (x + 2), (short) (y + 2), (short) 26, (short) 26, 
				(short) (col * 30 + 2), (short) (row * 30 + 2), (short) 26, (short) 26
			);
		} else if (TankCanvas.mapGrid[row][col] == 6 || 
				   TankCanvas.mapGrid[row][col] == 8 || 
				   TankCanvas.mapGrid[row][col] == 12) {
			hit = CollisionHelper.overlaps(
				(short) (x + 2), (short) (y + 2), (short) 26, (short) 26, 
				(short) (col * 30 + 0), (short) (row * 30 + 3), (short) 30, (short) 22
			);
		} else if (TankCanvas.mapGrid[row][col] == 15 ||
				   TankCanvas.mapGrid[row][col] == 16) {
			hit = CollisionHelper.overlaps(
				(short) (x + 2), (short) (y + 2), (short) 26, (short) 26, 
				(short) (col * 30 + 0), (short) (row * 30 + 0), (short) 30, (short) 30
			);
		} else if (TankCanvas.mapGrid[row][col] == 7 ||
				   TankCanvas.mapGrid[row][col] == 9 ||
				   TankCanvas.mapGrid[row][col] == 14 ||
				   TankCanvas.mapGrid[row][col] == 18 ||
				   TankCanvas.mapGrid[row][col] == -4 ||
				   TankCanvas.mapGrid[row][col] == -11) {
			hit = CollisionHelper.overlaps(
				(short) (x + 2), (short) (y + 2), (short) 26, (short) 26, 
				(short) (col * 30 + 0), (short) (row * 30 + 0), (short) 30, (short) 30
			);
		} else if (TankCanvas.mapGrid[row][col] == 17) {
			if (kind == 0) {
				hit = CollisionHelper.overlaps(
					(short) (x + 2), (short) (y + 2), (short) 26, (short) 26, 
					(short) (col * 30 + 0), (short) (row * 30 + 0), (short) 30, (short) 30
				);
			}
		}
	}
	
	public final boolean resolveCollision(Monster other) {
		
		if (alive && other.alive) {
			
			collided = CollisionHelper.overlaps(
				(short) (x - 2), (short) (y - 2), (short) (width - 3), (short) (height - 3), 
				(short) (other.x - 2), (short) (other.y - 2), (short) (other.width - 3), (short) (other.height - 3)
			);
			
			if (collided) {
				// Kinds above 0 undo the step, reverse direction and report no collision; only
				// kind 0 keeps its place and returns true.
				if (kind > 0) {
					collided = false;
					x = lastX;
					y = lastY;
					
					if (direction == 0) {
						direction = 1;
					} else if (direction == 1) {
						direction = 0;
					} else if (direction == 2) {
						direction = 3;
					} else if (direction == 3) {
						direction = 2;
					}
				}			
			}
			return collided;
		}
		return false;
	}
	
	public final void animate() {
		if (alive) {
			// Only the kinds that set frameOffsets[1] alternate frames, one swap each 500 ms while
			// in state 0.
			if (kind == 2 || kind == 4 || kind == 6) {
				if (state == 0) {	
					frameElapsed = System.currentTimeMillis() - lastFrameTime;
					if (frameElapsed > 500) {
						altFrame = !altFrame;
						lastFrameTime = System.currentTimeMillis();
					}
				}
			}
		} else {
			dropPowerUp();	
		}		
	}
	
	public final void fire(byte offset) {
		// A monster has one bullet, which it cannot fire again until that bullet dies. The bullet
		// spawns at the centre of the front edge: x+12 for vertical shots, and x+27 or y+25 on the
		// right and bottom edges.
		if (!bullet.alive) {
			bullet.setOffset(offset);
			bullet.kind = offset;
			bullet.alive = true;
			bullet.ended = true;
			bullet.hit = false;
			bullet.state = 0;
			bullet.direction = direction;
			
			if (direction == 0) {
				bullet.x = (short) (x + 12);
				bullet.y = y;
			} else if (direction == 1) {
				bullet.x = (short) (x + 12);
				bullet.y = (short) (y + 30 - 5); 
			} else if (direction == 2) {
				bullet.x = x;
				bullet.y = (short) (y + 12); 
			} else if (direction == 3) {
				bullet.x = (short) (x + 30 - 3); 
				bullet.y = (short) (y + 12); 
			} 
		}
	}
	
	public final void dropPowerUp() {
		if (armed) {
			powerUp.alive = true;
			powerUp.hit = false;
			powerUp.randomizeKind();
			powerUp.x = x;
			powerUp.y = y;
			powerUp.resetTimers();
		}
	}

	/**
	 * Example: kind 4 gives power 1, speed 3, a step every 50 ms, frames at offsets 120 and 90,
	 * and armed true. An unknown kind only clears altFrame and armed.
	 */
	public final void setType(byte kind) {
		this.kind = kind;
		altFrame = false;
		armed = false;
		
		switch(kind) {
			case 0:
				power = 0;
				speed = 3;
				frameOffsets[0] = 0;
				break;
			case 1:
			case 2:
				power = 0;
				speed = 2;
				frameOffsets[0] = 60;
				moveInterval = 100;
				if (kind == 2) {
					armed = true;					
					frameOffsets[1] = 30;
					lastFrameTime = System.currentTimeMillis();
				}
				break;
			case 3:
			case 4:
				power = 1;
				speed = 3;
				frameOffsets[0] = 120;
				moveInterval = 50;
				if (kind == 4) {
					armed = true;
					frameOffsets[1] = 90;
					lastFrameTime = System.currentTimeMillis();
				}
				break;
			case 5:
			case 6:
				power = 2;
				speed = 3;
				frameOffsets[0] = 180;
				moveInterval = 80;
				if (kind == 6) {
					armed = true;
					frameOffsets[1] = 150;
					lastFrameTime = System.currentTimeMillis();
				}
				break;
			default:
				break;
		}
	}
	
	public final void setBullet(Bullet bullet) {
		this.bullet = bullet;
	}
	
	public final void setPowerUp(PowerUp powerUp) {
		this.powerUp = powerUp;
	}

	public final void weaken() {
		power--;
	}
}
