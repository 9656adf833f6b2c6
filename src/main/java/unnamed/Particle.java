/*
 * A falling-and-rising sprite particle that moves by its velocity on each update(). After each
 * move it ages. When it crosses the left, right or top edge it respawns at a random spot with a
 * random type. When its age reaches its life it gets a new random velocity and life. The type sets
 * both its square size and which slice of a shared image strip draw() shows. launch() flings it
 * sideways, away from Screen.centerX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle
{
    public int x = 0;                      // X position.
    public int y = 0;                      // Y position.
    public int dx = 0;                     // DX value.
    public int dy = 0;                     // DY value.
    public int age = 0;                    // Age of particle.
    /**
     * update() tests age == life right after incrementing age, so a life of n renews the motion on
     * the nth update.
     */
    public int life = 0;                   // The life of the particle.
    public int type = 0;                   // Type of particle.
    public int width = 0;                  // Width of particle.
    public int height = 0;			    	// Height of particle.

    // Method: Particle()
    // Purpose: Creates a particle.
    public Particle(int tx, int ty, int tdx, int tdy, int tlife, int ttype)
    {
    	x = tx;
    	y = ty;
		dx = tdx;
		dy = tdy;
		life = tlife;
		age = 0;
		type = ttype;

		// Types outside 0 to 2 leave width and height at 0, and draw() then paints nothing.
		switch (ttype)
        {
            case 0: width = 9;
                    height = 9;
                    break;
            case 1: width = 7;
                    height = 7;
                    break;
            case 2: width = 4;
                    height = 4;
                    break;
        }
    }

    public final void update()
    {
    	x += dx;
    	y += dy;

    	age++;

    	// The bottom edge is not tested, so respawned particles, whose y is drawn from
    	// Draw.random(280, 320), are not reset again straight away.
    	if (isOffscreen())
    	{
    	    reset();
    	}

		// Runs after the offscreen check, so a freshly reset particle compares age 0 to its new
		// life.
		if (age == life)
		{
		    dx = Draw.random(-3, 3);
		    dy = Draw.random(-2, -5);
			life = Draw.random(2, 50);
			age = 0;
        }
    }

    public final void launch()
    {
        // Particles left of centre go left and others go right, and each takes one step at once:
        // with centerX 120, a particle at x = 100 gets dx = -30 and moves to x = 70.
        dx = ((x < Screen.centerX) ? -30 : 30);
        dy = -15;

        x += dx;
        y += dy;
    }

    private void reset()
    {
        x = Draw.random(50, 250);
        y = Draw.random(280, 320);
        dx = Draw.random(-3, 3);
        dy = Draw.random(-2, -5);
        life = Draw.random(2, 50);
        age = 0;
        type = Draw.nextRandom(3);

        switch (type)
        {
            case 0: width = 9;
                    height = 9;
                    break;
            case 1: width = 7;
                    height = 7;
                    break;
            case 2: width = 4;
                    height = 4;
                    break;
        }
    }

    // Method: isOffscreen()
    // Purpose: Checks to see if the particle is offscreen.
    private boolean isOffscreen()
    {
        if (x + width <= 0)
        {
            return true;
        }
        if (x >= Screen.width)
        {
            return true;
        }
        if (y + height <= 0)
        {
            return true;
        }
        return false;
    }

    public final void draw(Graphics g, Image i)
    {
        // The clip is the particle's own box. Shifting the image left by 0, 9 or 16 pixels
        // therefore shows strip columns 0 to 8, 9 to 15 or 16 to 19.
        g.setClip(x, y, width, height);
    	switch (type)
        {
            case 0: g.drawImage(i, x, y, 0);
                    break;
            case 1: g.drawImage(i, x - 9, y, 0);
                    break;
    		case 2: g.drawImage(i, x - 16, y, 0);
                    break;
        }
    }   
}
